/*
 * Popup controller that reuses the shared rights selector, filling its list with the custom alarms
 * from XvarService and loading its own ZUL page.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.xml.xvar.XvarService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;

import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;

/**
 * Finestra per la selezione delle variabili. Per gli allarmi personalizzati.
 */
@Controller
@ZkController(name = "varRightsSelectorPopupCtl")
public class VariableRightsSelectorPopupControllerAlarms extends VariableRightsSelectorPopupController {

    /**
     * Genera la lista di variabili da cui selezionare
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected ListModel createListModel() {
        // The service is looked up from WebLoggerRegistry on every call, and the returned alarms
        // are wrapped in a raw ListModelList.
        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
        return new ListModelList(xvarService.getCustomAlarms());
    }

    @Override
    protected String getZul() {
        return "/config/cloud/variablesRightsSelectorPopupAlarms.zul";
    }
}
