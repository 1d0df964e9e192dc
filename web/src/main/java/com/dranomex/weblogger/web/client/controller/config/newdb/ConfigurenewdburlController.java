/*
 * A popup that edits database connection settings: JDBC URL, user, password, protocol version and
 * a remember-last-raw-read flag. The opener's arguments are captured when the controller is
 * constructed. doAfterCompose then fills the form, using defaults for missing keys. Save sends the
 * widget values back through the notifier before detaching the window, and cancel only detaches
 * it.
 */
package com.dranomex.weblogger.web.client.controller.config.newdb;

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
@ZkController(name = "configurenewdburlCtl")
public class ConfigurenewdburlController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurenewdburlController.class);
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
    private Window configurenewdburlWindow;
    private PopupCloseNotifier popupCloseNotifier;
    private String url;
    private String user;
    private String pass;
    private String protocol;
    private Boolean encrypted;
    private Boolean rememberLastRaw;
    /**
     * This initializer runs at construction time, before doAfterCompose, so
     * Executions.getCurrent() must already be the execution that opens the popup.
     */
    Map args = Executions.getCurrent().getArg();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        // The URL is read from "path". onSave writes it back to "path" as well, so a reopened
        // dialog shows the saved value.
        url = args.get("path") != null ? (String) args.get("path") : "";
        user = args.get("username") != null ? (String) args.get("username") : "";
        pass = args.get("password") != null ? (String) args.get("password") : "";
        // The unchecked casts require the opener to pass these values as Boolean; another type
        // throws ClassCastException.
        encrypted = args.get("encrypt") != null ? (Boolean) args.get("encrypt") : false;
        protocol = args.get("protocolVersion") != null ? (String) (args.get("protocolVersion")) : "";
        // A missing flag defaults to true, so a new configuration opens with the checkbox ticked.
        // An explicit false is kept because only null triggers the default.
        rememberLastRaw = args.get("REMEMBERLASTRAWREAD") != null ? (Boolean) (args.get("REMEMBERLASTRAWREAD")) : true;

        jdbcTextbox.setValue(url);
        userTextbox.setValue(user);
        passTextbox.setValue(pass);
        // Setting the combobox by text shows the stored protocol even when it matches none of the
        // list items.
        protocolCombobox.setValue(protocol);
        rememberLastRawCheckbox.setChecked(rememberLastRaw);
    }

    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        configurenewdburlWindow.detach();
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {

        Map<String, Object> returnMap = new HashMap<>();
        // The same JDBC text is returned under both "genericUrl" and "path", so the caller can use
        // either key.
        returnMap.put("genericUrl", jdbcTextbox.getValue());
        returnMap.put("username",userTextbox.getValue());
        returnMap.put("password",passTextbox.getValue());
        returnMap.put("protocolVersion",protocolCombobox.getValue());
        returnMap.put("path",jdbcTextbox.getValue());
        // Stored as a Boolean through autoboxing, which matches the Boolean cast that
        // doAfterCompose applies when the dialog is reopened.
        returnMap.put("REMEMBERLASTRAWREAD",rememberLastRawCheckbox.isChecked());
        popupCloseNotifier.onOkPressed(returnMap);

        configurenewdburlWindow.detach();
    }

}
