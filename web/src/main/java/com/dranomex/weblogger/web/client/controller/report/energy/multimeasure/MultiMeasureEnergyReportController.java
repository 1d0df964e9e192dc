/*
 * Drives the multi-variable energy report page. The user builds a variable list through a modal
 * selector, chooses a day or a month and year, picks PDF or Excel and decides whether to include a
 * graph, then asks for the report. variableListBoxModel is the only store of the selected ids: the
 * popup callback rewrites it, and both validation and builder creation read it. On generation the
 * selection is checked and one of four builders is picked from the radio states. A matching file
 * name is derived from the same states, and builder, name and a localized mail subject go to the
 * inherited generateReport.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.multimeasure;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.report.common.MonthListitemDataFactory;
import com.dranomex.weblogger.web.client.controller.report.common.ReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.common.ReportControllerBase;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.filter.ReturnDataTypeFilter;
import com.dranomex.weblogger.web.client.util.filter.TotalizerFilter;
import com.dranomex.weblogger.web.client.util.filter.VariableFilter;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.annotation.ZkModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zkplus.databind.BindingListModelSet;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Window;

/**
 * Controller per la selezione e generazione dei report energetici su piu' variabili.
 */
@Controller
@ZkController(name="multiMeasureEnergyReportCtl")
public class MultiMeasureEnergyReportController extends ReportControllerBase {

	/** Prefisso nome file report giornaliero .*/
	private final static String DAILY_REPORT_FILE_NAME_PREFIX = "dailyReport";
	
	/** Prefisso nome file report mensile .*/
	private final static String MONTHLY_REPORT_FILE_NAME_PREFIX = "monthlyReport";
	
	/**
	 * Logger !
	 */
	private final static Logger logger = LoggerFactory.getLogger(MultiMeasureEnergyReportController.class);

    /**
     * Il modello lista variabili selezionate
     */
    @ZkModel
    private final ListModelList variableListBoxModel = new BindingListModelList(new ArrayList(), true);
	
    /**
     * Target of the validation message shown when no variable has been chosen.
     */
    @ZkComponent
    private Listbox variableSelect;
    
	@ZkComponent
	private Listbox monthListBox;

	@ZkComponent
	private Listbox yearListBox;
	
	/**
	 * The reverse-order TreeSet sorts years newest first, and because it is a set, adding a year
	 * twice keeps one entry.
	 */
	@ZkModel
	private final ListModelSet yearListBoxModel = new BindingListModelSet(new TreeSet<>(Collections.reverseOrder()), true);

	/**
	 * initDateListBoxes picks a month entry by its Calendar.MONTH index, so this list is expected
	 * to run from January at index 0.
	 */
	@ZkModel
	private final ListModelList monthListBoxModel = new BindingListModelList(MonthListitemDataFactory.getMonths(), false);
	
	@ZkComponent
	private Datebox dailyDateBox;
	
	/**
	 * When checked, the report is daily and uses dailyDateBox; otherwise the month and year list
	 * boxes supply the date.
	 */
	@ZkComponent
	private Radio radioDaily;
	
	@ZkComponent
	private Radio radioMonthly;
	
	/**
	 * When unchecked, both the builder and the file extension switch to Excel.
	 */
	@ZkComponent
	private Radio radioFormatPdf;
	
	@ZkComponent
	private Radio radioFormatExcel;

	/**
	 * Invalidated after every selection change so the panel is redrawn with the new variable list.
	 */
	@ZkComponent
	private Panel emmPanel;

