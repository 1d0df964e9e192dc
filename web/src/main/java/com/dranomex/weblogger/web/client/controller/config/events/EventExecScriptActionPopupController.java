/*
 * Runs a popup that asks for a script path for an event action. The caller's notifier and an
 * "action" string are taken from the window creation arguments. Save returns a map with
 * "event_action", which holds the action unchanged, and "Path", which holds the textbox text, then
 * closes the popup. Undo reports a cancel and closes the popup.
 */
package com.dranomex.weblogger.web.client.controller.config.events;

import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "eventWriteActionCtl")
public class EventExecScriptActionPopupController extends DLComposer {

	private static final long serialVersionUID = 1L;

	@Autowired
	private WebLoggerController wlCtl;

	@ZkComponent
	private Textbox pathScriptTextbox;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Button undoButton;

	private PopupCloseNotifier popupCloseNotifier;

	private String action;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		Map args = Executions.getCurrent().getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		// Kept as given and only echoed back under "event_action" on save.
		action = (String) args.get("action");
	}

	@ZkEvent(id = "undoButton", event = "onClick")
	public void onUndo(Event event) throws Exception {
		popupCloseNotifier.onCancelPressed();
		// self is the composed root component, so detaching it closes the whole popup.
		self.detach();
	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		Map<String, Object> returnParams = new HashMap<String, Object>();
		returnParams.put("event_action", action);
		// The raw text goes back unchecked, and it may be empty.
		returnParams.put("Path", pathScriptTextbox.getText());
		popupCloseNotifier.onOkPressed(returnParams);
		self.detach();
	}
}
