/*
 * Backs a popup that browses an OPC UA server and offers its node tree as a password-protected zip
 * download. The user enters a URL, optional credentials and an optional namespace filter.
 * onGetConfig passes these to OpcDeviceScanner, serialises the browsed nodes to a file, zips that
 * file and sends it to the browser, closing the window when this succeeds. Checkbox handlers keep
 * the credential fields and the filter field enabled only while their checkboxes are ticked.
 */
package com.dranomex.weblogger.web.client.controller.config.opcua;

import com.dranomex.weblogger.protocol.opc.protocolcontroller.Node;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcDeviceScanner;
import com.dranomex.weblogger.util.ZipUtils;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Controller per la gestione dell'url (client) OPCUA
 * 
 */
@Controller
@ZkController(name = "opcuaurlCtl")
public class OpcuaurlController extends DLComposer
{
	private static final Logger logger = LoggerFactory.getLogger(OpcuaurlController.class);


	/**
	 * Passed as the archive password to ZipUtils.zipFiles.
	 */
	private static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";
	
	@ZkComponent
	private Button closeButton;
	
	@ZkComponent
	private Button getConfigButton;

	@ZkComponent
	private Textbox urlTextbox;
	@ZkComponent
	private Textbox userTextbox;
	@ZkComponent
	private Textbox passTextbox;
	@ZkComponent
	private Textbox filterNamespacesTextbox;
	@ZkComponent
	private Checkbox enableSecCheckbox;
	@ZkComponent
	private Checkbox encCheckbox;
	@ZkComponent
	private Checkbox filterNamespacesCheckbox;
	@ZkComponent
	private Checkbox variables_one_by_one;
	@ZkComponent
	private Window opcuaurlWindow;

	
    /**
     * Metodo lanciato al termine della creazione del controller.
     *
     * @param comp the comp
     * @throws Exception e
     */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The credential fields start disabled, whatever the checkbox's initial state, until
		// onAbilSec runs on a check event.
		userTextbox.setDisabled(true);
		passTextbox.setDisabled(true);
		encCheckbox.setDisabled(true);
		
		filterNamespacesTextbox.setDisabled(!filterNamespacesCheckbox.isChecked());
		// The listener is registered in code rather than through ZkEvent. Unticking clears the
		// filter text, so onGetConfig then reads "" and builds an empty filter list.
		filterNamespacesCheckbox.addEventListener("onCheck", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				filterNamespacesTextbox.setDisabled(!filterNamespacesCheckbox.isChecked());
				filterNamespacesTextbox.setValue(filterNamespacesCheckbox.isChecked() ? filterNamespacesTextbox.getValue() : "");
			}
		});
	}
	
    /**
     * Metodo per gestione chiusura del pop-up
     *
     * @param event the event
     * @throws Exception
     */
    @ZkEvent(id = "closeButton", event = "onClick")
    public void onClose(final Event event) throws Exception
    {
        opcuaurlWindow.detach();
    }
    
    /**
     * Metodo eseguito al click su get config.
     * Esplora il server OPCUA e scarica la configurazione in un file zip
     *
     * @param event the event
     * @throws Exception if any
     */
    @ZkEvent(id = "getConfigButton", event = "onClick")
    public void onGetConfig(final Event event) throws Exception
    {
    	String url = urlTextbox.getValue();
    	// Empty user or password fields become null for the scanner.
    	String user = !StringUtils.isEmpty(userTextbox.getValue()) ? userTextbox.getValue() : null;
    	String pass = !StringUtils.isEmpty(passTextbox.getValue()) ? passTextbox.getValue() : null;
    	boolean ecrypted = encCheckbox.isChecked();
    	
    	try
    	{
    		// An empty URL does nothing at all: no scan runs and no message is shown.
    		if(!StringUtils.isEmpty(url))
        	{
    			// namespace separati da virgola; i valori non numerici vengono scartati
    			String filters = filterNamespacesTextbox.getValue();
        		List<Integer> filtersList = new ArrayList<Integer>();
        		if(!StringUtils.isEmpty(filters))
        		{
        			// split drops trailing empty strings; an empty token between two commas fails
        			// parseInt and is skipped.
        			List<String> list = Arrays.asList(filters.split(","));
        			if(list != null && !list.isEmpty())
        			{
        				// Example: "0,2,x" yields [0, 2] and logs one error for x; " 3" with a
        				// leading space also fails parseInt and is dropped.
        				for(String s : list)
        				{
        					try
        					{
        						filtersList.add(Integer.parseInt(s));
        					}
        					catch(Exception e)
        					{
        						logger.error("errore nei namespace");
        					}
        				}
        			}
        		}
    			OpcDeviceScanner scanner = new OpcDeviceScanner(url, user, pass, ecrypted);
    			logger.error("superato il device scanner");
    			// The second argument comes from the one-by-one checkbox, and an empty filter list
    			// is passed unchanged.
    			List<Node> list = scanner.browseFromRoot(filtersList, variables_one_by_one.isChecked());
    	        logger.error("lista di "+list.size());
    			// A null result is reported through the else branch instead of being thrown.
    			File dump = scanner.getSerializedFile(list);
    			if(dump != null)
    			{
    				// The single dump file is packed into opcuaConfig.zip.
    				File zipFile = ZipUtils.zipFiles(new ArrayList<File>(Arrays.asList(dump)), "opcuaConfig.zip", ZIP_PASSWORD);
    				
    				// A null content type leaves the choice of type to ZK.
    				Filedownload.save(zipFile, null);
    				
    				MessageBoxUtil.showInfo("opcua.downloadSuccess");
    				// The window closes only after a successful download; after an error it stays
    				// open so the user can retry.
    				opcuaurlWindow.detach();
    			}
    			else
    			{
    				MessageBoxUtil.showError("opcua.cantDownloadConfig");
    			}
        	}
    	}
    	catch(Exception e)
    	{
    		// Any failure in scanning, serialising, zipping or downloading is logged with its
    		// message only and shown with the same error key as a null dump.
    		logger.error("Impossibile creare lo zip file per la configurazione opcua: "+e.getMessage());
    		MessageBoxUtil.showError("opcua.cantDownloadConfig");
    	}
    }
    
    /**
     * Metodo per la gestione del click sulla checkbox enable sec
     *
     * @param event the event
     * @throws Exception if any
     */
    @ZkEvent(id = "enableSecCheckbox", event = "onCheck")
    public void onAbilSec(final Event event) throws Exception
    {
    	// Same rule as in doAfterCompose of the edit popup: ticked enables all three credential
    	// controls, unticked disables them but keeps their values.
    	userTextbox.setDisabled(!enableSecCheckbox.isChecked());
    	passTextbox.setDisabled(!enableSecCheckbox.isChecked());
    	encCheckbox.setDisabled(!enableSecCheckbox.isChecked());
    }
}
