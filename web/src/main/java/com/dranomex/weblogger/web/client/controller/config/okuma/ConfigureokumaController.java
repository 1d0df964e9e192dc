/*
 * Drives a modal window for picking a CNC protocol version. The opener passes the current value
 * and a PopupCloseNotifier as execution arguments, and doAfterCompose preselects the combobox.
 * Save hands the chosen text back through the notifier and then closes the window. Cancel only
 * detaches the window and never notifies the opener.
 */
package com.dranomex.weblogger.web.client.controller.config.okuma;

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
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configurelorawanCtl")

public class ConfigureokumaController extends DLComposer{
	
	
	private static final Logger logger = LoggerFactory.getLogger(ConfigureokumaController.class);
	
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
    @ZkComponent
    private Button             cancelButton;
    @ZkComponent
    private Button             saveButton;
    @ZkComponent
    private Combobox           CNCTypeCombobox;
    @ZkComponent
    private Window             configureokumaWindow;
    
    private PopupCloseNotifier popupCloseNotifier;

    private String protocolVersion;

    
    /**
     * Read when the controller is constructed, so a current ZK execution must exist at that
     * moment; the map carries the opener's arguments.
     */
    Map args = Executions.getCurrent().getArg();
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);      
        popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        // A missing "protocolVersion" argument becomes an empty string, which leaves the combobox
        // at its default.
        protocolVersion = args.get("protocolVersion") != null ? (String) args.get("protocolVersion") : "";
        
        
        if (StringUtils.isNotEmpty(protocolVersion))
			CNCTypeCombobox.setValue(protocolVersion);
    }

    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        configureokumaWindow.detach();
    }
    
    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
    	
        Map<String, Object> returnMap = new HashMap<String, Object>();
        // The result uses the same "protocolVersion" key the opener supplied and holds whatever
        // text the combobox shows, possibly empty.
        returnMap.put("protocolVersion", CNCTypeCombobox.getValue());
        // The opener must have passed "popupCloseNotifier"; without it this call throws
        // NullPointerException and the window stays open.
        popupCloseNotifier.onOkPressed(returnMap); 
        configureokumaWindow.detach();
    }

    
}
