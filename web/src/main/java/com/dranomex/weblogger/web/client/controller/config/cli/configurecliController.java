/*
 * Backs a popup for editing a single machine name. doAfterCompose reads the opener's arguments and
 * fills the textbox. Save returns the text under the key machineName through the
 * PopupCloseNotifier and closes the window, while Cancel only closes it.
 */
package com.dranomex.weblogger.web.client.controller.config.cli;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configurecliController")
public class configurecliController extends DLComposer {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(configurecliController.class);

	@ZkComponent
	private Button cancelButton;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Textbox machinenameTextbox;

	@ZkComponent
	private Window configureurlWindow;

	private PopupCloseNotifier popupCloseNotifier;

	public configurecliController() {
		super();
	}

	// initialise the controller
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The notifier and the starting machine name both come from the arguments of the execution
		// that created this popup. They are read here once, when the components are wired.
		Map<?, ?> args = Executions.getCurrent().getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");

		// No default is applied, so a missing machineName argument reaches setValue as null.
		String machineName = (String) args.get("machineName");
		machinenameTextbox.setValue(machineName);
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event e) throws Exception {
		logger.debug("Annullamento richiesto");
	
			// Closes the popup without calling popupCloseNotifier, so the opener receives nothing.
			configureurlWindow.detach();
		

	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event e) throws Exception {

		Map<String,Object> returnMap = new HashMap<String, Object>();
		// The key is the same argument name that doAfterCompose reads.
		returnMap.put("machineName", machinenameTextbox.getValue());
		popupCloseNotifier.onOkPressed(returnMap);
		configureurlWindow.detach();
	}

}
