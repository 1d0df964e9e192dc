/*
 * Backs a popup window that edits a single URL string. The caller opens it with an argument map
 * holding a PopupCloseNotifier and the current "genericUrl". doAfterCompose copies that value into
 * the text box. Save hands the edited text back through the notifier under the same key and closes
 * the window, while Cancel only closes it.
 */
package com.dranomex.weblogger.web.client.controller.config.daqnavi;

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

/**
 * Controller of the popup that edits the DAQNavi URL.
 */
@Controller
@ZkController(name = "configuredaqnaviurlCtl")
public class ConfiguredaqnaviurlController extends DLComposer {

    private static final Logger logger = LoggerFactory.getLogger(ConfiguredaqnaviurlController.class);

    @ZkComponent
    private Button cancelButton;
    @ZkComponent
    private Button saveButton;
    @ZkComponent
    private Textbox descTextbox;
    @ZkComponent
    private Window configuredaqnaviurlWindow;
    
    private PopupCloseNotifier popupCloseNotifier;
    private String desc;
    
    /**
     * Read when the controller object is created, so it has to be constructed inside the ZK
     * execution that carries the popup's arguments.
     */
    Map args = Executions.getCurrent().getArg();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        // A missing URL becomes an empty string, so the text box is never set from null.
        desc = args.get("genericUrl") != null ? (String) args.get("genericUrl") : "";
        descTextbox.setValue(desc);
    }

    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        configuredaqnaviurlWindow.detach();
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
        Map<String,Object> returnMap = new HashMap<String, Object>();
        returnMap.put("genericUrl", descTextbox.getValue());
        // The notifier is called before detach; if the popup was opened without a notifier, this
        // call fails and the window stays open.
        popupCloseNotifier.onOkPressed(returnMap);
        configuredaqnaviurlWindow.detach();
    }
}
