/*
 * Runs a popup that edits connection settings passed in by the page that opened it. The argument
 * map is captured from the current execution when the controller is created. On composition, its
 * values pre-fill the textboxes, the protocol combobox and the checkbox. Save packs the widget
 * values into a map, hands it to the caller's PopupCloseNotifier, and closes the window. Cancel
 * closes the window without notifying the caller.
 */
package com.dranomex.weblogger.web.client.controller.config.lasit;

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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "configurelasiturlCtl")
public class ConfigurelasiturlController extends DLComposer {
    
    private static final Logger logger = LoggerFactory.getLogger(ConfigurelasiturlController.class);
    
    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
    
    @ZkComponent
    private Button cancelButton;
    @ZkComponent
    private Button saveButton;
    
    @ZkComponent
    private Textbox jdbcTextbox;
    
    @ZkComponent
    private Textbox userTextbox;
    
    @ZkComponent
    private Textbox passTextbox;

    @ZkComponent
    private Checkbox rememberLastRawCheckbox;
    
    @ZkComponent
    private Combobox protocolCombobox;
    
    @ZkComponent
    private Window configurelasiturlWindow;
    
    private PopupCloseNotifier popupCloseNotifier;
    
    private String url;
    private String user;
    private String pass;
    private String protocol;
    @SuppressWarnings("unused")
    private Boolean encrypted;
    private Boolean rememberLastRaw;
    
    /**
     * Read at instance creation, so the controller must be built inside an execution whose
     * arguments carry the caller's values.
     */
    Map args = Executions.getCurrent().getArg();
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        // The opener must supply this entry; otherwise onSave fails with a NullPointerException
        // when it calls onOkPressed.
        popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        
        // Missing string entries become empty strings. The "encrypt" and "REMEMBERLASTRAWREAD"
        // entries must be Boolean, because the primitive casts throw ClassCastException otherwise.
        url = args.get("path") != null ? (String) args.get("path") : "";
        user = args.get("username") != null ? (String) args.get("username") : "";
        pass = args.get("password") != null ? (String) args.get("password") : "";
        encrypted = args.get("encrypt") != null ? (boolean) args.get("encrypt") : false;
        protocol = args.get("protocolVersion") != null ? (String) args.get("protocolVersion") : "";
        // Defaults to true, so the checkbox starts ticked when the caller passes nothing.
        rememberLastRaw = args.get("REMEMBERLASTRAWREAD") != null ? (boolean) args.get("REMEMBERLASTRAWREAD") : true;
        jdbcTextbox.setValue(url);
        userTextbox.setValue(user);
        passTextbox.setValue(pass);
        protocolCombobox.setValue(protocol);
        rememberLastRawCheckbox.setChecked(rememberLastRaw);
       
    }
    
    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        // Only detaches the window, so the caller receives no map and keeps its previous values.
        configurelasiturlWindow.detach();
    }
    
    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
                        
        Map<String, Object> returnMap = new HashMap<String, Object>();
        // The same textbox value is returned under both "genericUrl" and "path"; "path" matches
        // the key read when the popup opens.
        returnMap.put("genericUrl", jdbcTextbox.getValue());
        returnMap.put("username", userTextbox.getValue());
        returnMap.put("password", passTextbox.getValue());
        returnMap.put("protocolVersion", protocolCombobox.getValue());
        returnMap.put("path", jdbcTextbox.getValue());
        returnMap.put("REMEMBERLASTRAWREAD", rememberLastRawCheckbox.isChecked());
       
        // The notifier is called before detach, while the window's widgets are still attached.
        popupCloseNotifier.onOkPressed(returnMap);
        configurelasiturlWindow.detach();
    }
}
