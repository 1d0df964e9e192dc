/*
 * Backs a popup window that edits the modbusIncap and modbusKeepactive flags as two checkboxes.
 * The starting values come from the arguments of the execution that opens the window. Save passes
 * the current checkbox states to the PopupCloseNotifier given in those arguments and then closes
 * the window; Cancel closes it without notifying.
 */
package com.dranomex.weblogger.web.client.controller.config.modbus;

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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configuremodbusurlCtl")
public class ConfiguremodbusurlController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ConfiguremodbusurlController.class);

	@ZkComponent
	private Button cancelButton;
	@ZkComponent
	private Button saveButton;
	@ZkComponent
	private Checkbox incapCheckbox;
	@ZkComponent
	private Checkbox keepActiveCheckbox;
	@ZkComponent
	private Window configuremodbusurlWindow;

	private PopupCloseNotifier popupCloseNotifier;

	private Boolean incap;
	private Boolean keepActive;
	
	/**
	 * Read when the controller object is built, so it holds the argument map of the execution that
	 * creates the popup; doAfterCompose reads it later.
	 */
	private Map args = Executions.getCurrent().getArg();
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		// A missing key gives false. A value that is present is cast to boolean, so it must be a
		// Boolean or the cast throws ClassCastException.
		incap = args.get("modbusIncap")!= null?(boolean)args.get("modbusIncap"):false;
		keepActive = args.get("modbusKeepactive")!= null?(boolean)args.get("modbusKeepactive"):false;
		
		incapCheckbox.setChecked(incap);
		keepActiveCheckbox.setChecked(keepActive);
		
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception {
		
		logger.debug("Annullamento richiesto");		
		// Only detaches the window; the notifier is never called, so the opener gets no result.
		configuremodbusurlWindow.detach();
	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		
		// Values are read from the checkboxes, not from the incap and keepActive fields, so the
		// user's edits are what is returned, under the same keys read in doAfterCompose.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put("modbusIncap", incapCheckbox.isChecked());
		returnMap.put("modbusKeepactive", keepActiveCheckbox.isChecked());		
		// Throws NullPointerException if the opener passed no popupCloseNotifier argument. The
		// notifier runs before detach, so the window is still attached while it runs.
		popupCloseNotifier.onOkPressed(returnMap);	
		configuremodbusurlWindow.detach();
	}

}
