/*
 * Drives the modal popup that creates or edits one custom alarm. doAfterCompose copies the
 * caller's CustomAlarmModel into editedModel, fills each group of widgets from that copy, and
 * registers listeners that write each change back into the copy and enable saving through
 * setDirty. The expression textbox, the variable chooser and the initial load of an existing alarm
 * all pass the text to Utility.checkExpression, together with the shared variables list and the
 * summary listbox. The caller's model is written only by onSave, after validate passes. onUndo
 * only reports cancellation, and both handlers then detach the window.
 */
package com.dranomex.weblogger.web.client.controller.config.customalarms;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.CustomAlarmModel;
import com.dranomex.weblogger.web.client.controller.config.utility.Utility;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.BindingListModelSet;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelSet;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timebox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;
import org.zkoss.zul.event.ListDataEvent;
import org.zkoss.zul.event.ListDataListener;

/**
 * Controller del popup di creazione e modifica di un allarme personalizzato.
 * <p>
 * Nel controller vengono utilizzate le seguenti variabili:
 * - popupCloseNotifier è un oggetto di tipo PopupCloseNotifier, viene utilizzato per comunicare alla finestra padre
 * la chiusura del popup (conferma o annullamento),
 * - xvarService, xcfgService, rispettivamente sono un oggetto di tipo XvarService e XcfgService, questi oggetti sono necessari per
 * verificare l'espressione dell'allarme e per costruire il riepilogo delle variabili utilizzate.
 */
@Controller
@ZkController(name = "editCustomAlarmCtl")
public class EditCustomAlarmController extends DLComposer {

  /**
   * Receives the result of the variable chooser popup. It reads the enclosing controller's
   * component fields, so it only works once doAfterCompose has wired them.
   */
  private class PopupVarSelectorCloseNotifier extends PopupCloseNotifierAdapter {

    @SuppressWarnings("unchecked")
    @Override
    public void onOkPressed(final Map<String, Object> parameters) {

      logger.debug("Ricevuto evento di selezione variabili");
      // The chooser returns its choice under the key resultSelectedVariables. When that key is
      // missing or the set is empty, nothing is inserted, but the expression is still rechecked
      // below.
      final Set<String> selectedVariables = (Set<String>) parameters.get("resultSelectedVariables");
      if (selectedVariables != null && !selectedVariables.isEmpty()) {
        // Each chosen name is passed to the insertAtCursor script function as ' $name ', with the
        // textbox found by its component UUID. For example, choosing A and B sends ' $A ' and then
        // ' $B '.
        for (final String s : selectedVariables) {
          Clients.evalJavaScript("insertAtCursor(document.getElementById('"
              + expression.getUuid() + "'), ' $" + s + " ');");
        }
      }
      // Revalidates the expression using the same call as onExpression and the initial load, so
      // the summary listbox and the save button are kept in step after a selection.
      Utility.checkExpression(expression.getText(), variables, xvarService, expression, nameBox, actualValue, editedModel, saveButton, variablesSummaryListbox, xcfgService);
      setDirty();
    }
  }

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(EditCustomAlarmController.class);


  /**
   * Both services are fetched from the registry when the controller instance is built, before
   * doAfterCompose runs. They are passed to every Utility call that checks the expression or
   * builds a summary row.
   */
  XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
  XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

  // Popup parameter keys
  public static final String EDITED_ALARM_MODEL = "editedAlarmModel";
  /**
   * These are the keys of the argument map supplied by the opener. doAfterCompose throws when
   * EDITED_ALARM_MODEL is absent, and treats a missing IS_NEW_ALARM as false.
   */
  public static final String SELECTABLE_INTERLOCKS_MODEL = "selectableInterlocksModel";
  public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
  public static final String IS_NEW_ALARM = "isNewAlarm";

  /**
   * Oggetto per la comunicazione con la finestra padre
   */
  private PopupCloseNotifier popupCloseNotifier;

  /**
   * Oggetto contenente i dati dell'allarme. Si tratta di un riferimento all'oggetto CustomAlarmModel ricevuto dalla finestra padre.
   */
  private CustomAlarmModel sourceModel;


  /**
   * Oggetto contenente i dati dell'allarme. Si tratta di una copia che viene modificata nei componenti grafici e validata,
   * ma al cui contenuto si accede solo al momento del salvataggio dell'allarme.
   */
  private CustomAlarmModel editedModel;

