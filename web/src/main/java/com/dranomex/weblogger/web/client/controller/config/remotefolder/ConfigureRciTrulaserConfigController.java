/*
 * Edits a shared remote folder setting along with its domain, credentials and machine and host
 * fields in a popup window. doAfterCompose copies seven string arguments (sharedFolder, domain,
 * username, password, machineName, toMachine, toHost) into text boxes. onSave returns the current
 * box values under those same keys through the PopupCloseNotifier found in the arguments, then
 * detaches the window. The save button is enabled only while the folder box is non-empty. That
 * state is set once after compose and again on each change event of the folder box. Cancel
 * detaches the window without calling the notifier.
 */
package com.dranomex.weblogger.web.client.controller.config.remotefolder;

import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.groovy.parser.antlr4.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Button;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller per la configurazione della cartella remota RCI Trulaser.
 */
@Controller
@ZkController(name = "configureRciTrulaserConfigCtl")
public class ConfigureRciTrulaserConfigController extends DLComposer
{
	// Logger
	private static final Logger logger = LoggerFactory.getLogger(ConfigureRciTrulaserConfigController.class);


	@ZkComponent
	private Button cancelButton;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Textbox remoteFolderTextbox;

	@ZkComponent
	private Textbox domainTextbox;

	@ZkComponent
	private Textbox usernameTextbox;

	@ZkComponent
	private Textbox passwordTextbox;

	@ZkComponent
	private Textbox machineNameTextbox;

	@ZkComponent
	private Textbox toMachineTextbox;

	@ZkComponent
	private Textbox toHostTextbox;

	@ZkComponent
	private Window configureRciTrulaserConfigWindow;

	private PopupCloseNotifier popupCloseNotifier;


	/**
	 * The arguments are captured from the current ZK execution at construction time.
	 * doAfterCompose reads all its inputs from them.
	 */
	Map args = Executions.getCurrent().getArg();

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);

		// The notifier passed by the opener receives the result map in onSave.
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier"); //$NON-NLS-1$

		// A missing argument becomes an empty string. For example, no sharedFolder gives "", and
		// the save button then starts disabled.
		String remoteFolder = args.get("sharedFolder") != null ? (String)args.get("sharedFolder") : ""; //$NON-NLS-1$
		remoteFolderTextbox.setValue(remoteFolder);

		// Domain goes through toString instead of a cast, so a non-String domain argument is shown
		// as its text. The other fields are cast and throw ClassCastException on a non-String
		// value.
		String domain = args.get("domain") != null ? args.get("domain").toString() : ""; //$NON-NLS-1$
		domainTextbox.setValue(domain);

		String username = args.get("username") != null ? (String)args.get("username") : ""; //$NON-NLS-1$
		usernameTextbox.setValue(username);

		String password = args.get("password") != null ? (String)args.get("password") : ""; //$NON-NLS-1$
		passwordTextbox.setValue(password);

		String machineName = args.get("machineName") != null ? (String)args.get("machineName") : ""; //$NON-NLS-1$
		machineNameTextbox.setValue(machineName);

		String toMachine = args.get("toMachine") != null ? (String)args.get("toMachine") : ""; //$NON-NLS-1$
		toMachineTextbox.setValue(toMachine);

		String toHost = args.get("toHost") != null ? (String)args.get("toHost") : ""; //$NON-NLS-1$
		toHostTextbox.setValue(toHost);

		// This runs after all boxes are filled, so the initial enabled state reflects the loaded
		// folder value.
		saveButton.setDisabled(StringUtils.isEmpty(remoteFolderTextbox.getValue()));
	}

	@ZkEvent(id = "cancelButton", event = Events.ON_CLICK)
	public void onCancel(Event event) throws Exception
	{
		logger.debug("Annullamento richiesto");
		configureRciTrulaserConfigWindow.detach();
	}

	/**
	 * Repeats the check made after compose whenever the folder box reports a change. Clearing the
	 * folder disables save, and typing one back enables it.
	 */
	@ZkEvent(id = "remoteFolderTextbox", event = Events.ON_CHANGE)
	public void onChangeRemoteFolder(Event event) throws Exception
	{
		saveButton.setDisabled(StringUtils.isEmpty(remoteFolderTextbox.getValue()));
	}

	@ZkEvent(id = "saveButton", event = Events.ON_CLICK)
	public void onSave(Event event) throws Exception
	{

    	// The disabled button is the only guard, and it covers just the folder. Every other field
    	// is returned as it stands, even if empty.
    	Map<String, Object> returnMap = new HashMap<String, Object>();

    	returnMap.put("sharedFolder", remoteFolderTextbox.getValue()); //$NON-NLS-1$

    	returnMap.put("domain", domainTextbox.getValue()); //$NON-NLS-1$

    	returnMap.put("username", usernameTextbox.getValue()); //$NON-NLS-1$

    	returnMap.put("password", passwordTextbox.getValue()); //$NON-NLS-1$

    	returnMap.put("machineName", machineNameTextbox.getValue()); //$NON-NLS-1$

    	returnMap.put("toMachine", toMachineTextbox.getValue()); //$NON-NLS-1$

    	returnMap.put("toHost", toHostTextbox.getValue()); //$NON-NLS-1$

		// Detaching happens after the notifier returns. If onOkPressed throws, the window remains
		// open.
		popupCloseNotifier.onOkPressed(returnMap);

		configureRciTrulaserConfigWindow.detach();
	}
}
