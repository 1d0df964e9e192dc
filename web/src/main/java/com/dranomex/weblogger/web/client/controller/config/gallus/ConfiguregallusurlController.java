/*
 * Dialog controller that edits connection credentials, either a token or a username and password,
 * and hands them back to the window that opened it. The constructor takes the argument map given
 * when the dialog was created. doAfterCompose copies those values into the text boxes and the
 * combobox and decides which fields are visible, and the combobox onChange handler applies the
 * same visibility rule again. Save returns all four values through the PopupCloseNotifier passed
 * in the arguments and closes the window, while Cancel only closes it.
 */
package com.dranomex.weblogger.web.client.controller.config.gallus;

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
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

//----------------------------------------------------------------------------------------------
@Controller
@ZkController(name = "configuregallusurlCtl")
public class ConfiguregallusurlController extends DLComposer
{
	private static final Logger logger =
		LoggerFactory.getLogger(ConfiguregallusurlController.class);
	
	@ZkComponent private Button		cancelButton;
	@ZkComponent private Button 	saveButton;
	
	@ZkComponent private Textbox	userTextbox;
	@ZkComponent private Textbox	passTextbox;
	@ZkComponent private Textbox	tokenTextbox;
	
	@ZkComponent private Label		userLabel;
	@ZkComponent private Label		passLabel;
	@ZkComponent private Label		tokenLabel;
	
	@ZkComponent private Window configuregallusurlWindow;
	@ZkComponent private Combobox	token_or_authenticationCombobox;
	
	private PopupCloseNotifier	popupCloseNotifier;
	
	private String 	user;
	private String 	pass;
	private String 	token;
	private String	token_or_authentication;
	
	private PropertiesEncryptor crypter;

	private Map args;
	
//----------------------------------------------------------------------------------------------
	public ConfiguregallusurlController() {
		crypter = PropertiesEncryptor.getInstance();
		// This must run inside a ZK execution, because the map holds the arguments of the
		// component creation that built this dialog; doAfterCompose reads it later.
		args = Executions.getCurrent().getArg();
	}
	//----------------------------------------------------------------------------------------------
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);

		// The opener must pass a notifier under this key, because onSave calls onOkPressed on it.
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		
		// Missing arguments become empty strings, so the equals checks below never see null and
		// the text boxes start blank.
		user = 	(args.get("username") == null) 	? 	"" : (String) args.get("username");
		pass = 	(args.get("password") == null) 	? 	"" : (String) args.get("password");
		token = (args.get("token") == null) 	?  	"" : (String) args.get("token");
		token_or_authentication = (args.get("token_or_authentication") == null) ?  "" : (String) args.get("token_or_authentication");
		
		userTextbox.setValue(user);
		passTextbox.setValue(pass);
		tokenTextbox.setValue(token);
		
		token_or_authenticationCombobox.setValue(token_or_authentication);
		
		// Visibility rule, repeated in the onChange handler: "Token" shows only the token field,
		// "Authentication" shows only username and password, and any other value, including the
		// empty default, hides all three fields with their labels.
		if (token_or_authentication.equals("Token") ) {
			userTextbox.setVisible(false);
			passTextbox.setVisible(false);
			tokenTextbox.setVisible(true);
			
			userLabel.setVisible(false);
			passLabel.setVisible(false);
			tokenLabel.setVisible(true);
		}
		else if (token_or_authentication.equals("Authentication")) {
			userTextbox.setVisible(true);
			passTextbox.setVisible(true);
			tokenTextbox.setVisible(false);
			
			userLabel.setVisible(true);
			passLabel.setVisible(true);
			tokenLabel.setVisible(false);
		}
		else {
			userTextbox.setVisible(false);
			passTextbox.setVisible(false);
			tokenTextbox.setVisible(false);
			
			userLabel.setVisible(false);
			passLabel.setVisible(false);
			tokenLabel.setVisible(false);
		}
	}
	
	@ZkEvent(id = "token_or_authenticationCombobox", event = "onChange")
	public void token_or_authentication(Combobox cbx) {
		// The match on the combobox text is exact and case sensitive, so "token" falls into the
		// last branch and hides every field.
		if (cbx.getText().equals("Token") ) {
			userTextbox.setVisible(false);
			passTextbox.setVisible(false);
			tokenTextbox.setVisible(true);
			
			userLabel.setVisible(false);
			passLabel.setVisible(false);
			tokenLabel.setVisible(true);
		}
		else if (cbx.getText().equals("Authentication") ) {
			userTextbox.setVisible(true);
			passTextbox.setVisible(true);
			tokenTextbox.setVisible(false);
			
			userLabel.setVisible(true);
			passLabel.setVisible(true);
			tokenLabel.setVisible(false);
		}
		else {
			userTextbox.setVisible(false);
			passTextbox.setVisible(false);
			tokenTextbox.setVisible(false);
			
			userLabel.setVisible(false);
			passLabel.setVisible(false);
			tokenLabel.setVisible(false);
		}
	}

	
	@ZkEvent(id = "cancelButton", event = "onClick")
	public void onCancel(Event event) throws Exception
	{
		logger.debug("Annullamento richiesto");
		// Detaching closes the dialog without calling the notifier, so the opener receives nothing
		// and keeps its old values.
		configuregallusurlWindow.detach();
	}
	
	@ZkEvent(id = "saveButton", event = "onClick")
	public void onSave(Event event) throws Exception
	{
		// Hidden fields are still read, so the map always holds all four keys, the same ones
		// doAfterCompose reads, whatever mode is selected.
		Map<String, Object> returnMap = new HashMap<String, Object>();

		
		returnMap.put("username", userTextbox.getValue() );
		returnMap.put("password", passTextbox.getValue() );
		returnMap.put("token_or_authentication", token_or_authenticationCombobox.getValue());
		returnMap.put("token", tokenTextbox.getValue() );
		
		popupCloseNotifier.onOkPressed(returnMap);
		configuregallusurlWindow.detach();
	}
}
