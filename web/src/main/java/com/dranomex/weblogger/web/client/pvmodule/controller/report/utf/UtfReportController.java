package com.dranomex.weblogger.web.client.pvmodule.controller.report.utf;

import com.dranomex.weblogger.web.client.controller.report.common.MonthListitemDataFactory;
import com.dranomex.weblogger.web.client.controller.report.common.ReportControllerBase;
import com.dranomex.weblogger.web.client.controller.report.energy.multimeasure.ReportVariableListitemData;
import com.dranomex.weblogger.web.client.pvmodule.util.UTFJobUtil;
import com.dranomex.weblogger.web.client.repository.UTFReportRepository;
import com.dranomex.weblogger.web.client.util.ContentTypes;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.SelectEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zkplus.databind.BindingListModelSet;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

@Controller
@ZkController(name = "utfReportCtl")
public class UtfReportController extends ReportControllerBase {

  private static final Logger logger = LoggerFactory.getLogger(UtfReportController.class);

  /**
   * Prefisso dei nomi file dei report UTF.
   */
  private static final String UTF_REPORT_FILE_PREFIX = "utfReport_";

  /**
   * Listbox delle variabili su cui è possibile generare il report UTF.
   */
  @ZkComponent
  private Listbox reportVariableSelect;

  @ZkModel
  private final ListModelList reportVariableListBoxModel = new BindingListModelList(new ArrayList<>(), true);

  private final boolean noLicense = false;

  @ZkComponent
  private Listbox reportTypeSelect;

  @ZkComponent
  private Listbox monthListBox, yearListBox;

  @ZkComponent
  private Listbox reportFormatSelect;

  @ZkModel
  private final ListModelList reportTypeListBoxModel = new BindingListModelList(new ArrayList<>(), true);

  @ZkModel
  private final ListModelList reportContentTypeListBoxModel = new BindingListModelList(ReportContentTypeListitemDataFactory.getContentTypes(), false);

  @ZkModel
  private final ListModelSet yearListBoxModel = new BindingListModelSet(new HashSet<>(), true);

  @ZkModel
  private final ListModelList monthListBoxModel = new BindingListModelList(MonthListitemDataFactory.getMonths(), false);

  @ZkComponent
  private Component utfWarningContainer;

  @ZkComponent
  private Component gridUtfContainer;

  @ZkComponent
  private Label utfWarningLabel;

  @Autowired
  private UTFReportRepository utfReportRepository;

  @Autowired
  private UTFJobUtil utfJobUtil;

