/*
 * Backs a popup window that edits OPC DA connection settings. Values arrive as execution arguments
 * and are copied into the textboxes in doAfterCompose, with the stored password decrypted first.
 * onSave reads the textboxes back into a map, hands it to the PopupCloseNotifier supplied by the
 * opener and closes the window, while onCancel closes it without notifying anyone.
 */
package com.dranomex.weblogger.web.client.controller.config.opcda;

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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller per la gestione dell'url (client) OPCDA
 * 
 */
@Controller
@ZkController(name = "configureopcdaurlCtl")
public class ConfigureopcdaurlController extends DLComposer
{
	private static final Logger logger = LoggerFactory.getLogger(ConfigureopcdaurlController.class);
	
	/**
	 * Used only to decrypt the incoming password; onSave returns the password as it appears in the
	 * textbox, without passing it through this encryptor.
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	@ZkComponent
	private Button cancelButton; 
	@ZkComponent
	private Button saveButton;
	
	@ZkComponent
	private Textbox progIdTextbox;
	@ZkComponent
	private Textbox clsIdTextbox;
	@ZkComponent
	private Textbox userTextbox;
	@ZkComponent
	private Textbox passTextbox;
	@ZkComponent
	private Textbox domainTextbox;
	
	@ZkComponent
	private Window configureopcdaurlWindow;
	
	private PopupCloseNotifier popupCloseNotifier;
	
	private String user;
	private String pass;
	
	private String progId;
	private String clsId;
	private String domain;
	
	/**
	 * Evaluated at field initialisation, so it captures the arguments of the execution that
	 * creates this controller; doAfterCompose reads every value it needs from this map.
	 */
	private Map args = Executions.getCurrent().getArg();
	
    /**
     * Metodo lanciato al termine della creazione del controller.
     *
     * @param comp the comp
     * @throws Exception e
     */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Callback supplied by the opener; onSave dereferences it, so opening the window without
		// this argument leaves it null.
		popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
		
		// Each missing key becomes an empty string, so the textboxes never receive null; a present
		// value that is not a String fails the cast with ClassCastException.
		progId = args.get("progid") != null ? (String) args.get("progid") : "";
		clsId = args.get("clsid") != null ? (String) args.get("clsid") : "";
		user = args.get("username") != null ? (String) args.get("username") : "";
		pass = args.get("password") != null ? (String) args.get("password") : "";
		domain = args.get("domain") != null ? (String) args.get("domain") : "";
		// Decryption runs only on a non-empty value: a missing password stays "" and decrypt is
		// never called.
		pass = !StringUtils.isEmpty(pass) ? crypter.decrypt(pass) : "";
		
		progIdTextbox.setValue(progId);
		clsIdTextbox.setValue(clsId);
		userTextbox.setValue(user);
		passTextbox.setValue(pass);
		domainTextbox.setValue(domain);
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
        configureopcdaurlWindow.detach();
    }
    
    /**
     * Metodo eseguito al click su OK.
     * Restituisce i dati di configurazione OPCDA
     *
     * @param event the event
     * @throws Exception if any
     */
    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(final Event event) throws Exception
    {
    	// The keys match the ones read in doAfterCompose, so the opener receives the same names it
    	// passed in.
    	Map<String, Object> returnMap = new HashMap<String, Object>();
    	returnMap.put("progid", progIdTextbox.getValue());
		returnMap.put("clsid", clsIdTextbox.getValue());
		returnMap.put("username", userTextbox.getValue());
		returnMap.put("password", passTextbox.getValue());
		returnMap.put("domain", domainTextbox.getValue());
		// The notifier is called before detach, so it runs while the window is still attached.
		popupCloseNotifier.onOkPressed(returnMap);
        configureopcdaurlWindow.detach();
    }
}
