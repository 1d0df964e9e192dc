/*
 * Builds the energy report for one selected variable, as a daily or monthly report in PDF or
 * Excel. On compose, the year and month lists are filled and set to the current month, and the day
 * picker is set to today. The variable is chosen in a modal selector popup, whose callback stores
 * its global id in selectedVariableGlobalId. When the user clicks generate or presses Enter, that
 * id is validated, the radio buttons pick one of four report builders, and a file name is made
 * from the same choices. Both go to the inherited generateReport overload.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.single;

import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.report.common.MonthListitemDataFactory;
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

import java.util.Calendar;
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
import org.zkoss.zul.Datebox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer per la generazione del report energetico su varibile singola
 */
@Controller
@ZkController(name = "singleMeasureEnergyReportCtl")
public class SingleMeasureEnergyReportController extends ReportControllerBase {

	private static final String DAILY_REPORT_FILE_NAME_PREFIX = "dailyReport";

	private static final String MONTHLY_REPORT_FILE_NAME_PREFIX = "monthlyReport";

	private final Logger logger = LoggerFactory.getLogger(SingleMeasureEnergyReportController.class);

	@ZkComponent
	private Textbox variableTextbox;

	@ZkComponent
	private Listbox monthListBox;

	@ZkComponent
	private Listbox yearListBox;

	/**
	 * Years are held in a TreeSet with reverse ordering, so the newest year comes first in the
	 * list and adding the same year twice has no effect.
	 */
	@ZkModel
	private final ListModelSet yearListBoxModel = new BindingListModelSet(new TreeSet<Integer>(Collections.<Integer>reverseOrder()), true);

	@ZkModel
	private final ListModelList monthListBoxModel = new BindingListModelList(MonthListitemDataFactory.getMonths(), false);

	@ZkComponent
	private Datebox dailyDateBox;

	@ZkComponent
	private Radio radioDaily;

	@ZkComponent
	private Radio radioMonthly;

	@ZkComponent
	private Radio radioFormatPdf;

	@ZkComponent
	private Radio radioFormatExcel;

	private String selectedVariableGlobalId;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");