  /**
   * Variables must be loaded before the report types, because updateReportTypeSelect reads the
   * selected variable.
   */
  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);
    initReportVariableSelect();
    // Se ci sono variabili energetiche fiscali da selezionare
    if (!reportVariableListBoxModel.isEmpty()) {
      selectFirst(reportVariableListBoxModel);
      selectFirst(reportContentTypeListBoxModel);
      initDateListBoxes();
      updateReportTypeSelect();
    } else {
      // Disabilita il contenuto UTF e mostra il messaggio di mancanza variabili configurate.
      utfWarningLabel.setValue(Labels.getLabel("utfReport.warn.noFiscalEnergyNoReadings"));
      gridUtfContainer.setVisible(false);
      utfWarningContainer.setVisible(true);
    }
  }

  /**
   * Evento originato dalla selezione di una variabile
   */
  @ZkEvent(id = "reportVariableSelect", event = "onSelect")
  public void onReportVariableSelect(SelectEvent event) {
    logger.debug("Selezionato il report utf per la variabile {}", getReportGlobalId());
    updateReportTypeSelect();
  }

  /**
   * Inizializza la combo delle variabili
   */
  private void initReportVariableSelect() {
    // Clearing first keeps a repeated call from listing a variable twice.
    reportVariableListBoxModel.clear();
    // Aggiunge al comboBox UTF le variabili fiscali che soddisfano le condizioni
    for (String globalId : VirtualVariableUtils.getFiscalEnergyGlobalIds()) {
      //Verifica se sono presenti le autoletture
      boolean readingsPresents = utfJobUtil.fasceReadingsPresents(globalId) ||
              utfJobUtil.totalReadingsPresents(globalId);
      //Verifica se l'UTF è configurato correttamente
      boolean varConfigured = UTFJobUtil.isFiscalEnergyConfigured(globalId);
      // A variable is listed only when it is configured and has at least one kind of readings,
      // hourly-band or total.
      if (readingsPresents && varConfigured) {
        reportVariableListBoxModel.add(new ReportVariableListitemData(globalId));
      }
    }
    logger.debug("Trovate {} variabili UTF configurate e con autoletture presenti", reportVariableListBoxModel.size());
    selectFirst(reportVariableListBoxModel);
  }

  /**
   * Inizializza la combo del tipo di report
   */
  private void updateReportTypeSelect() {
    // "bt" is offered when hourly-band readings exist and "mt" when total readings exist. Both may
    // be listed, and none when no variable is selected.
    String globalId = getReportGlobalId();
    // Pulisco la combo dei tipi di report
    reportTypeListBoxModel.clear();
    // Se una variabile è selezionata
    if (!StringUtils.isBlank(globalId)) {
      // Se sono presenti autoletture per fasce orarie
      if (utfJobUtil.fasceReadingsPresents(globalId)) {
        reportTypeListBoxModel.add(new ReportTypeListitemData("bt", Labels.getLabel("utfReport.reportType.bt")));
      }
      // Se sono presenti autoletture totali
      if (utfJobUtil.totalReadingsPresents(globalId)) {
        reportTypeListBoxModel.add(new ReportTypeListitemData("mt", Labels.getLabel("utfReport.reportType.mt")));
      }
    }
    selectFirst(reportTypeListBoxModel);
  }

  /**
   * Yesterday is the reference so that on the first day of the year the previous year and December
   * are preselected.
   */
  private void initDateListBoxes() {
    // Data di riferimento: il giorno precedente a quello attuale
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DAY_OF_YEAR, -1);
    // Aggiunge all'elenco gli anni dal 2012 a quello della data di riferimento
    for (int year = 2012; year <= cal.get(Calendar.YEAR); year++) {
      // The model is a set, so a year that is already present is not added twice.
      yearListBoxModel.add(year);
    }
    // Seleziona anno e mese della data di riferimento
    yearListBoxModel.addSelection(cal.get(Calendar.YEAR));
    // Calendar.MONTH counts from 0, so this assumes the month model holds twelve entries with
    // January first.
    monthListBoxModel.addSelection(monthListBoxModel.get(cal.get(Calendar.MONTH)));
  }

  private UTFReportCreator createReportCreator() {
    Date reportDate = getReportMonthDate();
    String reportType = getReportType();
    String globalId = getReportGlobalId();
    String reportContentType = getReportContentType();
    logger.debug("Preparazione report utf: data={}, tipo={}, globalId={}, contentType={}", reportDate, reportType, globalId, reportContentType);
    return new UTFReportCreator(utfReportRepository, reportDate, reportType, reportContentType, globalId);
  }

  /**
   * The selection is checked first because the getters used to build the report expect a selected
   * report type.
   */
  @ZkEvent(id = "generateReportButton")
  public void generateReport() {
    if (!validateSelection()) {
      return;
    }
    logger.debug("Generazione report UTF");
    generateReport(createReportCreator(), createReportFileName(), Labels.getLabel("reports.mailSubject"));
  }

  /**
   * Controlla la validità delle selezioni.
   */
  private boolean validateSelection() {
    // Markers from an earlier failed attempt are cleared before the new checks run.
    Clients.clearWrongValue(new Component[]{reportTypeSelect, monthListBox, yearListBox});
    logger.debug("Controllo selezione campi");
    if (reportTypeSelect.getSelectedIndex() == -1) {
      logger.debug("Deve essere selezionato il tipo di report");
      Clients.wrongValue(reportTypeSelect, Labels.getLabel("utfReport.errMsg.noReportTypeSelected"));
      return false;
    }
    // Se la data del mese è nel futuro, impossibile stampare i dati
    Date reportDate = getMonthDate(monthListBox, yearListBox);
    // Checks run in order and stop at the first failure, so only one field is marked at a time.
    if (reportDate.after(new Date())) {
      logger.debug("E' stata selezionata una data futura");
      Clients.wrongValue(monthListBox, Labels.getLabel("utfReport.errMsg.futureDate"));
      return false;
    }
    
    // controlla che il globalId della variabile selezionata abbia autoletture nel mese selezionato
    String globalIdToReport = getReportGlobalId();
    if (checkEmptyMonth(globalIdToReport, reportDate)) {
      logger.debug("Il mese selezionato non contiene dati");
      Clients.wrongValue(monthListBox, Labels.getLabel("utfReport.errMsg.noData"));
      return false;
    }
    return true;
  }
  
  /**
   * Restituisce true nel caso nessuna autolettura del globalId è presente nel mese.
   */
  private boolean checkEmptyMonth(String globalId, Date selectedDate) {
    // Counts the readings stored from the first to the last day of the selected month and returns
    // true when the count is 0.
    logger.debug("Controllo se ci sono dati per il mese selezionato ({})", DateUtils.getMonthLabel(selectedDate));
    //calcola la data di inizio mese come data di inizio per la ricerca
    Calendar tmpCal = GregorianCalendar.getInstance();
    tmpCal.setTime(selectedDate);
    tmpCal.set(Calendar.DAY_OF_MONTH, 1);
    Date startDate = tmpCal.getTime();
    //calcola la data di fine mese come data di fine per la ricerca
    final int lastDay = tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    tmpCal.set(Calendar.DAY_OF_MONTH, lastDay);
    Date endDate = tmpCal.getTime();
    //esegue la query (count) di ricerca autoletture
    return utfReportRepository.countByGlobalIdAndReportDateBetween(globalId, startDate, endDate) == 0;
  }

  /**
   * The name has the form prefix, month, year and the extension of the content type. For example,
   * March as PDF gives utfReport_03-<year>.pdf.
   */
  private String createReportFileName() {
    return UTF_REPORT_FILE_PREFIX + DateUtils.toDateTimeString(getReportMonthDate(), "MM-yyyy") + "." + ContentTypes.getExtension(getReportContentType());
  }

  private Date getReportMonthDate() {
    return getMonthDate(monthListBox, yearListBox);
  }

  private String getReportType() {
    // Only call this after validateSelection, because it assumes a report type is selected.
    return ((ReportTypeListitemData) reportTypeSelect.getSelectedItem().getValue()).getReportType();
  }

  private String getReportGlobalId() {
    // When nothing is selected this falls back to the first listed variable. It is only reached
    // when that list is not empty.
    Listitem li = reportVariableSelect.getSelectedItem();
    ReportVariableListitemData data = (ReportVariableListitemData) ((li == null) ? reportVariableListBoxModel.get(0) : li.getValue());
    return data.getGlobalId();
  }

  private String getReportContentType() {
    return ((ReportContentTypeListitemData) reportFormatSelect.getSelectedItem().getValue()).getContentType();
  }

}
