/*
 * Builds the part programs page's tabs, one for each device whose part programs are handled over
 * OPC. After composition it walks the configured devices and, for each match, appends a Tab
 * labelled with the device description and a Tabpanel holding the per-device configuration page,
 * passing the Device to that page as a creation argument.
 */
package com.dranomex.weblogger.web.client.controller.custompages.opcua;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.web.client.api.XmodFolderUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.composer.DLComposer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;

/**
 *
 * Controller higher di tutto per il Part Programs Manager.
 *
 *
 */
@Controller
@ZkController(name = "opcuaPartProgramsCtl")
public class OpcuaPartProgramsController extends DLComposer {
    @ZkComponent
    private Tabs tabs;
    @ZkComponent
    private Tabpanels tabPanels;


    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        List<Device> deviceList = xcfgService.getDevices();
        if (deviceList != null) {
            for (Device dev : deviceList) {
                List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
                String protocol = dev.getProtocol();
                // A device qualifies in two cases. Either its part program manager type is "opc"
                // (any case), or it has no part program manager, its protocol is "opc" and its
                // xmod key yields at least one file folder. filesFolders is only consulted in the
                // second case.
                if ((dev.getPartProgramManager()!=null && dev.getPartProgramManager().getType()!=null && dev.getPartProgramManager().getType().equalsIgnoreCase("opc")) ||
                        (dev.getPartProgramManager()==null && protocol.equalsIgnoreCase("opc") && filesFolders!=null && filesFolders.size()>0)) {
                    createTabs(dev, comp);
                }
            }
        }
    }

    /**
     *
     * Creazione dei Tabs del Part Programs Manager per l'opcua.
     *
     * @param dev
     * @param comp
     */
    void createTabs(Device dev, Component comp){
        Tab newTab= new Tab(dev.getDescription());
        Tabpanel newTabPanel = new Tabpanel();
        Map<String, Object> args = new HashMap<>();
        args.put("opcuaPartProgramConfig", dev);
        // The included page reads the device from the creation argument "opcuaPartProgramConfig".
        // It is created under comp and then moved into the new panel by appendChild.
        Component addTabPanel = Executions.getCurrent().createComponents("/custompages/opcuaPartProgramsConfig.zul", comp, args);
        newTabPanel.appendChild(addTabPanel);
        // Tabs and panels are paired by position, so each call appends exactly one of each.
        tabs.appendChild(newTab);
        tabPanels.appendChild(newTabPanel);
    }

}
