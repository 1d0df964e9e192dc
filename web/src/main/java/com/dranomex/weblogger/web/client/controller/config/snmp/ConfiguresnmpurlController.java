/*
 * Backs a modal popup for SNMP credentials and protocol choices: user, password, encryption
 * password, protocol version, transport, hash protocol and encryption protocol. The argument map
 * is captured when the controller is constructed. doAfterCompose turns each missing value into an
 * empty string and fills three textboxes and four comboboxes. onSave returns the same seven keys
 * through the caller's PopupCloseNotifier and then closes the window, while cancel closes it
 * without notifying.
 */
package com.dranomex.weblogger.web.client.controller.config.snmp;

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
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configuresnmpurlCtl")
public class ConfiguresnmpurlController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ConfiguresnmpurlController.class);

	@ZkComponent
	private Button cancelButton;
	@ZkComponent
	private Button saveButton;
	@ZkComponent
	private Textbox userTextbox;
	@ZkComponent
	private Textbox passTextbox;
	@ZkComponent
	private Textbox encrypassTextbox;
	@ZkComponent
	private Window configuresnmpurlWindow;
	@ZkComponent
	private Combobox versioneCombobox;
	@ZkComponent
	private Combobox protocolCombobox;
	@ZkComponent
	private Combobox authprotocolCombobox;
	@ZkComponent
	private Combobox privprotocolCombobox;

	private PopupCloseNotifier popupCloseNotifier;
	
	/**
	 * Working copies of the seven incoming values, each non-null once doAfterCompose has run; they
	 * are used only to fill the widgets.
	 */
	private String user, pass, encrypass, versione, transport, authprotocol, privprotocol;
	/**
	 * Read during field initialisation, so this controller must be created while the execution
	 * that opened the popup is still current.
	 */
	@SuppressWarnings("rawtypes")
	private Map args = Executions.getCurrent().getArg();

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		// A missing key becomes "" so every setValue and setText below receives a string rather
		// than null.
		user = (args.get("username") != null)? (String) args.get("username"):"";
		pass = (args.get("password") != null)? (String) args.get("password"):"";
		encrypass = (args.get("encryptionPassword") != null)? (String) args.get("encryptionPassword"):"";
		versione = (args.get("protocolVersion") != null)? (String) args.get("protocolVersion"):"";
		transport = (args.get("transport") != null)? (String) args.get("transport"):"";
		authprotocol = (args.get("hashProtocol") != null)? (String) args.get("hashProtocol"):"";
		privprotocol = (args.get("encryptionProtocol") != null)? (String) args.get("encryptionProtocol"):"";
		
		userTextbox.setValue(user);
		passTextbox.setValue(pass);
		encrypassTextbox.setValue(encrypass);
		// Comboboxes are filled with setText and read back with getText in onSave, so the text the
		// user sees is exactly what is returned.
		versioneCombobox.setText(versione);
		protocolCombobox.setText(transport);
		authprotocolCombobox.setText(authprotocol);
		privprotocolCombobox.setText(privprotocol);
		
	}

	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception {

		logger.debug("Annullamento richiesto");
		// Closing without calling the notifier leaves the caller's settings as they were.
		configuresnmpurlWindow.detach();

	}

	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception {
		// Written under the same seven keys read in doAfterCompose, so the caller reads each value
		// back under the name it supplied.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put("username", userTextbox.getValue());
		returnMap.put("password", passTextbox.getValue());
		returnMap.put("encryptionPassword", encrypassTextbox.getValue());
		returnMap.put("protocolVersion", versioneCombobox.getText());
		returnMap.put("transport", protocolCombobox.getText());
		returnMap.put("hashProtocol", authprotocolCombobox.getText());
		returnMap.put("encryptionProtocol", privprotocolCombobox.getText());

		popupCloseNotifier.onOkPressed(returnMap);
		configuresnmpurlWindow.detach();

	}

}
