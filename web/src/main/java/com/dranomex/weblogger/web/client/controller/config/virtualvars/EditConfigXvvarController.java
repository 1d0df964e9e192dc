package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.controller.config.utility.Utility;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashMap;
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
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Popup controller that edits a copy of a VariableRow. The caller's model changes only in onSave.
 * The caller learns the outcome through the PopupCloseNotifier passed in the execution arguments.
 */
@Controller
@ZkController(name = "editConfigXvvarCtl")
public class EditConfigXvvarController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(EditConfigXvvarController.class);

	private static final long serialVersionUID = 1L;
	
	/////////////////////////////////////////////////////////////////////////
	// COMPONENTI DELLA PARTE SUPERIORE DELL'INTERFACCIA
	//
	
	@ZkComponent
	private Button openVarChooserButton;
	@ZkComponent
	private Button saveButton;
	@ZkComponent
	private Button cancelButton;
	private PopupCloseNotifier popupCloseNotifier;
	
	@ZkComponent
	private Textbox nameBox;
	private VariableRow editedModel;
	
	@ZkComponent
	private Window editConfigXvvarWindow;
	
	/////////////////////////////////////////////////////////////////////////
	// COMPONENTI DELLA PARTE CENTRALE DELL'INTERFACCIA
	//
	
	@ZkComponent
	private Textbox expression;

	private String resultVarName;
	
	@ZkComponent
	private Listbox variablesSummaryListbox;
	
	@ZkComponent
	private Label actualValue;
	
	/////////////////////////////////////////////////////////////////////////
	// SERVIZI
	//
	
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	/////////////////////////////////////////////////////////////////////////
	// VARIABILI DI GESTIONE DELL'INTERFACCIA
	//
	
	// Nomi/GlobalId delle variabili incluse nell'Xvvar modificata.
	private List<String> variables;
	
	// Modello originale dell'Xvvar modificata: viene aggiornato solo
	// quando l'utente conferma le modifiche.
	private VariableRow sourceModel;
	
	/////////////////////////////////////////////////////////////////////////
	// GESTORI DEGLI EVENTI DI APERTURA/CHIUSURA DELLA FINESTRA
	/////////////////////////////////////////////////////////////////////////

	private class PopupVarSelectorCloseNotifier extends PopupCloseNotifierAdapter {
		@Override
		public void onOkPressed(Map<String, Object> parameters) {
			logger.debug("Ricevuto evento di selezione variabili");
			
			// The selector returns a Set under this key. When it is null or empty, nothing is
			// inserted, but the expression is still re-checked and the window marked dirty.
			Set<String> selectedVariables =  (Set<String>)  parameters.get(XvvarPopupConstants.RESULT_SELECTED_VARS);
			if (selectedVariables!=null && !selectedVariables.isEmpty()) {
				for(String s : selectedVariables){
					// The insertion runs in the browser at the cursor position. Each id is wrapped
					// as " $id " so it stays apart from the tokens around it.
					Clients.evalJavaScript("insertAtCursor(document.getElementById('"+expression.getUuid()+"'), ' $"+ s+" ');" );
				}
			}
			
			// The expression is re-checked before setDirty, so the check can update saveButton
			// first; setDirty then enables it.
			Utility.checkExpression(expression.getText(), variables, xvarService, expression, nameBox, actualValue, editedModel, saveButton, variablesSummaryListbox, xcfgService);
			setDirty();
		}
	}
	
	/**
	 * This variant passes only a title and the notifier, with no description or selection limit,
	 * unlike ModalPopupManager.openVariableSelector.
	 */
	private void openVariableSelector(VariableRow events, PopupCloseNotifier varSelectorCloseNotifier) {
		Map<String, Object> args = new HashMap<String, Object>();
		boolean noName = StringUtils.isBlank(events.getName());
		String title = noName ? Labels.getLabel("config.customAlarms.popup.titleNoName") : events.getName();
		args.put("title", title);
		args.put(XvvarPopupConstants.POPUP_CLOSE_NOTIFIER, varSelectorCloseNotifier);
		Window window = (Window) Executions.createComponents("/config/varSelectorPopup.zul", null, args);
		try {
			window.doModal();
		} catch (Exception e) {
			logger.error("Errore durante l'apertura della finestra modale dell'editor variabili virtuali definite dall'utente", e);
			MessageBoxUtil.showError("errMsg.genericError");
		}
	}
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Both start empty on every compose. validate() refuses to save while variables is still
		// empty.
		variables = new ArrayList<String>();
		resultVarName = new String();

		// Recupero i parametri della finestra dagli argomenti dell'esecuzione
		@SuppressWarnings("unchecked")
		Map<String, Object> args = (Map<String, Object>) execution.getArg();
		sourceModel = (VariableRow) args.get(XvvarPopupConstants.EDITED_XVVAR_MODEL);
		// Creo una copia del modello di partenza in modo che le modifiche non tocchino
		// l'oggetto originale finché l'utente non le conferma.
		editedModel = new VariableRow(sourceModel);
		
		popupCloseNotifier = (PopupCloseNotifier) args.get(XvvarPopupConstants.POPUP_CLOSE_NOTIFIER);

		openVarChooserButton.setTooltiptext(Labels.getLabel("config.customAlarms.chooseGlobalIdsButton.tooltip"));
		openVarChooserButton.addEventListener("onClick", new EventListener() {
			public void onEvent(Event event) throws Exception {
				PopupVarSelectorCloseNotifier popup = new PopupVarSelectorCloseNotifier();
				// The selector gets the edited copy, so its title shows the unsaved name.
				ModalPopupManager.openVariableSelector(editedModel, popup);
			}
		});
		
		// Verifico se si tratta di una nuova variabile virtuale
		boolean newXvvar = args.containsKey(XvvarPopupConstants.IS_NEW_XVVAR)?(Boolean) args.get(XvvarPopupConstants.IS_NEW_XVVAR) : false;
		
		// Inizializzo il groupbox con il nome della misura
 		initNameGroupbox();
		
		// An existing variable's text is rebuilt from condition, optional operator and optional
		// number. For example, "$A + $B", ">" and 10 give "$A + $B > 10".
		if (!newXvvar){
			String expressionCondition = editedModel.getCondition();
			expressionCondition+=(StringUtils.isBlank(editedModel.getComparisonOperator())?"":" "+editedModel.getComparisonOperator());
			expressionCondition+=(editedModel.getNumericCompareValue()==null?"":" "+editedModel.getNumericCompareValue());
			expression.setValue(expressionCondition);
			Utility.checkExpression(expressionCondition, variables, xvarService, expression, nameBox, actualValue, editedModel, saveButton, variablesSummaryListbox, xcfgService);
		} else {
			// A new variable has no stored condition, so the still-empty expression is evaluated
			// directly.
			Utility.evaluateExpressionXvvar(expression, actualValue, editedModel, saveButton, nameBox, variablesSummaryListbox);
		}
	}
	
	/**
	 * Joins the elements with commas and no spaces, in the set's iteration order. For example, {a,
	 * b} gives "a,b", and an empty set gives "".
	 */
	public static String getOnlyElements(Set<String> set) {
		Object[] array = set.toArray();
		StringBuilder sb = new StringBuilder();
		for(Object elem : array)
			sb.append(elem + ",");
		
		if(sb.length()>0)
			sb.setLength(sb.length()-1);
		return sb.toString();
	}
	
	
	
	/////////////////////////////////////////////////////////////////////////
	// GESTORI DEGLI EVENTI ATTIVATI DALL'UTENTE
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Associa l'evento di annullamento a tutti i pulsanti di annullamento della finestra.
	 * @param event L'evento generato da uno dei pulsanti di annullamento.
	 * @throws Exception Eccezione generica non prevista.
	 */
	@ZkEvents(events = { 
			@ZkEvent(id = "cancelButton"),
			@ZkEvent(event = "onCancel")
	})
	public void onUndo(Event event) throws Exception {
		logger.debug("Annullamento richiesto");
		// The caller is notified before the window detaches. sourceModel is left untouched and the
		// edited copy is dropped.
		popupCloseNotifier.onCancelPressed();
		this.self.detach();
	}

	/**
	 * Intercetta la modifica della condizione da parte dell'utente
	 * @param event L'evento generato dalla composizione dell'input nella textbox.
	 */
	@ZkEvent(id = "expression", event = "onChange")
	public void onExpression(InputEvent event) {
		// Runs on every committed change, using the value carried by the event.
		Utility.checkExpression(event.getValue(), variables, xvarService, expression, nameBox, actualValue, editedModel, saveButton, variablesSummaryListbox, xcfgService);
	}
	
	private void initNameGroupbox() {
		// The box shows the label, but edits are written to name. onSave then copies name into
		// both name and label.
		nameBox.setValue(editedModel.getLabel());
 		nameBox.addEventListener("onChange", new EventListener() {
			public void onEvent(Event event) throws Exception {
				editedModel.setName(nameBox.getValue());
				setDirty();
			}
		});
	}
	
	/**
	 * Only enables the button. Disabling happens in validate() or in the expression checks.
	 */
	protected void setDirty() {
		saveButton.setDisabled(false);
	}
	
	/**
	 * Associa l'evento di salvataggio ai pulsanti che hanno funzione di conferma delle
	 * modifiche eseguite sull'oggetto all'interno della finestra di dialogo.
	 * @throws Exception Eccezione generica non prevista.
	 */
	@ZkEvents(events = { 
			@ZkEvent(id = "saveButton"),
			@ZkEvent(event = "onOK")
	})
	public void onSave() throws Exception {
		// On failure the window stays open with the problems marked.
		if (!validate())
			return;

		sourceModel.setName(editedModel.getName());
		sourceModel.setLabel(editedModel.getName());
		sourceModel.setComparisonOperator(editedModel.getComparisonOperator());
		// validate() has ensured the condition is non-null here. Runs of whitespace collapse to
		// one space, so "  $A   +  $B " is saved as "$A + $B".
		sourceModel.setCondition(editedModel.getCondition().trim().replaceAll("\\s{2,}"," "));
		sourceModel.setNumericCompareValue(editedModel.getNumericCompareValue());
		sourceModel.setComparisonOperator("");
	
		// Preparo la mappa dei risultati e chiudo il popup
		Map<String, Object> args = new HashMap<String, Object>();
		// The caller receives the list itself, not a copy.
		args.put(XvvarPopupConstants.RESULT_SELECTED_VARS, variables);
		args.put(XvvarPopupConstants.RESULT_VAR_NAME, editedModel.getName());
		
		popupCloseNotifier.onOkPressed(args);
		this.self.detach();
	}
	
	// Effettua la validazione dell'oggetto prima di salvarlo, avvisando l'utente
	// se ravvisa delle anomalie.
	private boolean validate() {
		// Every rule is checked, not just the first that fails, so the user sees all problems at
		// once.
		boolean valid = true;
		
		if (variables.isEmpty() || editedModel.getCondition()==null) {
			saveButton.setDisabled(true);
			// The red border is appended to the current style, so each failed save appends it
			// again.
			expression.setStyle(expression.getStyle()+" border-color:red;");
			valid = false;
		}
		
		if(StringUtils.isBlank(editedModel.getName())){
			Clients.wrongValue(nameBox,  Labels.getLabel("noEmpty"));
			logger.debug("Nome Misura non presente");	
			valid = false;	
		}
		return valid;
	}
}
