/*
 * Drives a ZK modal pop-up that creates or edits one event. It reads an EventModel, a close
 * notifier and an optional new-event flag from the execution arguments, and edits only a copy of
 * the model until save. Condition text goes through checkExpression, which collects known $G_
 * variables. It then calls refreshLabels and evaluateExpression, and the latter computes the JEXL
 * result, refreshes live values from the DataBuffer and ends in validateEvent, which enables or
 * disables save. A timer repeats the evaluation, and action comboboxes open secondary pop-ups
 * whose notifiers append comma-separated action strings to the copy and its listboxes. onSave
 * writes the copy back into the caller's model and notifies the caller.
 */
package com.dranomex.weblogger.web.client.controller.config.events;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.events.model.EventModel;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.ui.TimerUtil;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Timer;

/**
 * Classe di controllo della pop-up di personalizzazione di un evento
 *
 */
@Controller
@ZkController(name = "editEventController")
public class EditEventController extends DLComposer {
	/**
	 * Shared logger for the controller and its inner notifier classes.
	 */
	private static final Logger logger = LoggerFactory.getLogger(EditEventController.class);

	/**
	 * Chiave dell'evento da modificare negli argomenti della pop-up
	 */
	public static final String EDITED_EVENT_MODEL = "editedEventModel";

	/**
	 * Chiave del notifier da richiamare alla chiusura della pop-up
	 */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

	
    
	/**
	 * Key under which the chosen action string is passed to the action pop-up; the ACTION_* values
	 * are compared in openWindow to pick the zul file and in getItemFromEditedModel to pick the
	 * label.
	 */
	public static final String ACTION = "action";
	public static final String ACTION_WRITE = "WRITE";
	public static final String ACTION_INCREMENT = "INCREMENT";
	public static final String ACTION_EXECSCRIPT = "EXECSCRIPT";

	
	
	/**
	 * Se true identifica la pop-up come pop-up di creazione di un evento
	 */
	public static final String IS_NEW_EVENT = "isNewEvent";
	/**
	 * sourceModel is written only in onSave, so cancelling leaves the caller's model untouched;
	 * all edits go to editedModel.
	 */
	private EventModel sourceModel; // model sorgente
	private EventModel editedModel; // model modificato all'interno della pop-up
	/**
	 * Taken from the pop-up arguments; onUndo and onSave call it without a null check, so the
	 * caller must always supply it.
	 */
	private PopupCloseNotifier popupModificationCloseNotifier;
	
	/**
	 * Type values written by the radio handlers; doAfterCompose compares the stored type against
	 * the literal "boolean" directly.
	 */
	private final String TYPE_BOOLEAN = "boolean";
	private final String TYPE_ONCHANGE = "onChange";
	
	

	/**
	 * Initialised in doAfterCompose through timerUtil; each tick reaches onTimer, which
	 * re-evaluates the condition.
	 */
	@ZkComponent private Timer reloadDataTimer;
	@Autowired private TimerUtil timerUtil;
	
	// Componenti definiti nello zul
	@ZkComponent private Label actualValue;
	@ZkComponent private Textbox nameBox;
	@ZkComponent private Textbox expression;
	
	@ZkComponent private Combobox actionsboxOnTrigger;
	@ZkComponent private Combobox actionsboxOffTrigger;

	@ZkComponent private Button openVarChooserButton;
	@ZkComponent private Button openVarChooserSnapshotVarsButton;
	@ZkComponent private Button saveButton;
	@ZkComponent private Button cancelButton;
	@ZkComponent private Listbox snapshotGlobalIdListbox;
	@ZkComponent private Listbox variablesSummaryListbox;
	@ZkComponent private Listbox actionsOnTriggerListbox;
	@ZkComponent private Listbox actionsOffTriggerListbox;
	@ZkComponent private Window editEventWindow;
	@ZkComponent private Radio radioBoolean;
	@ZkComponent private Radio radioOnChange;
	@ZkComponent private Groupbox offActionBox;
	/**
	 * Tokens with their leading "$" kept, rebuilt from scratch by checkExpression and read by
	 * refreshLabels.
	 */
	private List<String> variables; // lista di global-ids associata al campo di espressione di condizione
	
	/**
	 * Both services are fetched from the registry when the controller is constructed, before
	 * doAfterCompose runs.
	 */
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	/**
	 * Written by evaluateExpression and read by validateEvent; it starts true, so validation
	 * passes this check until the first evaluation.
	 */
	private boolean validCondition = true;
	
	/**
	 * True for any non-empty string holding an uppercase G anywhere, e.g. "$G_5" and "xG" pass
	 * while null and "" fail; used to filter snapshot ids when loading an existing event.
	 */
	boolean isGlobalId(String value) {
		if ((!StringUtils.isEmpty(value)) && value.contains("G")) 
			return true;
		else  
			return false;
	}

