/*
 * Backs a popup for editing a username and password. doAfterCompose reads the opener's arguments
 * and fills two textboxes. Save sends the edited values back through the PopupCloseNotifier and
 * closes the window, while Cancel closes it without notifying anyone.
 */
package com.dranomex.weblogger.web.client.controller.config.ceia;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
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
@ZkController(name = "configureceiaCtl")
public class ConfigureceiaController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ConfigureceiaController.class);
	
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	@ZkComponent
	private Button cancelButton;

	@ZkComponent
	private Button saveButton;

	@ZkComponent
	private Textbox userTextbox;
	
	@ZkComponent
	private Textbox passTextbox;
	
	@ZkComponent
	private Window configureceiaWindow;
	
	private PopupCloseNotifier popupCloseNotifier;
	
	private String user;
	
	private String pass;
	
	/**
	 * Arguments passed by the code that opened the popup, read from the current ZK execution when
	 * the controller is constructed. doAfterCompose takes the notifier and the starting
	 * credentials from this map.
	 */
	private Map args = Executions.getCurrent().getArg();


	public ConfigureceiaController() {
		super();
	}

	// initialise the controller
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");

		// A missing username or password argument becomes an empty string, so the textboxes start
		// blank instead of being given null.
		user = args.get("username") != null ? (String) args.get("username") : "";
		pass = args.get("password") != null ? (String) args.get("password") : "";
		userTextbox.setValue(user);
		passTextbox.setValue(pass);
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event e) throws Exception {
		logger.debug("Annullamento richiesto");
	
			// Detaching closes the popup without calling popupCloseNotifier, so the opener gets no
			// values back.
			configureceiaWindow.detach();
		

	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event e) throws Exception {

		// These keys are the same argument names that doAfterCompose reads.
		Map<String,Object> returnMap = new HashMap<String, Object>();
		returnMap.put("username", userTextbox.getValue());
		returnMap.put("password", passTextbox.getValue());
		// The notifier is called before the window is detached, so it receives the values while
		// the popup still exists.
		popupCloseNotifier.onOkPressed(returnMap);
		configureceiaWindow.detach();
	}

}
