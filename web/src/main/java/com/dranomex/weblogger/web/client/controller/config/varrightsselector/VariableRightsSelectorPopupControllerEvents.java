/*
 * Popup controller that reuses the shared rights selector, listing events from XvarService and
 * loading its own ZUL page.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;

import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;

/**
 * Finestra per la selezione degli eventi.
 */
@Controller
@ZkController(name = "varRightsSelectorPopupCtl")
public class VariableRightsSelectorPopupControllerEvents extends VariableRightsSelectorPopupController {

    /**
     * Genera la lista di eventi da cui selezionare
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected ListModel createListModel() {
        // The service is looked up from WebLoggerRegistry on every call, and getAllEvents is
        // called with false before its result is wrapped in a raw ListModelList.
        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
        return new ListModelList(xvarService.getAllEvents(false));
    }

    @Override
    protected String getZul() {
        return "/config/cloud/variablesRightsSelectorPopupEvents.zul";
    }
}