	/**
	 * Notifier della select varchooser quando si vuol inserire una variabile
	 * da includere nel campo delle condizioni.
	 * 
	 */
	private class PopupVarSelectorCloseNotifier extends PopupCloseNotifierAdapter {
		/**
		 * Runs when the selector opened by openVarChooserButton is confirmed; each selected id is
		 * inserted as " $id " at the cursor of the expression textbox by client-side JavaScript,
		 * which needs an insertAtCursor function on the page.
		 */
		@Override
		public void onOkPressed(Map<String, Object> parameters) {
			logger.debug("Ricevuto evento di selezione variabili");

			// The selector returns its choice as a Set under "resultSelectedVariables"; a null or
			// empty set inserts nothing but still re-checks the expression.
			@SuppressWarnings("unchecked")
			Set<String> selectedVariables = (Set<String>) parameters.get("resultSelectedVariables");
			if (selectedVariables != null && !selectedVariables.isEmpty()) {
				for (String s : selectedVariables) 
					Clients.evalJavaScript("insertAtCursor(document.getElementById('" + expression.getUuid() + "'), ' $" + s + " ');");
			}
			// checkExpression itself ends in evaluateExpression and validateEvent, so the save
			// button state is recomputed here.
			checkExpression(expression.getText());
			validateEvent();
		}
	}
	
	/**
	 * Notifica la pop-up con le variabili da mostrare nella lista snapshot
	 * 
	 */
	private class PopupVarCloseNotifier extends PopupCloseNotifierAdapter {
		/**
		 * Runs when the snapshot-variable selector is confirmed; each selected id becomes a row
		 * built by createItem in the snapshot listbox.
		 */
		@Override
		public void onOkPressed(Map<String, Object> parameters) {
			logger.debug("Ricevuto evento di selezione variabili");

			@SuppressWarnings("unchecked")
			Set<String> selectedVariables = (Set<String>) parameters.get("resultSelectedVariables");
			if (selectedVariables != null && !selectedVariables.isEmpty()) {
				for (String s : selectedVariables) 
					snapshotGlobalIdListbox.appendChild(createItem(s));
				
			}
			// Re-evaluating also refreshes the value cells of the new rows, and validateEvent
			// requires at least one snapshot row, so adding the first one can enable save.
			evaluateExpression();
			validateEvent();
		}
	}

	/**
	 * Aggiorna la lista delle variabili da mostrare quando si aggiunge una riga al campo di espressione della condizione.
	 *
	 * @param value
	 *            stringa cambiata
	 */
	private void refreshLabels(String value) {
		// rigenero la listbox
		Listhead listhead = variablesSummaryListbox.getListhead(); 
		// Clearing the children also removes the listhead, so it is kept aside and appended back
		// first.
		variablesSummaryListbox.getChildren().clear(); 
		variablesSummaryListbox.appendChild(listhead);
		// Matching is by substring on the whole text, and each match is looked up without its "$";
		// an IllegalArgumentException from getItem skips that id, and known ids become rows
		// through createItem.
		for (String globalId : variables) {
			if (value.contains(globalId)) {
				try {
					Item item = xvarService.getItem(globalId.replace("$", ""));
					if (item != null) {
						final String description = item.getXvarElement().getDescription();
						Label l = new Label(globalId + " -> " + description + "; ");
						l.setStyle("font-weight: bold;");
						variablesSummaryListbox.appendChild(createItem(globalId.replace("$", "")));
					}
				} catch (IllegalArgumentException e) {
					// Non faccio niente, vuol dire che la variabile non esiste
				}
			}
		}
	}

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass call wires the @ZkComponent fields and the execution, which every
		// following step uses.
		super.doAfterCompose(comp);
		// Must exist before checkExpression runs below, since that method clears and fills it.
		this.variables = new ArrayList<>();
		

		final Map<?, ?> args = execution.getArg();
		// A missing flag defaults to FALSE, i.e. edit mode.
		final Boolean newEvent = args.containsKey(IS_NEW_EVENT) ? (Boolean) args.get(IS_NEW_EVENT) : Boolean.FALSE;
		
		
		this.popupModificationCloseNotifier = (PopupCloseNotifier) args.get(POPUP_CLOSE_NOTIFIER);
		
		// The model is read before the key check; without the key composition aborts with an
		// exception and the pop-up never opens.
		this.sourceModel = (EventModel) args.get(EDITED_EVENT_MODEL);
		if (!args.containsKey(EDITED_EVENT_MODEL)) {
			throw new Exception("Model mancante");
		}
		
