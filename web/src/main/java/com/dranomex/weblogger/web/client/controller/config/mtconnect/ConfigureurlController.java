/*
 * A popup that edits one URL. When the window is composed, the controller reads the execution
 * arguments from the opener, keeps the "popupCloseNotifier" argument, and pre-fills the textbox
 * with the "genericUrl" argument after passing it through UrlUtils.addHttpOrHttpsToUrl. Save sends
 * the textbox value back under the same "genericUrl" key and then closes the window. Cancel only
 * closes it and never calls the notifier.
 */
package com.dranomex.weblogger.web.client.controller.config.mtconnect;

import com.dranomex.weblogger.util.UrlUtils;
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
@ZkController(name = "configureurlCtl")
public class ConfigureurlController extends DLComposer {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ConfigureurlController.class);

    @ZkComponent
    private Button cancelButton;

    @ZkComponent
    private Button saveButton;

    @ZkComponent
    private Textbox urlTextbox;

    @ZkComponent
    private Window configureurlWindow;

    /**
     * Set only from the opener's "popupCloseNotifier" argument. onSave calls it without a null
     * check, so an opener that omits this argument gets a NullPointerException on save.
     */
    private PopupCloseNotifier popupCloseNotifier;


    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        Map<?, ?> args = Executions.getCurrent().getArg();
        popupCloseNotifier = (PopupCloseNotifier) args.get("popupCloseNotifier");
        Object url = args.get("genericUrl");
        // The argument is passed on as a plain Object, so the helper handles any missing or
        // non-string value.
        urlTextbox.setValue(UrlUtils.addHttpOrHttpsToUrl(url));
    }

    @ZkEvent(id = "cancelButton", event = "onClick")
    public void onCancel(Event event) throws Exception {
        logger.debug("Annullamento richiesto");
        configureurlWindow.detach();
    }

    @ZkEvent(id = "saveButton", event = "onClick")
    public void onSave(Event event) throws Exception {
        Map<String, Object> returnMap = new HashMap<>();
        // The edited text is returned as typed and is not normalised again here.
        returnMap.put("genericUrl", urlTextbox.getValue());
        // The caller is notified before the window is detached, so it receives the values while
        // the dialog still exists.
        popupCloseNotifier.onOkPressed(returnMap);
        configureurlWindow.detach();
    }
}