	/**
	 * Read only by the PDF builders; the Excel builders take no graph option.
	 */
	@ZkComponent
	private Checkbox includeGraph;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base method runs first so the annotated components are available before the list
		// boxes are filled; the daily date then defaults to the current moment.
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");
		initDateListBoxes();
		dailyDateBox.setValue(new Date());
	}

	/**
	 * Returns a new list of ids in the model's display order on each call, so the model itself is
	 * not handed to the popup or the builders.
	 */
	private ArrayList<String> getSelectedVariableGlobalIds() {
		ArrayList<String> globalIds = new ArrayList<>();
		for (int i = 0; i < variableListBoxModel.size(); i++) {
			ReportVariableListitemData data = (ReportVariableListitemData) variableListBoxModel.get(i);
			globalIds.add(data.getGlobalId());
		}
		return globalIds;
	}
	
	private void setSelectedVariables(Collection<String> globalIds) {
        // Replaces the whole selection rather than merging, so ids dropped in the popup disappear;
        // the new order follows the iteration order of the given collection.
        variableListBoxModel.clear();
		for (String globalId : globalIds) {
			variableListBoxModel.add(new ReportVariableListitemData(globalId));
		}
		emmPanel.invalidate();
	}
	
	/**
	 * Apre la modal per la selezione delle variabili da includere nel report.
	 */
	@ZkEvent(id="selectVariablesButton")
	public void onSelectVariablesButton() {
		logger.debug("onSelectVariablesButton");
		Map<String, Object> args = new HashMap<>();
		args.put("title", Labels.getLabel("reports.emm.selectVariables.title"));
		args.put("description", Labels.getLabel("reports.emm.selectVariables.desc"));
		// The popup receives the current ids under selectedVariables, a minimum count of 1 and the
		// two filters built below under filters.
		args.put("selectedVariables", getSelectedVariableGlobalIds());
		args.put("minSelectionCount", 1);
		List<VariableFilter> filters = new ArrayList<>();
		filters.add(new TotalizerFilter());
		filters.add(new ReturnDataTypeFilter(ReturnDataType.NUMERIC));
		args.put("filters", filters);
		args.put("autoFilter", true);
		// Only the OK path changes state: the set returned under resultSelectedVariables is cast
		// without a check and replaces the selection through the outer instance.
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
				Set<String> selectedVariables = (Set<String>) returnParams.get("resultSelectedVariables");
				logger.debug("Variabili selezionate dal popup: {}", StringUtils.collectionToCommaDelimitedString(selectedVariables));
				MultiMeasureEnergyReportController.this.setSelectedVariables(selectedVariables);
			}
		});
		Window window = (Window)Executions.createComponents("/config/varSelectorPopup.zul", null, args);
		try {
			// A failure here is logged and shown as a generic error, and the current selection
			// stays as it was.
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione variabili emm", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	/**
	 * Anni selezionabili dal 2012 all'anno corrente; mese e anno correnti come selezione di default.
	 */
	private void initDateListBoxes() {
		Calendar cal = Calendar.getInstance();
		// The lower bound is fixed while the upper bound follows the clock, so each new year adds
		// one entry.
		for (int year = 2012; year <= cal.get(Calendar.YEAR); year++) {
			yearListBoxModel.add(year);
		}
		yearListBoxModel.addSelection(cal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so in the third month of the year index 2 selects the
		// third entry of the month model.
		monthListBoxModel.addSelection(monthListBoxModel.get(cal.get(Calendar.MONTH)));
	}
	
	private ReportBuilder createReportBuilder() {
		// The two radio states give four builders; for example, daily with PDF unchecked gives the
		// Excel daily builder for the date box value.
		boolean daily = radioDaily.isChecked();
		boolean pdf = radioFormatPdf.isChecked();
		boolean bIncludeGraph = includeGraph.isChecked();
		// A monthly report takes its date from the inherited getMonthDate, which reads the month
		// and year list boxes.
		Date reportDate = daily ? dailyDateBox.getValue() : getReportMonthDate();
		List<String> globalIds = getSelectedVariableGlobalIds();
		if (daily) {
			if (pdf) {
				logger.debug("Preparazione report giornaliero emm: data={}, globalIds={}, pdf", reportDate, StringUtils.collectionToCommaDelimitedString(globalIds));
				return new JRMultiMeasureDailyEnergyReportBuilder(reportDate, globalIds, "application/pdf", bIncludeGraph);
			} else {
				logger.debug("Preparazione report giornaliero emm: data={}, globalIds={}, xlsx", reportDate, StringUtils.collectionToCommaDelimitedString(globalIds));
				return new ExcelMultiMeasureDailyEnergeticReportBuilder(reportDate, globalIds);
			}
		} else {
			if (pdf) {
				logger.debug("Preparazione report mensile emm: data={}, globalIds={}, pdf", reportDate, StringUtils.collectionToCommaDelimitedString(globalIds));
				return new JRMultiMeasureMonthlyEnergyReportBuilder(reportDate, globalIds, "application/pdf", bIncludeGraph);
			} else {
				logger.debug("Preparazione report mensile emm: data={}, globalIds={}, xlsx", reportDate, StringUtils.collectionToCommaDelimitedString(globalIds));
				return new ExcelMultiMeasureMonthlyEnergeticReportBuilder(reportDate, globalIds);
			}
		}
	}
	
	@ZkEvents(events = { 
		@ZkEvent(id = "generateReportButton"),
		@ZkEvent(event = "onOK")
	})
	public void generateReport() {
		// Stops before any builder is created when no variable is selected.
		if (!validateSelection()) return;
		logger.debug("Generazione report emm");
		// The builder and the file name read the same radios, so the file extension matches the
		// chosen format.
		generateReport(createReportBuilder(), createReportFileName(), Labels.getLabel("reports.mailSubject"));
	}

	private boolean validateSelection() {
		// resetto gli eventuali errori di validazione
		Clients.clearWrongValue(new Component[]{monthListBox, yearListBox, variableSelect});
		logger.debug("Controllo selezione campi");
		// Only the variable list is checked, and the month, year and variable errors flagged
		// earlier are cleared first so a corrected form no longer shows them.
		if (variableListBoxModel.isEmpty()) {
			logger.debug("Deve essere selezionata una variabile");
			Clients.wrongValue(variableSelect, Labels.getLabel("reports.emm.warnMsg.select1Variable"));
			return false;
		}
		return true;
	}
	
	private Date getReportMonthDate() {
		return getMonthDate(monthListBox, yearListBox);
	}

	/**
	 * Names follow prefix_date.extension, for example dailyReport_dd-MM-yyyy.pdf for a daily PDF
	 * and monthlyReport_MM-yyyy.xlsx for a monthly Excel file, using the same dates the builder
	 * receives.
	 */
	private String createReportFileName() {
		boolean daily = radioDaily.isChecked();
		boolean pdf = radioFormatPdf.isChecked();
		String extension = pdf ? "pdf" : "xlsx";
		if (daily) {
			return DAILY_REPORT_FILE_NAME_PREFIX+"_"+DateUtils.toDateTimeString(dailyDateBox.getValue(), "dd-MM-yyyy")+"."+extension;
		} else {
			return MONTHLY_REPORT_FILE_NAME_PREFIX+"_"+DateUtils.toDateTimeString(getReportMonthDate(), "MM-yyyy")+"."+extension;
		}
	}
}
