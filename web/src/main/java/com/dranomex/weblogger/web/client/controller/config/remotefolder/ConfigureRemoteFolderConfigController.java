/*
 * Edits a shared remote folder setting with its domain, username and password in a popup window.
 * doAfterCompose loads these four values from the window's opening arguments into text boxes and
 * keeps the PopupCloseNotifier passed alongside them. onSave sends the four current values back
 * under the same keys and detaches the window. The save button is usable only while the folder box
 * holds text. That state is checked once after compose and again on each change of that box.
 * Cancel detaches without notifying the opener.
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
 * Controller per la configurazione della cartella remota condivisa.
 */
@Controller
@ZkController(name = "configureRemoteFolderConfigCtl")
public class ConfigureRemoteFolderConfigController extends DLComposer
{
	// Logger
	private static final Logger logger = LoggerFactory.getLogger(ConfigureRemoteFolderConfigController.class);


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
	private Window configureRemoteFolderConfigWindow;

	private PopupCloseNotifier popupCloseNotifier;


    /**
     * The argument map is taken from the current ZK execution when the controller is constructed.
     */
    Map args = Executions.getCurrent().getArg();

    @Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The notifier is the opener's callback, and onSave hands it the result map.
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier"); //$NON-NLS-1$

		String remoteFolder = args.get("sharedFolder") != null ? (String)args.get("sharedFolder") : ""; //$NON-NLS-1$
        remoteFolderTextbox.setValue(remoteFolder);

		// Domain is converted with toString, so any object type is accepted. The other three
		// values are cast to String.
		String domain = args.get("domain") != null ? args.get("domain").toString() : ""; //$NON-NLS-1$
        domainTextbox.setValue(domain);

		String username = args.get("username") != null ? (String)args.get("username") : ""; //$NON-NLS-1$
        usernameTextbox.setValue(username);

		String password = args.get("password") != null ? (String)args.get("password") : ""; //$NON-NLS-1$
        passwordTextbox.setValue(password);

        // Sets the starting enabled state from the value just loaded. For example, a folder given
        // as "\\\\host\\share" enables save.
        saveButton.setDisabled( StringUtils.isEmpty(remoteFolderTextbox.getValue()));
	}

	@ZkEvent(id = "cancelButton", event = Events.ON_CLICK)
	public void onCancel(Event event) throws Exception
	{
		logger.debug("Annullamento richiesto");
		configureRemoteFolderConfigWindow.detach();
	}

	/**
	 * Re-evaluates save enablement from the folder box each time it reports a change.
	 */
	@ZkEvent(id = "remoteFolderTextbox", event = Events.ON_CHANGE)
	public void onChangeRemoteFolder(Event event) throws Exception
	{
        saveButton.setDisabled( StringUtils.isEmpty(remoteFolderTextbox.getValue()));

	}

	@ZkEvent(id = "saveButton", event = Events.ON_CLICK)
	public void onSave(Event event) throws Exception
	{

    	// Only the folder is required, through the button state. Domain, username and password may
    	// be returned empty.
    	Map<String, Object> returnMap = new HashMap<String, Object>();

        returnMap.put("sharedFolder", remoteFolderTextbox.getValue()); //$NON-NLS-1$

        returnMap.put("domain", domainTextbox.getValue()); //$NON-NLS-1$

        returnMap.put("username", usernameTextbox.getValue()); //$NON-NLS-1$

        returnMap.put("password", passwordTextbox.getValue()); //$NON-NLS-1$

		// The notifier runs before detach. An exception from it stops the window from closing.
		popupCloseNotifier.onOkPressed(returnMap);
        configureRemoteFolderConfigWindow.detach();
	}
}