		// The copy constructor gives an independent model to edit, so cancel needs no rollback.
		this.editedModel = new EventModel(this.sourceModel);
		// Any non-blank type other than "boolean" is shown as on-change: that radio is checked,
		// the OFF actions are dropped and their box hidden; a blank type leaves the radios as the
		// zul defines them.
		if ((!StringUtils.isBlank(editedModel.getType()) && (!"boolean".equals(editedModel.getType()))))  {
			radioOnChange.setChecked(true);
			deleteOffActions();
		}
		// Timer setup is delegated to TimerUtil; from here on onTimer may fire.
		this.timerUtil.initTimer(reloadDataTimer);
		
		
		this.openVarChooserButton.setTooltiptext(Labels.getLabel("config.customAlarms.chooseGlobalIdsButton.tooltip"));
		// The condition selector receives editedModel, while the snapshot selector below gets a
		// fresh empty EventModel.
		this.openVarChooserButton.addEventListener(Events.ON_CLICK, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				final PopupVarSelectorCloseNotifier popup = new PopupVarSelectorCloseNotifier();
				ModalPopupManager.openVariableSelector(editedModel, popup);
			}
		});
		
		this.openVarChooserSnapshotVarsButton.setTooltiptext(Labels.getLabel("config.customAlarms.chooseGlobalIdsButton.tooltip"));
		this.openVarChooserSnapshotVarsButton.addEventListener(Events.ON_CLICK, new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				final PopupVarCloseNotifier popup = new PopupVarCloseNotifier();
				ModalPopupManager.openVariableSelector(new EventModel(), popup);
			}
		});		
		
		// riempio la lista delle azioni On trigger se esistono
		final List<Listitem> triggerOnActions = createActionsItem(editedModel.getActionsOnEventTriggerON());
		// createActionsItem returns null for an empty or null action string, hence the guard
		// before iterating.
		if (triggerOnActions != null)
			for (Component c : triggerOnActions) 
				actionsOnTriggerListbox.appendChild(c);
		
		
		final List<Listitem> triggerOffActions = createActionsItem(editedModel.getActionsOnEventTriggerOFF());
		if (triggerOffActions != null)
			for (Component c : triggerOffActions) 
				actionsOffTriggerListbox.appendChild(c);
		
		// Exec-script actions are appended to the same OFF listbox as the OFF trigger actions.
		final List<Listitem> triggerExecScriptActions = createActionsItem(editedModel.getActionsOnEventExecScript());
		if (triggerExecScriptActions != null)
			for (Component c : triggerExecScriptActions) 
				actionsOffTriggerListbox.appendChild(c);

		
		this.nameBox.setValue(editedModel.getName());
		// In edit mode the title, condition text and snapshot rows are rebuilt from the copy; for
		// a new event only an evaluation runs.
		if (!newEvent) {
			editEventWindow.setTitle(StringUtils.isBlank(sourceModel.getName()) ? Labels.getLabel("config.events.modifyPopup.noName") : Labels.getLabel("config.events.modifyPopup.noName") + " " + sourceModel.getName());
		
			// The full condition is rebuilt as condition, operator and numeric value joined by
			// spaces, e.g. "$G_1", ">" and 5 give "$G_1 > 5"; a blank operator or null value adds
			// nothing.
			String expressionCondition = editedModel.getCondition();
			expressionCondition += (StringUtils.isBlank(editedModel.getComparisonOperator()) ? "" : " " + editedModel.getComparisonOperator());
			expressionCondition += (editedModel.getNumericCompareValue() == null ? "" : " " + editedModel.getNumericCompareValue());
	
			this.expression.setValue(expressionCondition);
			// riempio la lista delle variabili di snapshot dell'evento
			
			for (final String value : this.editedModel.getSnapshotGlobalIds())
			{
				if (isGlobalId(value))
					snapshotGlobalIdListbox.appendChild(createItem(value));
			}
			
			// Collects the variables, fills the summary, evaluates and validates in one call.
			checkExpression(expressionCondition);
		} else
			evaluateExpression();
		
		logger.debug("Inizializzazione interfaccia");
	}
	
	/**
	 * Builds a row with the id, "device description - variable description" and, only when the
	 * DataBuffer holds a non-null value, a third cell with that value; getItem is called twice and
	 * any exception it throws reaches the caller.
	 */
	private Listitem createItem(String globalId) {
		final Listitem item = new Listitem();
		final String description = xvarService.getItem(globalId).getXvarElement().getDescription();
		final String deviceDescription = (xcfgService.getDevice((xvarService.getItem(globalId).getXvarElement().getDeviceId()))).getDescription();
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		Data data =  dataBuffer.getData(globalId);
		item.appendChild(new Listcell(globalId));
		item.appendChild(new Listcell(deviceDescription + " - " + description));
		// Se ho il valore iniziale me lo possono settare nella cella
		if (data != null && data.getValue() != null) 
			item.appendChild(new Listcell(data.getValue().toString()));
		return item;
	}
	
	

	
	/**
	 * Bound to the cancel button and to ON_CANCEL (the Escape key); the caller is notified before
	 * the window is detached.
	 */
	@ZkEvents(events = {@ZkEvent(id="cancelButton"), @ZkEvent(event=Events.ON_CANCEL)})
	/**
	 * onUndo, annulla la modifica all'evento (espressione e lista variabili snapshot) chiudendo la finestra
	 */
	public void onUndo(final Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		this.popupModificationCloseNotifier.onCancelPressed();
		this.self.detach();
	}

	/**
	 * Bound to the save button and to ON_OK (the Enter key).
	 */
	@ZkEvents(events = {@ZkEvent(id="saveButton"), @ZkEvent(event=Events.ON_OK)})
	/**
	 * Salva l'evento prelevando dall'editedModel i valori scritti sull'interfaccia e aggiornando il sourceModel 
	 * 
	 * @throws Exception
	 */
	public void onSave() throws Exception {
		logger.debug("Salvataggio richiesto");
		this.sourceModel.setName(this.editedModel.getName());
		// The snapshot set is first copied from editedModel and then replaced below by the ids
		// shown in the listbox.
		this.sourceModel.getSnapshotGlobalIds().clear();
		this.sourceModel.getSnapshotGlobalIds().addAll(this.editedModel.getSnapshotGlobalIds());
		// Trims and collapses every run of two or more whitespace characters to one space, e.g. "
		// $G_1   >  5 " becomes "$G_1 > 5".
		this.sourceModel.setCondition(this.editedModel.getCondition().trim().replaceAll("\\s{2,}", " "));
		this.sourceModel.setDelayOff(this.editedModel.getDelayOff());
		this.sourceModel.setDelayOn(this.editedModel.getDelayOn());
		this.sourceModel.setType(this.editedModel.getType());
		// Each row's label is the label of its first cell, i.e. the global id; the HashSet drops
		// duplicates and does not keep order.
		final List<Listitem> items = snapshotGlobalIdListbox.getItems();
		final List<String> temp = new ArrayList<>();
		for (Listitem item : items)
			temp.add(item.getLabel().toString());
		
		this.sourceModel.setSnapshotGlobalIds(new HashSet<>(temp)); // aggiorno la lista globalIds
		this.sourceModel.setActionsOnEventTriggerON(this.editedModel.getActionsOnEventTriggerON());
		this.sourceModel.setActionsOnEventTriggerOFF(this.editedModel.getActionsOnEventTriggerOFF());
		// Operator and compare values are cleared because the whole comparison now lives in the
		// condition string.
		this.sourceModel.setComparisonOperator(null);
		this.sourceModel.setBooleanCompareValue(null);
		this.sourceModel.setNumericCompareValue(null);
		
		// The caller is notified before detaching, while this controller's state is still intact.
		this.popupModificationCloseNotifier.onOkPressed();
		self.detach();
	}
	
	/**
	 * Enables save directly, without going through validateEvent.
	 */
	protected void setDirty() {
		this.saveButton.setDisabled(false);
	}


	/**
	 * evaluateExpression
	 * 
	 * valuta l'espressione presente nel textbox della condizione
	 * visualizza a questo punto il valore ed il Color dell'evento
	 * 
	 */
	private void evaluateExpression() {
		// A null result is the only failure signal; any non-null result, whatever its type, counts
		// as a valid condition.
		final Object result = JEXLExpressionManager.evaluate(expression.getText());

		// Forces the label to be redrawn on the client even when its value is unchanged.
		actualValue.invalidate();

		if (result != null) {
			// The condition is stored only on success, so an invalid text never overwrites the
			// last valid condition in editedModel.
			this.editedModel.setCondition(expression.getText().trim());
			actualValue.setValue(result.toString());
			actualValue.setStyle("background-color: white; font-weight: bold;");
		}
		else {	// Se la condizione è sbagliata bisogna disabilitare il salvataggio
			// Save is disabled here at once; validateEvent below keeps it disabled because
			// validCondition becomes false.
			this.saveButton.setDisabled(true);
			actualValue.setValue("     ");
			actualValue.setStyle("background-color: #cc33ff; font-weight: bold;");
		}
		// ad ogni modo dovrei aggiornare i numeri di ogni variabile nella listbox, solo se so variabili
		updateListboxValues();
		// Analogamente potrebbe essere sbagliato l'enable del name
		this.validCondition = (result != null);
		// Runs on every evaluation, including each timer tick, so the save button state follows
		// the live result.
		validateEvent();
	}
	
	@ZkEvent(id="nameBox", event=Events.ON_CHANGE)
	public void onNameChange(final Event event) {
		// The name is copied on ON_CHANGE, which ZK sends when the textbox loses focus, not on
		// every keystroke.
		this.editedModel.setName(nameBox.getValue());
		validateEvent();
	}
	
	@ZkEvent(id="expression", event=Events.ON_CHANGE)
	public void onExpression(final InputEvent event) {
		// Also fires on blur; the typed value from the event is used for tokenising.
		checkExpression(event.getValue());
	}
	
	/**
	 * <h1>checkExpression</h1>
	 * <h2>Check dell'espressione</h2>
	 * <p>
	 * Controlla per ogni token che inizia con $G_ se la variabile esiste
	 * e in tal caso la aggiunge alla lista delle variabili della condizione
	 * 
	 * @param text	la stringa del campo della condizione
	 */
	private void checkExpression(final String text) {
		// Cleared first so variables removed from the text disappear from the summary.
		variables.clear();
		if (!StringUtils.isBlank(text)) {
			String[] split;
			// Splits on single spaces, e.g. "$G_1 > $G_2" gives "$G_1", ">", "$G_2"; repeated
			// spaces yield empty tokens, and tokens like "($G_1" are not recognised because they
			// do not start with "$G_".
			if (text.contains(" ")) 
				split = text.split(" ");
			else {
				split = new String[] { text };
			}
			for (String string : split) {
				final String globalId = string.trim().replaceAll(" ", "");
				// Only "$G_" tokens are kept, each once; the lookup without "$" throws
				// IllegalArgumentException for unknown ids, which are then skipped.
				if (globalId.startsWith("$G_"))
					if (!variables.contains(globalId))
						try {
							xvarService.getItem(globalId.replace("$", ""));
							variables.add(globalId);
						} catch (IllegalArgumentException e) {
							// Non faccio niente, vuol dire che la variabile non esiste
						}
			}
		}
		// The summary uses the textbox's current text rather than the argument, then the condition
		// is evaluated and validated.
		refreshLabels(this.expression.getText());
		evaluateExpression();
	}
	

	/**
	 * <h1>onRadioBoolean</h1>
	 * <p>
	 * Allo stato booleano rendo visibili le azioni associate al trigger Off
	 */
	@ZkEvent(id="radioBoolean", event=Events.ON_CHECK)
	public void onRadioBoolean(Event event) {
		// Switching back to boolean only shows the OFF box again; actions removed by
		// deleteOffActions are not restored.
		editedModel.setType(TYPE_BOOLEAN);
		offActionBox.setVisible(true);
	}
	
	
	/**
	 * <h1>onRadioOnChange</h1>
	 * <p>
	 * Allo stato ON CHANGE imposto il tipo dell'evento e cancello
	 * le azioni associate al trigger Off
	 */
	@ZkEvent(id="radioOnChange", event=Events.ON_CHECK)
	public void onRadioOnChange(Event event) {
		// Stores the on-change type, then hides and clears the OFF actions.
		editedModel.setType(TYPE_ONCHANGE);
		deleteOffActions();
	}

	/**
	 * <h1>deleteOffActions</h1>
	 * <p>
	 * In caso di stato ON CHANGE, devo cancellare le azioni associate al trigger Off
	 */
	private void deleteOffActions() {
		// The OFF action string is set to null, the listbox is emptied while its listhead is kept,
		// and the OFF combobox returns to its first entry.
		offActionBox.setVisible(false);
		editedModel.setActionsOnEventTriggerOFF(null);
		final Listhead listhead = this.actionsOffTriggerListbox.getListhead(); 
		this.actionsOffTriggerListbox.getChildren().clear(); 
		this.actionsOffTriggerListbox.appendChild(listhead);
		this.actionsboxOffTrigger.setSelectedIndex(0);
	}


	@ZkEvent(id="deleteSelectedSnapshotButton", event=Events.ON_CLICK)
	/**
	 * Cancella la variabile selezionata dalla lista di variabili snapshot all'apertura dell'evento
	 *
	 * @param event
	 */
	public void onDeleteSelectedSnapshotButton(Event event) {
		// Without a selection nothing is removed, but validation still runs, and removing the last
		// row disables save.
		final Listitem toRemove = snapshotGlobalIdListbox.getSelectedItem();
		if (toRemove != null)
			snapshotGlobalIdListbox.removeItemAt(toRemove.getIndex());
		validateEvent();
	}
	
	

	
	@ZkEvent(id="reloadDataTimer", event=Events.ON_TIMER)
	/**
	 * Rivaluta l'espressione ad ogni scatto del timer
	 */
	public void onTimer(final Event event) {
		// Keeps the displayed result and the listbox values current while the pop-up is open.
		this.evaluateExpression();
	}
	
	
	@ZkEvent(id="deleteSelectedOnTriggerButton", event=Events.ON_CLICK)
	/**
	 * Cancella l'azione selezionata di ON Trigger
	 *
	 * @param event
	 */
	public void onDeleteONAction(Event event) {
		// true selects the ON action string for the model update.
		deleteComponent(actionsOnTriggerListbox, true);
	}
	
	@ZkEvent(id="deleteSelectedOffTriggerButton", event=Events.ON_CLICK)
	/**
	 * Cancella l'azione selezionata di OFF Trigger
	 *
	 * @param event
	 */
	public void onDeleteOFFAction(Event event) {
		// false selects the OFF action string for the model update.
		deleteComponent(actionsOffTriggerListbox, false);
	}
	
	/**
	 * deleteComponent, cancella una qualsiasi azione sia di Trigger ON che OFF. Aggiorna di conseguenza i Model
	 * 
	 * @param actionsTriggerListbox	la lista di azioni ON o OFF
	 * @param isOnEvent rappresenta il trigger ON (true) o OFF (false)
	**/
	private void deleteComponent(final Listbox actionsTriggerListbox, Boolean isOnEvent) {
		// Removes the selected row, then drops from the comma-separated string every entry equal
		// to the row's value ignoring case, e.g. "A,B,a" minus "a" gives "B".
		Listitem selectedItem = actionsTriggerListbox.getSelectedItem();
		if (selectedItem != null) {
			actionsTriggerListbox.removeChild(selectedItem);
			String actions = (isOnEvent ? editedModel.getActionsOnEventTriggerON() : editedModel.getActionsOnEventTriggerOFF());
			List<String> splitted = new ArrayList<String>(Arrays.asList(actions.split(",")));
			splitted.removeIf(i -> i.equalsIgnoreCase((String) selectedItem.getValue()));
			String newActions = String.join(",", splitted);
			if (isOnEvent)
				editedModel.setActionsOnEventTriggerON(newActions);
			else
				editedModel.setActionsOnEventTriggerOFF(newActions);
		}
	}
	
	/**
	 * onSelectAction, apre la pop-up adatta alla seguente azione
	 * 
	 * @param event
	**/
	@ZkEvent(id="actionsboxOnTrigger", event=Events.ON_SELECT)
	public void onSelectAction(Event event) {
		// Only a selected entry with a non-blank value opens a pop-up; every notifier callback
		// then resets the combobox to index 0, so the same action can be chosen again.
		if (actionsboxOnTrigger.getSelectedItem() != null	
				&& actionsboxOnTrigger.getSelectedItem().getValue() != null 
				 && !StringUtils.isBlank(actionsboxOnTrigger.getSelectedItem().getValue().toString()) ) {

			String action = (String) actionsboxOnTrigger.getSelectedItem().getValue();
			Map<String, Object> args = new HashMap<String, Object>();
			args.put(ACTION, action);
			args.put(POPUP_CLOSE_NOTIFIER, new PopupCloseNotifier(){
				@Override
				public void onOkPressed(Map<String, Object> returnParams) {
					// The pop-up reports the action string under "event_action"; for EXECSCRIPT it
					// also returns the script under "Path".
					String action = (String) returnParams.get("event_action");
					StringBuilder builder = null;
					// Builds "java -jar <path>" followed by "=<id>" for each snapshot row, e.g.
					// path "x.jar" with rows G_1 and G_2 gives "java -jar x.jar=G_1=G_2".
					if (action.equals(ACTION_EXECSCRIPT)) {
						final String path = (String) returnParams.get("Path");
						@SuppressWarnings("unchecked")
						List<Listitem> items = snapshotGlobalIdListbox.getItems();
						builder = new StringBuilder();
						builder.append("java -jar ");
						builder.append(path);
						for (final Object item : items) {
							 builder.append("=");
							 final Listcell listCell = ((Listcell)((Listitem) item).getFirstChild());
							 final String globalId =  listCell.getLabel();
							 builder.append(globalId);
						}					
					
						// Appended after a comma when ON actions already exist, otherwise it
						// becomes the whole string.
						if (!StringUtils.isEmpty(editedModel.getActionsOnEventTriggerON())) 
							editedModel.setActionsOnEventTriggerON(editedModel.getActionsOnEventTriggerON().concat("," + builder.toString()));
						else
							editedModel.setActionsOnEventTriggerON(builder.toString());
						// Reassigned so the listbox row is built from the full command, not from
						// the bare EXECSCRIPT keyword.
						action = builder.toString();
					}
					else {
						if (!StringUtils.isEmpty(editedModel.getActionsOnEventTriggerON())) 
							editedModel.setActionsOnEventTriggerON(editedModel.getActionsOnEventTriggerON().concat("," + action));
						else
							editedModel.setActionsOnEventTriggerON(action);
					}
					
					
					// The new row holds the same string that was appended, so deleteComponent can
					// later match it.
					actionsOnTriggerListbox.appendChild(getItemFromEditedModel(action));
					actionsboxOnTrigger.setSelectedIndex(0);
				}

				@Override
				public void onOkPressed() {
					actionsboxOnTrigger.setSelectedIndex(0);
				}
				@Override
				public void onDeletePressed() {
					actionsboxOnTrigger.setSelectedIndex(0);
				}
				@Override
				public void onCancelPressed() {
					actionsboxOnTrigger.setSelectedIndex(0);
				}
				
			});
			// Opens the pop-up with the action key and the notifier above.
			openWindow(action, args);
		}	
	}
	
	/**
	 * openWindow, crea una finestra modale
	 * 
	 * @param action		Stringa identificativa del tipo di azione come nelle costanti ACTION_*
	 * @param args 			Argomenti da passare alla finestra modale
	**/
	private void openWindow(String action, Map<String, Object> args) {
		// The write pop-up is the default for any action other than INCREMENT or EXECSCRIPT.
		String zul = "eventWriteActionPopup.zul";
		if(action.equals(ACTION_INCREMENT)) 
			zul = "eventIncrementActionPopup.zul";
		else if (action.equals(ACTION_EXECSCRIPT))
			zul = "eventExecScriptActionPopup.zul";
		// The arguments map becomes the new window's execution arguments; with a null parent the
		// window is attached to the current page.
		final Window window = (Window) Executions.createComponents("/config/customization/"+zul, null, args);
		try{
			// A failure in doModal is logged and reported with a generic error box instead of
			// propagating.
			window.doModal();
		}catch(Exception e){
			logger.error("Errore durante l'apertura della finestra modale di selezione diritti inoltro", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	
	@ZkEvent(id="actionsboxOffTrigger", event=Events.ON_SELECT)
	public void onSelectActionOff(Event event) {
		// Same flow as the ON combobox, except that the returned action string is appended as is,
		// with no exec-script building.
		if (actionsboxOffTrigger.getSelectedItem() != null &&
				actionsboxOffTrigger.getSelectedItem().getValue() != null 
				&& !StringUtils.isBlank(actionsboxOffTrigger.getSelectedItem().getValue().toString()) ) {
			
			String action = (String) actionsboxOffTrigger.getSelectedItem().getValue();
			Map<String, Object> args = new HashMap<String, Object>();
			args.put(ACTION, action);
			args.put(POPUP_CLOSE_NOTIFIER, new PopupCloseNotifier() {
				
				@Override
				public void onOkPressed(Map<String, Object> returnParams) {
					final String action = (String) returnParams.get("event_action");
					if (!StringUtils.isEmpty(editedModel.getActionsOnEventTriggerOFF())) 
						editedModel.setActionsOnEventTriggerOFF(editedModel.getActionsOnEventTriggerOFF().concat("," + action));
					else
						editedModel.setActionsOnEventTriggerOFF(action);
					actionsOffTriggerListbox.appendChild(getItemFromEditedModel(action));
					actionsboxOffTrigger.setSelectedIndex(0);
				}
				@Override
				public void onDeletePressed() {actionsboxOffTrigger.setSelectedIndex(0);}
				@Override
				public void onOkPressed() {actionsboxOffTrigger.setSelectedIndex(0);	}
				@Override
				public void onCancelPressed() {actionsboxOffTrigger.setSelectedIndex(0); }
			});
			openWindow(action, args);
			
			
		}
	}
	
	/**
	 * Aggiorna la lista delle variabili da snapshot e la lista di quelle utilizzate
	 * per la definizione della condizione dell'evento.
	 * Viene richiamata dal timer.
	 * 
	 */
	private void updateListboxValues() {
		// Update dati snapshot
		for (Object item : this.snapshotGlobalIdListbox.getItems()) {
			// The first cell holds the id and the last cell receives the current DataBuffer value,
			// or "" when there is none.
			final Listcell globalIdCell = ((Listcell)((Listitem) item).getFirstChild());
			final Listcell dataCell = ((Listcell)((Listitem) item).getLastChild());
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
			Data data =  dataBuffer.getData(globalIdCell.getLabel());
			dataCell.setLabel(data != null && data.getValue() != null ? data.getValue().toString() : "");
		}
		// Update dati nella sintesi
		for (Object item : this.variablesSummaryListbox.getItems()) {
			final Listcell globalIdCell = ((Listcell)((Listitem) item).getFirstChild());
			final Listcell dataCell = ((Listcell)((Listitem) item).getLastChild());
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
			Data data =  dataBuffer.getData(globalIdCell.getLabel());
			dataCell.setLabel(data != null && data.getValue() != null ? data.getValue().toString() : "");
			
		}
	}


	/**
	 * <h1>createActionsItem</h1>
	 * <h2>Splitto la stringa delle azioni per virgola in un array</h2>
	 * <p>
	 * In caso di modifica di un evento le azioni ON e OFF non sono vuote. La stringa delle azioni le elenca una per una separate da virgola.
	 * La si splitta e si costruisce una lista di azioni che dovranno essere inserite come item nella relativa listbox (actionsOnTriggerListbox oppure actionsOffTriggerListbox)
	 * 
	 *  
	 * @param actionsStr	una delle due stringhe delle azioni OnEventTrigger
	 * @return	la lista degli item delle azioni, null se la stringa è vuota
	 */
	private List<Listitem> createActionsItem(String actionsStr) {
		// Returns null rather than an empty list for a null or empty string; callers check for
		// null.
		List<Listitem> itemList = null;
		if (!StringUtils.isEmpty(actionsStr)) {
			itemList = new ArrayList<Listitem>();
			// One Listitem per comma-separated entry, in string order.
			String[] splittedActions = actionsStr.split(",");
			for (String action : splittedActions) { 
				itemList.add(getItemFromEditedModel(action));
			}
		}
		return itemList;
	}
	
	
	/**
	 * <h1>getItemFromEditedModel</h1>
	 * <h2>Costruisce l'identificativo da inserire una listbox di azioni Trigger ON e/o OFF</h2>
	 * <p>
	 * In caso di modifica di un evento le azioni possibili possono essere di scrittura, di incremento o di esecuzione di uno script
	 * 
	 *  
	 * @param action	la striga di azione ON o OFF
	 * @return	un oggetto Listitem contenente il valore originale dell'azione e l'etichetta scritta leggibile all'utente
	 */
	private Listitem getItemFromEditedModel(String action) {
		// Expects either a string starting with "java -jar" or "globalId=value=ACTION".
		Listitem item = new Listitem();
		String[] splittedAction = action.split("=");
		
		String actionSelected = null;
		String globalId = null;
		String value = null;
		
		// The raw action string is the item value, which deleteComponent compares when removing it
		// from the model.
		item.setValue(action);
		
		// For a script only the text before the first "=" is shown, e.g. "java -jar x.jar" for
		// "java -jar x.jar=G_1".
		if (splittedAction[0].contains("java -jar")) {
			actionSelected = splittedAction[0];
			item.setLabel(actionSelected);
		} else {
			// A non-script string with fewer than three "="-separated parts throws
			// ArrayIndexOutOfBoundsException here.
			globalId = splittedAction[0];
			value = splittedAction[1];
			actionSelected = splittedAction[2];
			
			String valueVariable  = null;
			// The description is looked up through VariablesBunch and stays null when the variable
			// or its description is missing.
			if (globalId != null && VariablesBunch.getGenericVariable(globalId) != null && VariablesBunch.getGenericVariable(globalId).getDescription() != null)
				valueVariable = VariablesBunch.getGenericVariable(globalId).getDescription().getValue();
			// Builds the write label with the description in quotes followed by the value.
			if (actionSelected.equals(ACTION_WRITE))
				item.setLabel(Labels.getLabel("eventsWritePopup.writeOn") 
						+ " \"" + valueVariable + "\" " + Labels.getLabel("eventsWritePopup.value") + " " + value);
			else if(actionSelected.equals(ACTION_INCREMENT)) {
				String label = Labels.getLabel("eventsIncrementPopup.increment");
				// Negative increments use the "decreases" label with the absolute value, e.g. "-3"
				// is shown as "3.0"; positive values are shown as given.
				if (Double.parseDouble(value) < 0) {
					label = Labels.getLabel("eventsIncrementPopup.decreases");
					value = String.valueOf(Double.parseDouble(value) * -1);
				}
				item.setLabel(label + " \"" + valueVariable + "\" "
						+ Labels.getLabel("eventsIncrementPopup.value") + " " + value + " " +  Labels.getLabel("eventsIncrementPopup.units"));
			}
		}
				
		return item;
	}


	/**
	 * <h1>validateEvent</h1>
	 * <h2>valida i dati</h2>
	 * <p>
	 * Valida i dati scritti sull'interfaccia e in caso abiliti o disabiliti il pulsante SAVE
	 * 
	 * 
	 * @return	true se l'evento può essere salvato, false altrimenti
	 */
	boolean validateEvent() {
		// Checks run in order (non-empty name, non-blank expression, valid condition, at least one
		// snapshot row), and the first failure disables save and returns false.
		if (this.nameBox == null || StringUtils.isEmpty(this.nameBox.getValue())) {
			this.saveButton.setDisabled(true);
			return false;
		} else {
			if (StringUtils.isBlank(this.expression.getText())) {
				this.saveButton.setDisabled(true);
				return false;
			} else {
				if (!validCondition) {	// la condizione è errata
					this.saveButton.setDisabled(true);
					// Segnalo l'errore nell'espressione con il colore rosso
					this.expression.setStyle((StringUtils.defaultString(this.expression.getStyle()) + " border-color:red;"));
					return false;
				} else {
					// ripulisco lo stile 
					this.expression.setStyle(StringUtils.defaultString(this.expression.getStyle()).replace(" border-color:red;", ""));
					// Passing every check is the only path that enables save.
					if (snapshotGlobalIdListbox.getItems().isEmpty()) {
						saveButton.setDisabled(true);
						return false;
					} else {
						saveButton.setDisabled(false);
						return true;	
					}
				}
			}
		}
	}
	
}
