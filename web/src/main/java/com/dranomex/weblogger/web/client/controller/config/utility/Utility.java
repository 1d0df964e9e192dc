package com.dranomex.weblogger.web.client.controller.config.utility;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.web.client.controller.config.customalarms.model.CustomAlarmModel;
import com.dranomex.weblogger.web.client.controller.config.events.model.EventModel;
import com.dranomex.weblogger.web.client.controller.config.virtualvars.VariableRow;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

/**
 * Static helpers shared by the virtual variable, custom alarm and event editors. They check an
 * expression, rebuild the list of variables it uses and enable or disable the save button.
 */
public class Utility {
	
	/**
	 * Holds the outcome of the last evaluation, whichever editor ran it. validateItem reads it, so
	 * an evaluation has to run before each validation.
	 */
	private static boolean validCondition = true;
	
	/**
	 * Verifica l'espressione.
	 * @param expressionLabelValue espressione.
	 * @param simpleDescriptionMap Elenco variabili.
	 * @param xvarService Xvar.
	 * @param expression Caratteristica da modificare.
	 * @param nameBox Testo nome variabile.
	 * @param actualValue Descrizione da modificare.
	 * @param editedModel Modello di modifica.
	 * @param saveButton Bottone di salvataggio.
	 * @param variablesSummaryListbox Listbox riepilogativa delle variabili.
	 * @param xcfgService I servizi di configurazione.
	 */
	public static void checkExpression(String expressionLabelValue, List<String> simpleDescriptionMap, XvarService xvarService,
			Textbox expression, Textbox nameBox, Label actualValue, Object editedModel, Button saveButton, Listbox variablesSummaryListbox, XcfgService xcfgService) {
		// Tokens are split on commas when the text has any comma, otherwise on spaces. For
		// example, "$G_1_2 + $G_1_3" gives "$G_1_2", "+" and "$G_1_3".
		String s[];
		if(!StringUtils.isBlank(expressionLabelValue)){
			if (!expressionLabelValue.contains(",")) {
				s = expressionLabelValue.split(" ");
			}
			else {
				s = expressionLabelValue.split(",");
			}
			for (String string : s) {
				// Removing every space turns a comma-split token such as " $G_1_2 " into "$G_1_2".
				String globalId = string.trim().replaceAll(" ", "");
				// Only tokens starting with "$G_" are considered, and each id is added to the
				// caller's list at most once.
				if(globalId.startsWith("$G_") && !simpleDescriptionMap.contains(globalId)){
					// A token for which getItem throws IllegalArgumentException is left out of the
					// list.
					try{
						xvarService.getItem(globalId.replace("$", ""));
						simpleDescriptionMap.add(globalId);
					}catch(IllegalArgumentException ie){
					}	
				}			
			}
		}
		else{
			// A blank expression empties the caller's list, so the summary listbox is rebuilt with
			// only its header.
			simpleDescriptionMap.clear();
		}
		// The list only grows while text is present. Filtering against the current expression text
		// is what drops ids the user has since deleted.
		refreshLabels(expression.getText(), simpleDescriptionMap, xvarService, variablesSummaryListbox, xcfgService);
		// The model's type picks the evaluator. For any other type nothing is evaluated and the
		// save button is left as it was.
		if(editedModel instanceof VariableRow)
			evaluateExpressionXvvar(expression, actualValue, (VariableRow) editedModel, saveButton, nameBox, variablesSummaryListbox);
		if(editedModel instanceof CustomAlarmModel)
			evaluateExpressionAlarm(expression, actualValue, (CustomAlarmModel) editedModel, saveButton, nameBox, variablesSummaryListbox);
		if(editedModel instanceof EventModel)
			evaluateExpressionEvent(expression, actualValue, (EventModel) editedModel, saveButton, nameBox, variablesSummaryListbox);
	}
	
	/**
	 * Ricostruisce la listbox con le variabili presenti nell'espressione.
	 * @param value Espressione.
	 * @param simpleDescriptionMap Elenco variabili.
	 * @param xvarService Xvar.
	 * @param variablesSummaryListbox Listbox riepilogativa delle variabili.
	 * @param xcfgService I servizi di configurazione.
	 */
	@SuppressWarnings("unchecked")
	private static void refreshLabels(String value,List<String> simpleDescriptionMap,
			XvarService xvarService, Listbox variablesSummaryListbox, XcfgService xcfgService) {
		// Clearing the children also removes the listhead, so it is kept and appended again to
		// preserve the column headers.
		Listhead listhead = variablesSummaryListbox.getListhead();
		variablesSummaryListbox.getChildren().clear();
		variablesSummaryListbox.appendChild(listhead);
		for (String globalId : simpleDescriptionMap) {
			// This is a substring test on the whole expression text, not a token match.
			if(value.contains(globalId)){
				try{
					Item item = xvarService.getItem(globalId.replace("$", ""));
					if(item != null){
						String description = item.getXvarElement().getDescription();						
						Label l = new Label(globalId+" -> "+description+"; ");
						l.setStyle("font-weight: bold;");
						// Rows are built with the id without "$", which is the form
						// updateListboxValues later looks up in the DataBuffer.
						variablesSummaryListbox.appendChild(createItem(globalId.replace("$", ""), xvarService, xcfgService));
					}
				}catch(IllegalArgumentException ie){
				}
			}
		}
	}
	