  /**
   * Temporizzatore per il refresh periodico
   */
  @ZkComponent
  private Timer reloadDataTimer;

  /**
   * Utility per la gestione del timer di refresh
   */
  @Autowired
  private TimerUtil timerUtil;

  // Componenti grafici
  @ZkComponent
  private Textbox descriptionBox;

  @ZkComponent
  private Textbox nameBox;

  @ZkComponent
  private Spinner delayOn;

  @ZkComponent
  private Spinner delayOff;

  @ZkComponent
  private Button openVarChooserButton;


  @ZkComponent
  private Button saveButton;

  @ZkComponent
  private Button cancelButton;

  @ZkComponent
  private Checkbox enableTimeCondCheckbox;

  @ZkComponent
  private Checkbox enableWeekCondCheckbox;

  @ZkComponent
  private Checkbox chkMon;

  @ZkComponent
  private Checkbox chkTue;

  @ZkComponent
  private Checkbox chkWed;

  @ZkComponent
  private Checkbox chkThu;

  @ZkComponent
  private Checkbox chkFri;

  @ZkComponent
  private Checkbox chkSat;

  @ZkComponent
  private Checkbox chkSun;

  @ZkComponent
  private Timebox startTimeBox;

  @ZkComponent
  private Timebox endTimeBox;

  @ZkComponent
  private Window editCustomAlarmWindow;


  @ZkComponent
  private Textbox expression;

  @ZkComponent
  private Listbox variablesSummaryListbox;

  @ZkComponent
  private Label actualValue;

  /**
   * This list is shared with every Utility.checkExpression call. validate refuses to save while it
   * is empty, and doAfterCompose recreates it empty each time the popup opens.
   */
  private List<String> variables;

