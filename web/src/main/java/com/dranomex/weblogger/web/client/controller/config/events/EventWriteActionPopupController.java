/*
 * Runs a popup that defines a write action for an event: the user picks one target variable, types
 * a value expression and can insert variable references into it. On every change the expression is
 * parsed for "$G_" references, which fill a summary listbox, and it is evaluated with JEXL, with
 * the result shown and the border marking success. The state shared between handlers is
 * selectedGlobalId (the chosen target) and variables (the references in the current text). Save
 * checks the input and returns a single string "target=value=action" through the caller's
 * notifier.
 */
package com.dranomex.weblogger.web.client.controller.config.events;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.util.VariablesBunch;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.events.model.EventModel;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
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
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "eventWriteActionCtl")
public class EventWriteActionPopupController extends DLComposer {

	private static final long serialVersionUID = 1L;

	@Autowired
	private WebLoggerController wlCtl;

	@ZkComponent
	private Button openVarChooserWriteVarsButton;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Button undoButton;

	@ZkComponent
	private Button openVarChooserButton;

	@ZkComponent
	private Textbox writeValue;

	@ZkComponent
	private Label labelVarSelected;

	@ZkComponent
	private Label valueaboutcondiction;

	@ZkComponent
	private Label labelvariabledescription;

	@ZkComponent
	private Listbox variablesSummaryListboxIntoComposedCondiction;

	/**
	 * Both services come from the registry when the instance is created, before doAfterCompose
	 * runs.
	 */
	XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	/**
	 * Reference ids found in the current expression, each with its "$" prefix; checkExpression
	 * rebuilds this on every change.
	 */
	private ArrayList<String> variables;

	/**
	 * Target variable id, such as "G_3_12"; a rejected choice resets it to null.
	 */
	private String selectedGlobalId;

	private PopupCloseNotifier popupCloseNotifier;

	/**
	 * Action name from the caller; "INCREMENT" requires a numeric target, and the name is appended
	 * to the saved string.
	 */
	private String action;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// No target can have been chosen yet, so Save always starts disabled.
		saveButton.setDisabled(StringUtils.isEmpty(selectedGlobalId) || StringUtils.isEmpty(writeValue.getValue()));

		Map args = Executions.getCurrent().getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		action = (String) args.get("action");

		openVarChooserWriteVarsButton.setTooltiptext(Labels.getLabel("config.customAlarms.chooseGlobalIdsButton.tooltip"));
		openVarChooserButton.setTooltiptext(Labels.getLabel("config.customAlarms.chooseGlobalIdsButton.tooltip"));