		// carica i dati nelle listbox
		initDateListBoxes();
		// inizializza la datebox per il report di tipo giornaliero
		dailyDateBox.setValue(new Date());
	}

	/**
	 * Inizializza i valori delle listbox per date
	 */
	private void initDateListBoxes() {
		final Calendar cal = Calendar.getInstance();

		// aggiunge gli anni dal 2012 fino all'anno corrente
		for (int year = 2012; year <= cal.get(Calendar.YEAR); year++) {
			yearListBoxModel.add(year);
		}

		yearListBoxModel.addSelection(cal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, with January as 0, so it is used directly as the index
		// into the month model: in March it picks index 2, the third entry.
		monthListBoxModel.addSelection(monthListBoxModel.get(cal.get(Calendar.MONTH)));
	}

	/**
	 * Crea il report builder appropriato in base alle opzioni scelte dall'utente
	 */
	private ReportBuilder createReportBuilder() {
		logger.debug("createReportBuilder");

		final boolean daily = radioDaily.isChecked();
		final boolean pdf = radioFormatPdf.isChecked();
		// The daily report takes the exact day from the date box. The monthly report takes a
		// reference date built from the month and year lists through the inherited getMonthDate.
		final Date reportDate = daily ? dailyDateBox.getValue() : getReportMonthDate();

		// The two radio flags pick one of four builders. PDF builders also get the MIME type,
		// while Excel builders take only the date and the variable id.
		if (daily) {
			//report giornaliero
			if (pdf) {
				logger.debug("Creazione report builder giornaliero per il giorno {}, pdf", reportDate);
				//report grafico
				return new JRSingleMeasureDailyEnergeticReportBuilder(reportDate, selectedVariableGlobalId, "application/pdf");
			} else {
				logger.debug("Creazione report builder giornaliero per il giorno {}, xlsx", reportDate);
				//report formato excel
				return new ExcelSingleMeasureDailyEnergeticReportBuilder(reportDate, selectedVariableGlobalId);
			}
		} else {
			//report mensile
			if (pdf	) {
				logger.debug("Creazione report builder giornaliero per il mese di {}, pdf", DateUtils.getMonthLabel(reportDate));
				//report grafico
				return new JRSingleMeasureMonthlyEnergeticReportBuilder(reportDate, selectedVariableGlobalId, "application/pdf");
			} else {
				logger.debug("Creazione report builder giornaliero per il mese di {}, xslx", DateUtils.getMonthLabel(reportDate));
				//report formato excel
				return new ExcelSingleMeasureMonthlyEnergeticReportBuilder(reportDate, selectedVariableGlobalId);
			}
		}
	}

	@ZkEvents(events = { @ZkEvent(id = "generateReportButton"), @ZkEvent(event = "onOK")})
	public void generateReport() {
		// Stops before any builder is created if no variable has been chosen, leaving the error
		// marker on the variable textbox.
		if (!validateSelection()) {
			return;
		}

		logger.debug("Generazione report es");

		// The builder and the file name both read the same radio and date state here, so the file
		// extension and date format always match the report that is produced.
		generateReport(createReportBuilder(), createReportFileName(), Labels.getLabel("reports.mailSubject"));
	}

	/**
	 * Effettua la validazione dei valori inseriti nei vari campi
	 */
	private boolean validateSelection() {
		// Old error markers on all three fields are cleared first, so a field flagged on an
		// earlier attempt does not stay marked once the selection is valid.
		Clients.clearWrongValue(new Component[] { monthListBox, yearListBox, variableTextbox });
		logger.debug("Controllo selezione campi");

		// Only the variable is checked. The month, year and day always have a value, because they
		// are filled in and selected when the page is composed.
		if (selectedVariableGlobalId == null) {
			logger.debug("Deve essere selezionata una variabile");
			Clients.wrongValue(variableTextbox, Labels.getLabel("reports.es.errMsg.select1Variable"));
			return false;
		}

		return true;
	}

	/**
	 * Ottiene la data di riferimento per il mese e anno selezionato
	 */
	private Date getReportMonthDate() {
		return getMonthDate(monthListBox, yearListBox);
	}

	/**
	 * Crea il nome da utilizzare come nome del file del report (senza path)
	 */
	private String createReportFileName() {
		final boolean daily = radioDaily.isChecked();
		// A daily PDF gives dailyReport_dd-MM-yyyy.pdf with the chosen day filled in. A monthly
		// Excel report gives monthlyReport_MM-yyyy.xlsx with the selected month and year.
		final String extension = radioFormatPdf.isChecked() ? "pdf" : "xlsx";

		if (daily) {
			return DAILY_REPORT_FILE_NAME_PREFIX + "_" + DateUtils.toDateTimeString(dailyDateBox.getValue(), "dd-MM-yyyy") + "." + extension;
		} else {
			return MONTHLY_REPORT_FILE_NAME_PREFIX + "_" + DateUtils.toDateTimeString(getReportMonthDate(), "MM-yyyy") + "." + extension;
		}
	}

	/**
	 * Invocato quando si clicca sul pulsante per aprire il filtro e selezionare la variabile da inserire
	 */
	@ZkEvent(id = "selectVariableButton")
	public void onSelectVariableButton() {
		logger.debug("onSelectVariableButton");

		// prepara i parametri da passare al popup
		final Map<String, Object> args = new HashMap<>();
		args.put("title", Labels.getLabel("reports.es.selectVariables.title")); //$NON-NLS-1$
		args.put("description", Labels.getLabel("reports.es.selectVariables.desc")); //$NON-NLS-1$ //$NON-NLS-2$
		// The current choice, if there is one, is passed back so the popup opens with it already
		// selected.
		if (selectedVariableGlobalId != null) {
			args.put("selectedVariables", Lists.newArrayList(selectedVariableGlobalId));
		}
		// Setting both the maximum and the minimum to 1 makes the popup accept exactly one
		// variable, which is what the single-variable report needs.
		args.put("maxSelectionCount", 1);
		args.put("minSelectionCount", 1);
		// prepara i filtri da applicare
		final List<VariableFilter> filters = Lists.newArrayList();
		// filtri per mostrare solo i totalizzatori:
		filters.add(new TotalizerFilter());
		// filtro per mostrare solo le variabili di tipo numerico
		filters.add(new ReturnDataTypeFilter(ReturnDataType.NUMERIC));

		// The filters limit the list to totalizer variables with a numeric return type.
		args.put("filters", filters);
		args.put("autoFilter", true);

		// aggiunge l'oggetto callback
		args.put("popupCloseNotifier", new PopupCloseNotifierAdapter() {
			@Override
			public void onOkPressed(final Map<String, Object> returnParams) {
				final Set<String> selectedVariables = (Set<String>) returnParams.get("resultSelectedVariables");
				logger.debug("Variabili selezionate dal popup: {}", StringUtils.collectionToCommaDelimitedString(selectedVariables));
				// Only the first element of the returned set is kept. An empty set resets the
				// selection to null, which blanks the textbox and makes the next validation fail.
				selectedVariableGlobalId = selectedVariables.size() >= 1 ? selectedVariables.iterator().next() : null;
				variableTextbox.setValue(selectedVariableGlobalId == null ? "" : VariableLabelUtils.getFullyQualifiedLabel(selectedVariableGlobalId, false));
			}
		});

		// The popup is created with no parent and made modal. Its result comes back only through
		// the popupCloseNotifier callback placed in args.
		final Window window = (Window) Executions.createComponents("/config/varSelectorPopup.zul", null, args); //$NON-NLS-1$
		try {
			window.doModal();
		} catch (final Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di selezione variabili es", e);
			MessageBoxUtil.showError("errMsg.genericError"); //$NON-NLS-1$
		}
	}

}