  /**
   * Inizializza l'interfaccia a partire dai parametri ricevuti dal popup.
   * Se il parametro IS_NEW_ALARM è vero l'allarme è nuovo, altrimenti l'interfaccia viene popolata
   * con i dati dell'allarme esistente.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void doAfterCompose(@SuppressWarnings("rawtypes") final Component comp) throws Exception {

    // Must run before any component field below is touched.
    super.doAfterCompose(comp);

    variables = new ArrayList<>();
    timerUtil.initTimer(reloadDataTimer);
    final Map<String, Object> args = execution.getArg();

    // Verifica dei parametri in ingresso
    if (!args.containsKey(EDITED_ALARM_MODEL)) {
      // Only the alarm model is mandatory, because without it there is nothing to copy from or
      // save back into.
      throw new Exception("Model mancante");
    }
    // Estrazione dei parametri
    popupCloseNotifier = (PopupCloseNotifier) args.get(POPUP_CLOSE_NOTIFIER);
    sourceModel = (CustomAlarmModel) args.get(EDITED_ALARM_MODEL);
    // Edits go to this new object built from sourceModel. This controller writes to sourceModel
    // only in onSave, so cancelling does not go through that copy-back.
    editedModel = new CustomAlarmModel(sourceModel);
    // An absent IS_NEW_ALARM key means an existing alarm. If the key is present with a null value,
    // unboxing to boolean throws a NullPointerException.
    final boolean newAlarm = (Boolean) (args.containsKey(IS_NEW_ALARM) ? args.get(IS_NEW_ALARM) : false);

    logger.debug("Inizializzazione interfaccia");

    // Each init method fills its widgets from editedModel and registers listeners that copy edits
    // back and call setDirty.
    initNameGroupbox();
    initDelayGroupbox();
    initDescriptionGroupbox();
    initAlarmCondGroupbox();
    initTimeCondGroupbox();
    initWeekCondGroupbox();



    openVarChooserButton.setTooltiptext(Labels.getLabel("config.customAlarms.chooseGlobalIdsButton.tooltip"));
    openVarChooserButton.addEventListener("onClick", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        // A new notifier is created for each click. Its onOkPressed inserts the chosen variables
        // and rechecks the expression.
        final PopupCloseNotifier popup = new PopupVarSelectorCloseNotifier();
        ModalPopupManager.openVariableSelector(editedModel, popup);
      }
    });


    // A new alarm gets a fixed title. An existing alarm gets its name, or a placeholder label when
    // the name is blank.
    if (newAlarm) {
      editCustomAlarmWindow.setTitle(Labels.getLabel("config.customAlarms.newAlarmTitle"));
    } else {
      // It's an existing alarm
      editCustomAlarmWindow.setTitle(StringUtils.isBlank(sourceModel.getName()) ? Labels.getLabel("config.customAlarms.modifyPopup.noName")
                                                                                : sourceModel.getName());
    }

    logger.debug("Registrazione observer ricaricamento somma valori variabili allarmate");
    reloadDataTimer.addEventListener("onTimer", new EventListener() {

      @Override
      public void onEvent(final Event evt) throws Exception {
      }
    });
    // A new alarm is only evaluated. An existing alarm first has its stored condition rebuilt into
    // the textbox, and its summary rows added, before the check.
    if (newAlarm) {
      Utility.evaluateExpressionAlarm(expression, actualValue, editedModel, saveButton, nameBox, variablesSummaryListbox);
    } else {
      // It's an existing alarm
      editCustomAlarmWindow.setTitle(StringUtils.isBlank(sourceModel.getName()) ? Labels.getLabel("config.customAlarms.modifyPopup.noName")
                                                                                : Labels.getLabel("config.customAlarms.modifyPopup.noName") + " "
                                                                                    + sourceModel.getName());

      // Rebuilds the text as the condition, operator and numeric value joined by single spaces,
      // skipping the operator when blank and the value when null. For example, condition '$A',
      // operator '>' and value 5 give '$A > 5'.
      String expressionCondition = editedModel.getCondition();
      expressionCondition += StringUtils.isBlank(editedModel.getComparisonOperator()) ? ""
                                                                                     : (" " + editedModel.getComparisonOperator());
      expressionCondition += editedModel.getNumericCompareValue() == null ? "" : " " + editedModel.getNumericCompareValue();
      expression.setValue(expressionCondition);
      // Only stored ids that Utility.isGlobalId accepts get a row in the summary listbox. Any
      // other entries in the set are left out of it.
      for (final String value : editedModel.getAlarmedGlobalIds()) {
        if (Utility.isGlobalId(value)) {
          variablesSummaryListbox.appendChild(Utility.createItem(value, xvarService, xcfgService));
        }
      }

      // Checks the rebuilt string itself, which is the same text just placed in the textbox.
      Utility.checkExpression(expressionCondition, variables, xvarService, expression, nameBox, actualValue, editedModel, saveButton, variablesSummaryListbox, xcfgService);
    }                               // Existing alarm
  }

  /**
   * Annulla le modifiche e chiude il popup.
   */
  @ZkEvents(events = {
      @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel")
  })
  public void onUndo(final Event event) throws Exception {

    // Triggered by the cancel button or the window's onCancel event. The parent is told before the
    // window is detached, and editedModel goes with the window.
    logger.debug("Annullamento richiesto");
    // Invio segnali di close alla window padre
    popupCloseNotifier.onCancelPressed();
    // Chiusura della window in corso
    self.detach();
  }