		// The first chooser selects the write target itself.
		openVarChooserWriteVarsButton.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {

				PopupCloseNotifier popup = new PopupCloseNotifier() {

					@SuppressWarnings("unchecked")
					@Override
					public void onOkPressed(Map<String, Object> returnParams) {
						Set<String> selectedVariables = (Set<String>) returnParams.get("resultSelectedVariables");
						if (selectedVariables != null && !selectedVariables.isEmpty()) {
							// Each element replaces the previous selectedGlobalId, so only the
							// last element processed stays selected, and a rejected last element
							// leaves no target.
							for (String s : selectedVariables) {
								selectedGlobalId = s;
								Boolean ok = true;
								// The id is split on "_": for "G_3_12" the parts are "G", "3" and
								// "12", so 3 goes to getDeviceXmodKey and 12 becomes the variable
								// number. A non-numeric part throws NumberFormatException. A
								// variable that cannot be written is rejected.
								if (!WebLoggerRegistry.get(XmodService.class).getVariable(WebLoggerRegistry.get(XcfgService.class)
										.getDeviceXmodKey(Integer.parseInt(selectedGlobalId.split("_")[1])), Integer.parseInt(selectedGlobalId.split("_")[2])).isWrite()) {
									System.out.println("La variabile " + selectedGlobalId + " non e' scrivibile");
									MessageBoxUtil.showError("eventsWritePopup.variableUnwritable");

									ok = false;
									selectedGlobalId = null;
								}
								else if (action.equals("INCREMENT")) {
									GenericVariable variable = VariablesBunch.getGenericVariable(selectedGlobalId);
									if (!ReturnDataType.NUMERIC.equals(variable.getReturnDataType())) {
										ok = false;
										MessageBoxUtil.showError("eventsWritePopup.variableError");
										selectedGlobalId = null;
									}
								}

								// When the target is accepted, the button shows an ok image and
								// the variable's description, and Save is enabled only if a value
								// has already been typed.
								if (ok) {
									openVarChooserWriteVarsButton.setImage("/images/ok.png");
									saveButton.setDisabled(StringUtils.isEmpty(writeValue.getValue()));
									openVarChooserWriteVarsButton.setLabel(WebLoggerRegistry.get(XmodService.class).getVariable(WebLoggerRegistry.get(XcfgService.class)
											.getDeviceXmodKey(Integer.parseInt(selectedGlobalId.split("_")[1])), Integer.parseInt(selectedGlobalId.split("_")[2])).getDescription());

								}

							}
						}
					}

					@Override
					public void onOkPressed() {

					}

					@Override
					public void onDeletePressed() {

					}

					@Override
					public void onCancelPressed() {

					}
				};

				ModalPopupManager.openVariableSelector(new EventModel(), popup);

			}
		});

		// The second chooser does not change the target; it inserts references into the value
		// text.
		openVarChooserButton.addEventListener("onClick", new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {

				PopupCloseNotifier popup = new PopupCloseNotifier() {

					@SuppressWarnings("unchecked")
					@Override
					public void onOkPressed(Map<String, Object> returnParams) {
						Set<String> selectedVariables = (Set<String>) returnParams.get("resultSelectedVariables");
						if (selectedVariables != null && !selectedVariables.isEmpty()) {
							for (String s : selectedVariables) {
								// The client-side insertAtCursor puts, for example, " $G_3_12 " at
								// the caret, and the spaces around it let checkExpression's split
								// on spaces find it as its own token.
								Clients.evalJavaScript("insertAtCursor(document.getElementById('" + writeValue.getUuid() + "'), ' $" + s + " ');");
							}
						}
					}

					@Override
					public void onOkPressed() {

					}

					@Override
					public void onDeletePressed() {

					}

					@Override
					public void onCancelPressed() {

					}
				};

				ModalPopupManager.openVariableSelector(new EventModel(), popup);

			}
		});

	}

	@ZkEvent(id = "undoButton", event = "onClick")
	public void onUndo(com.dranomex.weblogger.schema.xvar.Event event) throws Exception {
		popupCloseNotifier.onCancelPressed();
		self.detach();
	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(com.dranomex.weblogger.schema.xvar.Event event) throws Exception {
		// Returns silently when the target or the value is missing, whatever state the button is
		// in.
		if (StringUtils.isEmpty(selectedGlobalId) || StringUtils.isEmpty(writeValue.getValue())) {
			return;
		}

		Boolean ok = true;
		GenericVariable variable = VariablesBunch.getGenericVariable(selectedGlobalId);
		// Only numeric targets need the text to evaluate without an exception; the result itself
		// is only printed, and non-numeric values are saved exactly as typed.
		if (ReturnDataType.NUMERIC.equals(variable.getReturnDataType())) {
			try {
				Object result = JEXLExpressionManager.evaluate(writeValue.getValue());
				System.out.println(result);
			} catch (Exception e) {
				ok = false;
				MessageBoxUtil.showError("eventsWritePopup.error");
			}
		}

		if (ok) {
			Map<String, Object> returnParams = new HashMap<String, Object>();
			// For example, target "G_3_12", value "5" and action "INCREMENT" give
			// "G_3_12=5=INCREMENT".
			returnParams.put("event_action", selectedGlobalId + "=" + writeValue.getValue() + "=" + action);
			popupCloseNotifier.onOkPressed(returnParams);
			self.detach();
		}
	}

	@ZkEvent(id = "writeValue", event = "onChange")
	public void onValueChanging(com.dranomex.weblogger.schema.xvar.Event event) throws Exception {

		// Save is enabled only when both a target and a non-empty value are present.
		if (!StringUtils.isEmpty(selectedGlobalId) && !StringUtils.isEmpty(writeValue.getValue())) {
			saveButton.setDisabled(false);
		}
		else {
			saveButton.setDisabled(true);
		}

	}

	@ZkEvent(id = "writeValue", event = "onChange")
	public void onExpression(InputEvent event) {
		// The variable list and listbox are rebuilt first, then the textbox's current value is
		// evaluated for the result label.
		checkExpression(event.getValue());
		Object result = evaluateExpression(writeValue.getValue());
		if (result != null) {
			valueaboutcondiction.setValue(Labels.getLabel("config.events.actualConditionResult") + " " + result.toString());

		}
		else {
			valueaboutcondiction.setValue(Labels.getLabel("config.events.actualConditionResult") + "");
		}
	}

	/**
	 * Keeps only space-separated tokens that start with "$G_" and that xvarService accepts,
	 * without duplicates, so "$G_1_2 + $G_1_2" gives a single entry. Then it redraws the listbox
	 * from the textbox's text.
	 */
	private void checkExpression(String text) {
		if (variables == null) {
			variables = new ArrayList<String>();
		}
		else {
			variables.clear();
		}

		String[] split = null;

		if (!StringUtils.isBlank(text)) {
			// Consecutive spaces give empty tokens, which fail the prefix check and are skipped.
			if (text.contains(" ")) {
				split = text.split(" ");
			}
			else {
				split = new String[1];
				split[0] = text;
			}

			for (String string : split) {
				String globalId = string.trim().replaceAll(" ", "");

				if (globalId.startsWith("$G_") && !variables.contains(globalId)) {
					try {
						// An IllegalArgumentException from getItem marks the token as an unknown
						// variable, and the token is left out.
						xvarService.getItem(globalId.replace("$", ""));
						variables.add(globalId);
					} catch (IllegalArgumentException e) {
						// nothing
					}
				}
			}
		}
		refreshLabels(writeValue.getText());

	}

	private Object evaluateExpression(String espressione) {
		// A blank expression clears the error border, disables Save and yields null.
		if (espressione.trim().length() == 0) {
			saveButton.setDisabled(true);
			writeValue.setStyle("border: 1px solid black;");
			return null;
		}
		Object result = JEXLExpressionManager.evaluate(espressione);
		// A result resets the border but never enables Save; a null result disables Save and draws
		// a red border.
		if (result != null) {
			writeValue.setStyle("border: 1px solid black;");
		}
		else {
			saveButton.setDisabled(true);
			writeValue.setStyle("border: 1px solid red;");
		}

		return result;
	}

	private void refreshLabels(String value) {
		// The listhead is saved and added back after clearing, so the column headers survive the
		// rebuild.
		Listhead listhead = variablesSummaryListboxIntoComposedCondiction.getListhead();
		variablesSummaryListboxIntoComposedCondiction.getChildren().clear();
		variablesSummaryListboxIntoComposedCondiction.appendChild(listhead);

		for (String globalId : variables) {
			// A substring test on the current text, so only references still present in the text
			// get a row.
			if (value.contains(globalId)) {

				try {
					Item item = xvarService.getItem(globalId.replace("$", ""));
					if (item != null) {
						String description = item.getXvarElement().getDescription();
						Label l = new Label(globalId + " -> " + description + "; ");
						l.setStyle("font-weight: bold;");

						variablesSummaryListboxIntoComposedCondiction.appendChild(createItem(globalId.replace("$", "")));
					}
				} catch (IllegalArgumentException e) {
					// nothing
				}
			}
		}
	}

	/**
	 * Builds a row from the id without its "$", then "device description - variable description",
	 * then the buffered current value; the third cell is left out when the buffer has no value.
	 */
	private Listitem createItem(String globalId) {
		Listitem item = new Listitem();
		String description = xvarService.getItem(globalId).getXvarElement().getDescription();
		String deviceDescription = xcfgService.getDevice(xvarService.getItem(globalId).getXvarElement().getDeviceId()).getDescription();

		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		Data data = dataBuffer.getData(globalId);

		item.appendChild(new Listcell(globalId));
		item.appendChild(new Listcell(deviceDescription + " - " + description));
		if (data != null && data.getValue() != null) {
			item.appendChild(new Listcell(data.getValue().toString()));
		}
		return item;
	}

}
