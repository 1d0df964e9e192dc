/*
 * Drives the multi-time energy report page, where the user picks one numeric totalizer variable
 * and a list of days or months and then generates a report for them. The chosen variable id and
 * the date list model are the shared state. The popup handlers write to them, and
 * createReportBuilder reads them only when a report is generated. Switching between daily and
 * monthly clears the date list, because each entry was normalized to the period type that was
 * active when it was added. generateReport validates first and then hands a builder, a file name
 * and a mail subject to the base class.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.multitime;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.report.common.ReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.common.ReportControllerBase;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.filter.ReturnDataTypeFilter;
import com.dranomex.weblogger.web.client.util.filter.TotalizerFilter;
import com.dranomex.weblogger.web.client.util.filter.VariableFilter;
import com.google.common.collect.Lists;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.annotation.ZkModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "multiTimeEnergyReportCtl")
public class MultiTimeEnergyReportController extends ReportControllerBase {

	/**
	 * Each prefix is joined to the format extension by createReportFileName, for example
	 * "dailyReport.pdf".
	 */
	private static final String DAILY_REPORT_FILE_NAME_PREFIX = "dailyReport";
	private static final String MONTHLY_REPORT_FILE_NAME_PREFIX = "monthlyReport";
	
	private static final Logger logger = LoggerFactory.getLogger(MultiTimeEnergyReportController.class);
	
	/**
	 * Holds DateListitemData entries, kept in ascending date order by addSortedDate. Its current
	 * selection decides whether the remove button is enabled.
	 */
	@ZkModel
	private final ListModelList dateListBoxModel = new BindingListModelList(new ArrayList(), true);
	
	@ZkComponent
	private Textbox variableTextbox;
	
	@ZkComponent
	private Radio radioDaily;
	
	@ZkComponent
	private Radio radioMonthly;
	
	@ZkComponent
	private Radio radioFormatPdf;
	
	@ZkComponent
	private Radio radioFormatExcel;
	
	@ZkComponent
	private Panel emtPanel;
	
	@ZkComponent
	private Checkbox includeGraph;
	
	@ZkComponent
	private Component daysLabel;
	
	@ZkComponent
	private Component monthsLabel;
	
	@ZkComponent
	private Button removeDateButton;
	
	@ZkComponent
	private Listbox dateListBox;

	/**
	 * Stays null until the variable popup returns a choice, and validateSelection blocks
	 * generation while it is null.
	 */
	private String selectedVariableGlobalId;

	/**
	 * Picks one of four builders from the two radio groups: daily or monthly, each as PDF or
	 * Excel. Only the PDF builders receive the graph checkbox. Any state where the daily radio is
	 * not checked is treated as monthly, so radioMonthly itself is never read here.
	 */
	private ReportBuilder createReportBuilder() {
		logger.debug("createReportBuilder");
		
		boolean daily = radioDaily.isChecked();
		boolean pdf = radioFormatPdf.isChecked();
		boolean bIncludeGraph = includeGraph.isChecked();
		
		// The dates come in model order, which is ascending because of addSortedDate.
		List<Date> dates = getSelectedDates();
		
		if (daily) {
			if (pdf) {
				logger.debug("Preparazione report giornaliero emt: date={}, globalId={}, pdf", StringUtils.collectionToCommaDelimitedString(dates), selectedVariableGlobalId);
				return new JRMultiTimeDailyEnergyReportBuilder(dates, selectedVariableGlobalId, "application/pdf", bIncludeGraph);
			} else {
				logger.debug("Preparazione report giornaliero emt: date={}, globalId={}, xlsx", StringUtils.collectionToCommaDelimitedString(dates), selectedVariableGlobalId);
				return new ExcelMultiTimeDailyEnergeticReportBuilder(dates, selectedVariableGlobalId);
			}
		} else {
			if (pdf) {
				logger.debug("Preparazione report mensile emt: date={}, globalId={}, pdf", StringUtils.collectionToCommaDelimitedString(dates), selectedVariableGlobalId);
				return new JRMultiTimeMonthlyEnergyReportBuilder(dates, selectedVariableGlobalId, "application/pdf", bIncludeGraph);
			} else {
				logger.debug("Preparazione report mensile emt: date={}, globalId={}, xlsx", StringUtils.collectionToCommaDelimitedString(dates), selectedVariableGlobalId);
				return new ExcelMultiTimeMonthlyEnergeticReportBuilder(dates, selectedVariableGlobalId);
			}
		}
	}

	/**
	 * The cast is valid because addSortedDate is the only method that adds items to the model.
	 */
	private List<Date> getSelectedDates() {
		List<Date> dates = new ArrayList<Date>();
		for (Object item: dateListBoxModel) {
			Date date = ((DateListitemData)item).getDate();
			dates.add(date);
		}
		return dates;
	}
	
	@ZkEvent(id = "radioDaily")
	public void onRadioDaily() {
		logger.debug("Selezione dei giorni");
		this.daysLabel.setVisible(true);
		this.monthsLabel.setVisible(false);
		// The old entries were floored to the other unit, so keeping them would pass days to a
		// monthly builder or months to a daily one.
		this.dateListBoxModel.clear();
		// Clearing also empties the selection, so this refresh disables the remove button.
		onUpdateDateListbox();
	}
	
	@ZkEvent(id = "radioMonthly")
	public void onRadioMonthly() {
		logger.debug("Selezione dei mesi");
		this.daysLabel.setVisible(false);
		this.monthsLabel.setVisible(true);
		this.dateListBoxModel.clear();
		onUpdateDateListbox();
	}
	
	/**
	 * Fires from the generate button and from the Enter key (onOK).
	 */
	@ZkEvents(events={@ZkEvent(id="generateReportButton"), @ZkEvent(event="onOK")})
	public void generateReport() {
		// Validating first means the builders never receive a null variable id or an empty date
		// list.
		if (!validateSelection()) return;
		logger.debug("Generazione report emt");
		generateReport(createReportBuilder(), createReportFileName(), Labels.getLabel("reports.mailSubject"));
	}
	
	private boolean validateSelection() {
		// Clears the markers left by an earlier failed attempt, so only the current problem is
		// flagged.
		Clients.clearWrongValue(new Component[]{variableTextbox, dateListBox});
		
		logger.debug("Controllo selezione campi");
		
		// Controllo selezione delle variabili
		if (selectedVariableGlobalId == null) {
			logger.debug("Deve essere selezionata una variabile");
			Clients.wrongValue(variableTextbox, Labels.getLabel("reports.emt.errMsg.select1Variable"));
			return false;
		}

		// Controllo selezione delle date
		if (dateListBoxModel.isEmpty()) {
			logger.debug("Deve essere inserita almeno una data");
			Clients.wrongValue(dateListBox, Labels.getLabel("reports.emt.errMsg.insert1Date"));
			return false;
		}
		
		return true;
	}

	/**
	 * The name follows the same radio state as createReportBuilder. For example, monthly with
	 * Excel gives "monthlyReport.xlsx".
	 */
	private String createReportFileName() {
		boolean daily = radioDaily.isChecked();
		boolean pdf = radioFormatPdf.isChecked();
		String extension = pdf ? "pdf" : "xlsx";
		if (daily) {
			return DAILY_REPORT_FILE_NAME_PREFIX + "." + extension;
		} else {
			return MONTHLY_REPORT_FILE_NAME_PREFIX + "." + extension;
		}
	}
	
	@ZkEvent(id = "selectVariableButton")
	public void onSelectVariableButton() {
		logger.debug("onSelectVariableButton");
		
		// These arguments configure the selector popup: exactly one variable, only totalizers with
		// a numeric return type, and the current choice pre-selected if there is one.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("title", Labels.getLabel("reports.emt.selectVariables.title"));
		args.put("description", Labels.getLabel("reports.emt.selectVariables.desc"));
		if (selectedVariableGlobalId != null) {
			args.put("selectedVariables", Lists.newArrayList(selectedVariableGlobalId));
		}
		args.put("maxSelectionCount", 1);
		args.put("minSelectionCount", 1);
		List<VariableFilter> filters = new ArrayList<VariableFilter>();
		filters.add(new TotalizerFilter());
		filters.add(new ReturnDataTypeFilter(ReturnDataType.NUMERIC));
		args.put("filters", filters);
		args.put("autoFilter", true);
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed(final Map<String, Object> returnParams) {
				@SuppressWarnings("unchecked")
				Set<String> selectedVariables = (Set<String>) returnParams.get("resultSelectedVariables");
				logger.debug("Variabili selezionate dal popup: {}", StringUtils.collectionToCommaDelimitedString(selectedVariables));
				// Takes the single element of the returned set. An empty set resets both the id
				// and the textbox to blank.
				selectedVariableGlobalId = selectedVariables.size() >= 1 ? selectedVariables.iterator().next() : null;
				variableTextbox.setValue(selectedVariableGlobalId == null ? "" : VariableLabelUtils.getFullyQualifiedLabel(selectedVariableGlobalId, false));
			}
		});
		
		// If the modal cannot be opened, the error is logged and a generic error box is shown
		// instead.
		final Window window = (Window) Executions.createComponents("/config/varSelectorPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione variabili emt", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
		
	}
	
	@ZkEvent(id = "addDateButton")
	public void onAddDateButton() {
		logger.debug("onAddDateButton");
		
		// Captured in a final local so the callback below can read it. Dates are normalized to the
		// period type that was active when the popup opened.
		final boolean daily = radioDaily.isChecked();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("isMonth", !daily);
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed(final Map<String, Object> returnParams) {
				Date date = (Date) returnParams.get("date");
				String label = "";
				if (daily) {
					// The floored date is what gets stored, shown and compared in the duplicate
					// check. Two picks of the same day therefore match even if their times differ.
					date = DateUtils.floorByDay(date);
					label = DateUtils.toDateString(date, DateFormat.SHORT);
				} else {
					// daily == false --> monthly
					date = DateUtils.floorByMonth(date);
					label = DateUtils.getMonthLabel(date) + " " + DateUtils.getYear(date);
				}
				
				DateListitemData item = new DateListitemData(date, label);
				// A date that is already present is not added again. The user gets an info message
				// with its label instead.
				if (!dateListBoxModel.contains(item)) {
					addSortedDate(item);
				} else {
					logger.debug("La data {} è già stata inserita", date);
					MessageBoxUtil.showInfo("reports.emt.infoMsg.dateAlreadyPresent", new Object[]{label});
				}
			}
		});
		
		final Window window = (Window) Executions.createComponents("/reports/dateSelectionPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione date", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
		
	}
	
	/**
	 * Copies the model, appends the new item, sorts by date ascending, and writes the result back.
	 * This keeps the model ordered no matter in which order dates were picked.
	 */
	private void addSortedDate(DateListitemData item) {
		logger.debug("Inserimento data {}", item.getDate());
		
		// Copia della lista corrente
		List<DateListitemData> newModel = new ArrayList<DateListitemData>();
		newModel.addAll(dateListBoxModel);
		// Aggiunge l'elemento selezionato alla lista temporanea
		newModel.add(item); 
		// Ordina la lista temporanea per data
		Collections.sort(newModel, new Comparator<DateListitemData>() {
			@Override
			public int compare(DateListitemData o1, DateListitemData o2) {
				return o1.getDate().compareTo(o2.getDate());
			}
		});
		// Aggiunge tutti gli elementi sulla lista principale
		dateListBoxModel.clear();
		dateListBoxModel.addAll(newModel);
		
		onUpdateDateListbox();
	}
	
	@ZkEvent(id = "removeDateButton")
	public void onRemoveDateButton() {
		logger.debug("Rimozione data");
		
		final Set selection = dateListBoxModel.getSelection();
		if (selection != null) {
			// The selection is copied to an array first, because removing items from the model can
			// change the live selection set during the loop.
			Object[] immutableSelection = selection.toArray();
			for (Object selected : immutableSelection) {
				dateListBoxModel.remove(selected);
			}
			onUpdateDateListbox();
		}
	}
	
	/**
	 * Redraws the panel, then enables the remove button only while at least one date is selected.
	 */
	private void onUpdateDateListbox() {
		emtPanel.invalidate();
		
		boolean emptySelection = dateListBoxModel.getSelection().isEmpty();
		removeDateButton.setDisabled(emptySelection);
	}
}