  /**
   * Saves only when validate returns true. Otherwise the popup stays open with the error markers
   * or message shown, and sourceModel is not touched.
   */
  @ZkEvents(events = {
      @ZkEvent(id = "saveButton"), @ZkEvent(event = "onOK")
  })
  public void onSave() throws Exception {

    logger.debug("Salvataggio richiesto");
    if (!validate()) {
      return;
    }

    // Salvataggio dei dati nell'oggetto
    sourceModel.setName(editedModel.getName());
    sourceModel.setAlarmDesc(editedModel.getAlarmDesc());
    // List and set contents are cleared and refilled from the copy through the getters. The
    // alarmed ids set is replaced again further down.
    sourceModel.getAlarmedGlobalIds().clear();
    sourceModel.getAlarmedGlobalIds().addAll(editedModel.getAlarmedGlobalIds());
    sourceModel.setComparisonOperator(editedModel.getComparisonOperator());
    sourceModel.getComparisonOperatorsList().clear();
    sourceModel.getComparisonOperatorsList().addAll(editedModel.getComparisonOperatorsList());
    sourceModel.getInterlockIds().clear();
    sourceModel.getInterlockIds().addAll(editedModel.getInterlockIds());
    sourceModel.setInterlockNot(editedModel.isInterlockNot());
    // The condition is trimmed, and each run of two or more whitespace characters becomes one
    // space, so ' $A   >  5 ' is stored as '$A > 5'. A null condition cannot reach this line,
    // because validate rejects it.
    sourceModel.setCondition(editedModel.getCondition().trim().replaceAll("\\s{2,}", " "));
    sourceModel.setTimeCondEnabled(editedModel.isTimeCondEnabled());
    sourceModel.setStartTime(editedModel.getStartTime());
    sourceModel.setEndTime(editedModel.getEndTime());
    sourceModel.setWeekCondEnabled(editedModel.isWeekCondEnabled());
    sourceModel.setDaysOfWeekMask(editedModel.getDaysOfWeekMask());
    sourceModel.setDelayOn(editedModel.getDelayOn());
    sourceModel.setDelayOff(editedModel.getDelayOff());

    // The final id set comes from the labels of the summary listbox rows, not from editedModel. It
    // replaces the set copied above, and duplicate labels collapse into one entry in the HashSet.
    final List<Listitem> items = variablesSummaryListbox.getItems();
    final List<String> temp = new ArrayList<>();
    for (final Listitem item : items) {
      temp.add(item.getLabel().toString());
    }
    sourceModel.setAlarmedGlobalIds(new HashSet<>(temp));
    // The operator and all three compare values are cleared after copying. The saved comparison
    // therefore lives only in the condition text.
    sourceModel.setComparisonOperator("");
    sourceModel.setBooleanCompareValue(null);
    sourceModel.setNumericCompareValue(null);
    sourceModel.setStringCompareValue(null);

    // The no-argument onOkPressed sends no result map, since the parent already holds sourceModel
    // with the saved values.
    popupCloseNotifier.onOkPressed();
    // Chiusura della window in corso
    self.detach();
  }

  /**
   * Il metodo valida i dati presenti all'interno dell'interfaccia grafica. Verifica che tutti i dati siano stati inseriti correttamente
   * e che siano corretti.
   */
  private boolean validate() {
    logger.debug("Validazione presalvataggio");

    // Removes markers left by an earlier failed attempt, so that only the current errors are
    // shown.
    Clients.clearWrongValue(new Component[] {
                                             nameBox, descriptionBox, openVarChooserButton, startTimeBox, endTimeBox
    });

    // Every check runs even after one fails, so all problems are flagged in a single pass.
    boolean valid = true;

    // Verifica della condizione di allarme
    if (variables.isEmpty() || editedModel.getCondition() == null) {
      saveButton.setDisabled(true);
      expression.setStyle(expression.getStyle() + " border-color:red;");
      valid = false;
    }

    if (StringUtils.isBlank(editedModel.getName())) {
      Clients.wrongValue(nameBox, Labels.getLabel("noEmpty"));
      logger.debug("Nome allarme non presente");
      valid = false;
    }

    if (StringUtils.isBlank(editedModel.getAlarmDesc())) {
      Clients.wrongValue(descriptionBox, Labels.getLabel("noEmpty"));
      logger.debug("Testo allarme non presente");
      valid = false;
    }
    // Verifica orari di inizio e di fine
    if (enableTimeCondCheckbox.isChecked()) {
      // Times are checked only while the time condition checkbox is ticked. Because the comparison
      // uses >= 0, equal times are rejected as inverted, so 08:00 to 08:00 fails just like 09:00
      // to 08:00.
      if (startTimeBox.getValue() == null) {
        Clients.wrongValue(startTimeBox, Labels.getLabel("config.customAlarms.errMsgs.noTime"));
        logger.debug("Orario di inizio non impostato");
        valid = false;
      }
      if (endTimeBox.getValue() == null) {
        Clients.wrongValue(endTimeBox, Labels.getLabel("config.customAlarms.errMsgs.noTime"));
        logger.debug("Orario di fine non impostato");
        valid = false;
      }
      if ((startTimeBox.getValue() != null && endTimeBox.getValue() != null)
          && startTimeBox.getValue().compareTo(endTimeBox.getValue()) >= 0) {
        Clients.wrongValue(endTimeBox, Labels.getLabel("config.customAlarms.errMsgs.invertedTimes"));
        logger.debug("Orario di fine precedente a quello di inizio");
        valid = false;
      }
    }
    // Verifica giorni della settimana
    if (enableWeekCondCheckbox.isChecked()) {
      // Elenco giorni attivi
      int dayCount = 0;
      // Counts the ticked day checkboxes rather than reading the mask. When the count is zero, an
      // error message box is shown instead of a field marker.
      dayCount += chkMon.isChecked() ? 1 : 0;
      dayCount += chkTue.isChecked() ? 1 : 0;
      dayCount += chkWed.isChecked() ? 1 : 0;
      dayCount += chkThu.isChecked() ? 1 : 0;
      dayCount += chkFri.isChecked() ? 1 : 0;
      dayCount += chkSat.isChecked() ? 1 : 0;
      dayCount += chkSun.isChecked() ? 1 : 0;

      if (dayCount == 0) {
        logger.debug("Condizione giornaliera abilitata, bisogna specificare almeno un giorno");
        MessageBoxUtil.showError("config.customAlarms.errMsgs.noWeekDay");
        valid = false;
      }
    }

    return valid;
  }

