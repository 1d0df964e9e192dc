/*
 * Controller for a ZK popup that edits a username, password and machine name. doAfterCompose
 * copies those popup arguments into three textboxes, defaulting absent ones to empty strings.
 * onSave returns the textbox values under the same keys through the caller's PopupCloseNotifier,
 * then detaches the window. Cancel detaches without notifying.
 */
package com.dranomex.weblogger.web.client.controller.config.mecmatica;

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
@ZkController(name = "configuremecmaticaurlCtl")
public class ConfiguremecmaticaurlController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(ConfiguremecmaticaurlController.class);

    @ZkComponent
    private Button cancelButton;
    @ZkComponent
    private Button saveButton;
    @ZkComponent
    private Textbox userTextbox;
    @ZkComponent
    private Textbox passTextbox;
    @ZkComponent
    private Textbox destIpTextbox;
    @ZkComponent
    private Window configuremecmaticaurlWindow;
    private PopupCloseNotifier popupCloseNotifier;
    private String user;
    private String pass;
    private String machineName;

    /**
     * Read when the controller is constructed, so it must be built during a ZK execution that
     * carries these arguments.
     */
    private Map args = Executions.getCurrent().getArg();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        this.popupCloseNotifier = (PopupCloseNotifier) this.args.get("popupCloseNotifier");

        this.user = (String) (this.args.get("username") != null ? this.args.get("username") : "");
        this.pass = (String) (this.args.get("password") != null ? this.args.get("password") : "");
        this.machineName = (String) (this.args.get("machineName") != null ? this.args.get("machineName") : "");

        this.userTextbox.setValue(this.user);
        this.passTextbox.setValue(this.pass);
        // The machineName argument fills the textbox named destIpTextbox, and onSave writes it
        // back under machineName.
        this.destIpTextbox.setValue(this.machineName);
    }

    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        this.configuremecmaticaurlWindow.detach();
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
        Map<String, Object> returnMap = new HashMap<>();
        // Values come from the textboxes, not from the user and pass fields, which only hold what
        // was initially loaded.
        returnMap.put("username", this.userTextbox.getValue());
        returnMap.put("password", this.passTextbox.getValue());
        returnMap.put("machineName", this.destIpTextbox.getValue());
        // With no popupCloseNotifier argument this throws NullPointerException, and the window is
        // not detached.
        this.popupCloseNotifier.onOkPressed(returnMap);
        this.configuremecmaticaurlWindow.detach();
    }

}