	/**
	 * Convalida l'allarme e, se invalida, evidenzia l'errore con lo stile
	 * richiesto.
	 * @param expression Caratteristica da modificare.
	 * @param actualValue Descrizione da modificare.
	 * @param editedModel Modello di modifica.
	 * @param saveButton Bottone di salvataggio.
	 * @param nameBox Testo nome variabile.
	 * @param variablesSummaryListbox Listbox riepilogativa delle variabili.
	 */
	public static void evaluateExpressionAlarm(Textbox expression, Label actualValue, CustomAlarmModel editedModel, Button saveButton, Textbox nameBox, Listbox variablesSummaryListbox) {
		// A null result from the JEXL evaluation marks the expression invalid. The condition is
		// stored on the model only when valid, so an invalid edit keeps the previous condition.
		Object result = JEXLExpressionManager.evaluate(expression.getText());
		actualValue.invalidate();
		if (result != null) {
			editedModel.setCondition(expression.getText().trim());
			actualValue.setValue(result.toString());
			actualValue.setStyle("background-color: white; font-weight: bold;");			
		} else {
			saveButton.setDisabled(true);			
			// Blank text on a coloured background signals the invalid state.
			actualValue.setValue("     ");
			actualValue.setStyle("background-color: #cc33ff; font-weight: bold;");
		}
		updateListboxValues(variablesSummaryListbox);
		// This must be assigned before validateItem, which reads it to decide the save button
		// state.
		validCondition = (result!=null);
		validateItem(expression, nameBox, saveButton);
	}
	
	/**
	 * Convalida l'espressione e, se invalida, evidenzia l'errore con lo stile
	 * richiesto.
	 * @param expression Caratteristica da modificare.
	 * @param actualValue Descrizione da modificare.
	 * @param editedModel Modello di modifica.
	 * @param saveButton Bottone di salvataggio.
	 * @param nameBox Testo nome variabile.
	 * @param variablesSummaryListbox Listbox riepilogativa delle variabili.
	 */
	@SuppressWarnings("unchecked")
	public static void evaluateExpressionXvvar(Textbox expression, Label actualValue, VariableRow editedModel, Button saveButton, Textbox nameBox, Listbox variablesSummaryListbox) {
		// Same flow as evaluateExpressionAlarm, storing the condition on a VariableRow.
		Object result = JEXLExpressionManager.evaluate(expression.getText());
		actualValue.invalidate();
		if (result != null) {
			editedModel.setCondition(expression.getText().trim());			
			actualValue.setValue(result.toString());
			actualValue.setStyle("background-color: white; font-weight: bold;");			
		} else {
			saveButton.setDisabled(true);			
			actualValue.setValue("     ");
			actualValue.setStyle("background-color: #cc33ff; font-weight: bold;");
		}
		updateListboxValues(variablesSummaryListbox);
		validCondition = (result!=null);
		validateItem(expression, nameBox, saveButton);
	}
	
	/**
	 * Convalida l'evento e, se invalido, evidenzia l'errore con lo stile
	 * richiesto.
	 * @param expression Caratteristica da modificare.
	 * @param actualValue Descrizione da modificare.
	 * @param editedModel Modello di modifica.
	 * @param saveButton Bottone di salvataggio.
	 * @param nameBox Testo nome variabile.
	 * @param variablesSummaryListbox Listbox riepilogativa delle variabili.
	 */
	@SuppressWarnings("unchecked")
	private static void evaluateExpressionEvent(Textbox expression, Label actualValue, EventModel editedModel, Button saveButton, Textbox nameBox, Listbox variablesSummaryListbox) {
		// Same flow as evaluateExpressionAlarm, storing the condition on an EventModel.
		Object result = JEXLExpressionManager.evaluate(expression.getText());
		actualValue.invalidate();
		if (result != null) {
			editedModel.setCondition(expression.getText().trim());			
			actualValue.setValue(result.toString());
			actualValue.setStyle("background-color: white; font-weight: bold;");			
		} else {
			saveButton.setDisabled(true);			
			actualValue.setValue("     ");
			actualValue.setStyle("background-color: #cc33ff; font-weight: bold;");
		}
		updateListboxValues(variablesSummaryListbox);
		validCondition = (result!=null);
		validateItem(expression, nameBox, saveButton);
	}
	