  /**
   * Inizializza la finestra relativa al "delay".
   */
  private void initDelayGroupbox() {

    // The spinner values reach editedModel only through the onChange listeners below, that is,
    // when the client commits a change.
    delayOn.setValue(editedModel.getDelayOn());
    delayOff.setValue(editedModel.getDelayOff());

    delayOn.addEventListener("onChange", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        editedModel.setDelayOn(delayOn.getValue());
        setDirty();
      }
    });

    delayOff.addEventListener("onChange", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        editedModel.setDelayOff(delayOff.getValue());
        setDirty();
      }
    });
  }

  /**
   * Follows the same pattern as the other init methods: show the copy's value, then on onChange
   * write the edit back and mark the form dirty.
   */
  private void initNameGroupbox() {

    nameBox.setValue(editedModel.getName());
    nameBox.addEventListener("onChange", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        editedModel.setName(nameBox.getValue());
        setDirty();
      }
    });
  }

  private void initDescriptionGroupbox() {

    descriptionBox.setValue(editedModel.getAlarmDesc());
    descriptionBox.addEventListener("onChange", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        editedModel.setAlarmDesc(descriptionBox.getValue());
        setDirty();
      }
    });
  }

  private void initAlarmCondGroupbox() {

    initAlarmedGlobalIdsComponents();
  }

  /**
   * Wraps the copy's alarmed id set in a live binding model. Its listener only logs and calls
   * setDirty on any change to that set.
   */
  private void initAlarmedGlobalIdsComponents() {

    final ListModelSet globalIdComboModel = new BindingListModelSet(editedModel.getAlarmedGlobalIds(), true);

    globalIdComboModel.addListDataListener(new ListDataListener() {

      public void onChange(final ListDataEvent event) {
        logger.debug("Il model della Listbox variabili da allarmare è cambiato");

        // Reset degli operatori di confronto
        logger.debug("Reimposto gli operatori di confronto");

        // Reset dell'unità di misura
        logger.debug("Reimposto l'unità di misura");

        setDirty();
      }
    });

  }

  /**
   * Handles committed edits of the expression textbox, checking the text carried by the event.
   */
  @ZkEvent(id = "expression", event = "onChange")
  public void onExpression(final InputEvent event) {
    Utility.checkExpression(event.getValue(), variables, xvarService, expression, nameBox, actualValue, editedModel, saveButton, variablesSummaryListbox, xcfgService);
  }

  /**
   * The checkbox gets two onCheck listeners. The first stores the flag in editedModel, the second
   * enables or disables both time boxes, and each one calls setDirty.
   */
  private void initTimeCondGroupbox() {
    // Tempo attivo
    enableTimeCondCheckbox.setChecked(editedModel.isTimeCondEnabled());
    enableTimeCondCheckbox.addEventListener("onCheck", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        editedModel.setTimeCondEnabled(enableTimeCondCheckbox.isChecked());
        setDirty();
      }
    });
    // Orario di inizio
    startTimeBox.setDisabled(!editedModel.isTimeCondEnabled());
    // The time boxes start disabled unless the copy already has the time condition on.
    startTimeBox.setValue(editedModel.getStartTime());
    startTimeBox.addEventListener("onChange", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        editedModel.setStartTime(startTimeBox.getValue());
        setDirty();
      }
    });
    // Orario di fine
    endTimeBox.setDisabled(!editedModel.isTimeCondEnabled());
    endTimeBox.setValue(editedModel.getEndTime());
    endTimeBox.addEventListener("onChange", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        editedModel.setEndTime(endTimeBox.getValue());
        setDirty();
      }
    });
    // Evento di abilitazione per l'intero group box
    enableTimeCondCheckbox.addEventListener("onCheck", new EventListener() {

      @Override
      public void onEvent(final Event event) throws Exception {
        startTimeBox.setDisabled(!enableTimeCondCheckbox.isChecked());
        endTimeBox.setDisabled(!enableTimeCondCheckbox.isChecked());
        setDirty();
      }
    });
  }

  private void initWeekCondGroupbox() {
    // Abilitazione per settimana
    enableWeekCondCheckbox.setChecked(editedModel.isWeekCondEnabled());
    // Bitmask dei giorni
    Integer mask = editedModel.getDaysOfWeekMask();
    // A null mask is shown as every day, since 0x007F sets the seven low bits. Bit 0x0001 is
    // Monday, and each following bit is the next day, up to 0x0040 for Sunday.
    if (mask == null) {
      // Tutti i giorni attivi
      mask = 0x007F;
    }
    chkMon.setChecked((mask & 0x0001) != 0);
    chkTue.setChecked((mask & 0x0002) != 0);
    chkWed.setChecked((mask & 0x0004) != 0);
    chkThu.setChecked((mask & 0x0008) != 0);
    chkFri.setChecked((mask & 0x0010) != 0);
    chkSat.setChecked((mask & 0x0020) != 0);
    chkSun.setChecked((mask & 0x0040) != 0);
    // Listeners
    class ChkEventListener implements EventListener {

      private final Checkbox chk;
      private final int dayMask;

      public ChkEventListener(final Checkbox chk, final int dayMask) {
        this.chk = chk;
        this.dayMask = dayMask;
      }

      @Override
      public void onEvent(final Event event) throws Exception {
        // Reads the current mask from editedModel on every click, using all days when it is null,
        // then sets or clears this checkbox's bit. For example, 0x7F with Monday unticked becomes
        // 0x7E, and ticking Monday again gives 0x7F.
        Integer mask = editedModel.getDaysOfWeekMask();
        if (mask == null) {
          // Tutti i giorni attivi
          mask = 0x007F;
        }
        if (chk.isChecked()) {
          // Aggiunta giorno
          mask = mask | dayMask;
        } else {
          // Rimozione giorno
          mask = mask & ~dayMask;
        }
        editedModel.setDaysOfWeekMask(mask);
        setDirty();
      }
    }
    // Each day checkbox gets its own listener instance, bound to its own bit.
    chkMon.addEventListener("onCheck", new ChkEventListener(chkMon, 0x0001));
    chkTue.addEventListener("onCheck", new ChkEventListener(chkTue, 0x0002));
    chkWed.addEventListener("onCheck", new ChkEventListener(chkWed, 0x0004));
    chkThu.addEventListener("onCheck", new ChkEventListener(chkThu, 0x0008));
    chkFri.addEventListener("onCheck", new ChkEventListener(chkFri, 0x0010));
    chkSat.addEventListener("onCheck", new ChkEventListener(chkSat, 0x0020));
    chkSun.addEventListener("onCheck", new ChkEventListener(chkSun, 0x0040));
    // Abilitazione per settimana
    updateDaysOfWeek();
  }

  /**
   * Set the dirty condition to the form
   */
  protected void setDirty() {

    // Only enables saving. The expression check and validate may disable the button again.
    saveButton.setDisabled(false);
  }

  /* Weekly time condition event handlers */
  @ZkEvent(id = "enableWeekCondCheckbox", event = "onCheck")
  public void onWeeklyConditionCheck() {

    // Stores the flag in editedModel and then enables or disables the day checkboxes to match it.
    // The day bits are kept while the condition is off.
    final boolean enable = enableWeekCondCheckbox.isChecked();
    editedModel.setWeekCondEnabled(enable);
    updateDaysOfWeek();
    setDirty();
  }

  private void updateDaysOfWeek() {

    // The same helper sets the initial state from initWeekCondGroupbox, so the day boxes start
    // disabled when the week condition is off.
    final boolean disable = enableWeekCondCheckbox.isChecked() == false;
    chkMon.setDisabled(disable);
    chkTue.setDisabled(disable);
    chkWed.setDisabled(disable);
    chkThu.setDisabled(disable);
    chkFri.setDisabled(disable);
    chkSat.setDisabled(disable);
    chkSun.setDisabled(disable);
  }
}
