/*
 * Backs a popup window that edits OPC UA client settings: the endpoint URL, optional credentials
 * with an encryption flag, and a Milo read flag. doAfterCompose loads these from the execution
 * arguments, decrypting the stored password, and ticks the security checkbox only when a user name
 * is present. That checkbox enables or disables the credential fields, both on load and on each
 * onCheck event. onSave builds a result map for the opener's PopupCloseNotifier, blanking the
 * credentials when security is off, and then closes the window.
 */
package com.dranomex.weblogger.web.client.controller.config.opcua;

import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller per la gestione dell'url (client) OPCUA
 * 
 */
@Controller
@ZkController(name = "configureopcuaurlCtl")
public class ConfigureopcuaurlController extends DLComposer
{
	private static final long serialVersionUID = 2549224934892196543L;
	
	private final static Logger logger = LoggerFactory.getLogger(ConfigureopcuaurlController.class);
	
	/**
	 * Used only to decrypt the incoming password before it is shown.
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	@ZkComponent
	private Button cancelButton; 
	@ZkComponent
	private Button saveButton;
	
	@ZkComponent
	private Textbox urlTextbox;
	@ZkComponent
	private Textbox userTextbox;
	@ZkComponent
	private Textbox passTextbox;
	@ZkComponent
	private Checkbox enableSecCheckbox;
	@ZkComponent
	private Checkbox encCheckbox;
	@ZkComponent
	private Checkbox miloCheckbox;
	
	@ZkComponent
	private Window configureopcuaurlWindow;
	
	private PopupCloseNotifier popupCloseNotifier;
	
	private String url;
	private String user;
	private String pass;
	private boolean encrypted;	
	private boolean useMiloRead;
	
    /**
     * Metodo lanciato al termine della creazione del controller.
     *
     * @param comp the comp
     * @throws Exception e
     */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Arguments passed by whoever created this window; they are read once, here.
		Map<?, ?> args = Executions.getCurrent().getArg();
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		
		url = args.get("genericUrl") != null ? (String) args.get("genericUrl") : "";
		user = args.get("username") != null ? (String) args.get("username") : "";
		pass = args.get("password") != null ? (String) args.get("password") : "";
		pass = args.get("password") != null ? (String) args.get("password") : "";
		pass = !StringUtils.isEmpty(pass) ? crypter.decrypt(pass) : "";
		// A missing flag defaults to false; a present value must be a Boolean, or the cast fails.
		encrypted = args.get("encrypt") != null ? (Boolean)args.get("encrypt") : false;
		useMiloRead = args.get("useMiloRead") != null? (Boolean)args.get("useMiloRead") : false;
		
		urlTextbox.setValue(url);
		userTextbox.setValue(user);
		passTextbox.setValue(pass);
		encCheckbox.setChecked(encrypted);
		miloCheckbox.setChecked(useMiloRead);
		// Security counts as enabled only when a user name was supplied. For example, username ""
		// with a non-empty password leaves the box unchecked and the credential fields disabled.
		enableSecCheckbox.setChecked(!StringUtils.isEmpty(user));
		
		// This is the same enabling rule as onAbilSec, applied here because the initial checked
		// state is set in code rather than by a click.
		userTextbox.setDisabled(!enableSecCheckbox.isChecked());
		passTextbox.setDisabled(!enableSecCheckbox.isChecked());
		encCheckbox.setDisabled(!enableSecCheckbox.isChecked());
	}
	
    /**
     * Metodo eseguito al click sul bottone cancel
     *
     * @param event the event
     * @throws Exception
     */
    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(final Event event) throws Exception
    {
        logger.debug("Annullamento richiesto");
        configureopcuaurlWindow.detach();
    }
    
    /**
     * Metodo eseguito al click su OK.
     * Restituisce i dati di configurazione OPCUA
     *
     * @param event the event
     * @throws Exception if any
     */
    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(final Event event) throws Exception
    {
    	Map<String, Object> returnMap = new HashMap<String, Object>();
    	returnMap.put("genericUrl", urlTextbox.getValue());
    	// With security off, the credentials are discarded: username and password become "" and
    	// encrypt becomes false, whatever the disabled fields still hold.
    	returnMap.put("username", enableSecCheckbox.isChecked() ? userTextbox.getValue() : "");
    	returnMap.put("password", enableSecCheckbox.isChecked() ? passTextbox.getValue() : "");
    	returnMap.put("encrypt", enableSecCheckbox.isChecked() ? encCheckbox .isChecked() : false);
    	// Saved independently of the security checkbox.
    	returnMap.put("useMiloRead", miloCheckbox.isChecked());
    	
    	popupCloseNotifier.onOkPressed(returnMap);
        configureopcuaurlWindow.detach();
    }
    
    /**
     * Metodo per la gestione del click sulla checkbox enable sec
     *
     * @param event the event
     * @throws Exception
     */
    @ZkEvent(id = "enableSecCheckbox", event = "onCheck")
    public void onAbilSec(final Event event) throws Exception
    {
    	// Disabled fields keep their contents; it is onSave that drops them when security is
    	// unticked.
    	userTextbox.setDisabled(!enableSecCheckbox.isChecked());
		passTextbox.setDisabled(!enableSecCheckbox.isChecked());
		encCheckbox.setDisabled(!enableSecCheckbox.isChecked());
    }
}