	/**
	 * Convalida nome ed espressione e abilita o disabilita il bottone di salvataggio.
	 * @param expression Caratteristica da modificare.
	 * @param nameBox Testo nome variabile.
	 * @param saveButton Bottone di salvataggio.
	 * @return <code>true</code> se valido, <code>false</code> altrimenti.
	 */
	public static boolean validateItem(Textbox expression, Textbox nameBox,Button saveButton){
		// Save is enabled only when the name is non-empty, the expression is non-blank and the
		// last evaluation succeeded. Every other path disables it and returns false.
		if(nameBox != null && !StringUtils.isEmpty(nameBox.getValue())){
			if (StringUtils.isBlank(expression.getText())) {
				saveButton.setDisabled(true);
				return false;
			} else {
				if (!validCondition) {
					saveButton.setDisabled(true);
					// Repeated failures append the red-border fragment again each time.
					// String.replace below removes every copy at once.
					expression.setStyle(StringUtils.defaultString(expression.getStyle()) + " border-color:red;");	
				} else {
					expression.setStyle(StringUtils.defaultString(expression.getStyle()).replace(" border-color:red;", ""));
					saveButton.setDisabled(false);				
					return true;
				}	
			}
		}else{
			saveButton.setDisabled(true);
		}
		return false;
	}
	
	/**
	 * Aggiorna i valori mostrati nella listbox.
	 * @param variablesSummaryListbox La listbox da aggiornare.
	 */
	@SuppressWarnings("unchecked")
	private static void updateListboxValues(Listbox variablesSummaryListbox) {
		// Column order follows createItem: the id in the first cell, the value in the last.
		Object items[] = variablesSummaryListbox.getItems().toArray();
		for (Object item : items) {
			Listcell globalIdCell = (Listcell) ((Listitem)item).getFirstChild();
			Listcell dataCell = (Listcell) ((Listitem)item).getLastChild();		
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
			Data data = dataBuffer.getData(globalIdCell.getLabel());
			dataCell.setLabel(data.getValue() != null ? data.getValue().toString() : "");
		}
	}
	
	/**
	 * Crea una listitem.
	 * @param globalId Globalid.
	 * @param xvarService Xvar.
	 * @param xcfgService I servizi di configurazione.
	 * @return La listitem creata.
	 */
	public static Listitem createItem(String globalId, XvarService xvarService, XcfgService xcfgService){
		Listitem item = new Listitem();		
		String description = xvarService.getItem(globalId).getXvarElement().getDescription();
		String deviceDescription = xcfgService.getDevice(xvarService.getItem(globalId).getXvarElement().getDeviceId()).getDescription();
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		Data data = dataBuffer.getData(globalId);
		// Cells are the id without "$", "device - description", then the current value. The value
		// cell is omitted when there is no data or no value.
		item.appendChild(new Listcell(globalId));
		item.appendChild(new Listcell(deviceDescription +" - "+ description));
		if(data != null && data.getValue() != null)
			item.appendChild(new Listcell(data.getValue().toString()));
		return item;
	}
	
	/**
	 * True for any non-empty string containing "G" anywhere, so both "G_1_2" and "GAIN" pass.
	 */
	public static boolean isGlobalId(String value){
		if(!StringUtils.isEmpty(value) && value.contains("G")) return true;
		return false;
	}
	
	/**
	 * The condition is split on single spaces only, and a token must be exactly
	 * "$G_<digits>_<digits>". "$G_1_2" matches; "($G_1_2", "$G_1_2+1" and "$G_1_2_3" do not.
	 * Duplicates collapse, and an empty or null condition gives an empty set.
	 */
	public static Set<String> extractGlobalIdsFromConditionWithDollarPrefix(String condition){
		Set<String> extracted = new HashSet<>();
		if(!StringUtils.isEmpty(condition)){
			String[] splitted = condition.split(" ");
			for(String s: splitted){
				if(s.matches("\\$G_([0-9]+_)[0-9]+")){
					extracted.add(s);
				}
			}
		}
		return extracted;
	}
	
	/**
	 * "$" is stripped from the whole condition first, so "$G_1_2 > 0" yields "G_1_2", and ids
	 * written without "$" are also collected.
	 */
	public static Set<String> extractGlobalIdsFromConditionWithoutDollarPrefix(String condition){
		Set<String> extracted = new HashSet<>();
		if(!StringUtils.isEmpty(condition)){
			String tmp = condition.replace("$", "");
			String[] splitted = tmp.split(" ");
			for(String s: splitted){
				if(s.matches("G_([0-9]+_)[0-9]+")){
					extracted.add(s);
				}
			}
		}
		return extracted;
	}
	
	/**
	 * Aggiunge altri parametri restituiti dal popup.
	 * @param returnParams I parametri restituiti dal popup.
	 */
	public static void addOtherReturnParamsIntoPopupCloseNotifier(Map<String, Object> returnParams) {
		// Metodo volontariamente vuoto.
	}
}
