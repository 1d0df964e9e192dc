/*
 * Adds one tab per configured device that qualifies for Siemens part-program handling, each
 * holding its own instance of the siemensParProgramsConfig page. After composition it reads every
 * device from the registry's XcfgService. Each device is tested on its part-program manager type,
 * or on its protocol and xmod folders when it has no manager. createTabs is called for each match.
 * The Device reaches the included page through the arguments map under siemensPartProgramConfig.
 */
package com.dranomex.weblogger.web.client.controller.custompages.siemens;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.web.client.api.XmodFolderUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;

/**
* <B>Controller:</B> Gestisce l'interfaccia dei Part Programs della tecnologia Siemens 
*/
@Controller
@ZkController(name = "siemensPartProgramsCtl")
public class SiemensPartProgramsController extends DLComposer {

    String fileDirectoryOnISS = null;
    String workingDirectoryOnCNC = null;
    File dir = null;
    File file = null;
    boolean responseToOverwrite = false;
    Device siemensDevice = null;

    @ZkComponent
    private Tabs tabs;

    @ZkComponent
    private Tabpanels tabPanels;

    @ZkModel
    private final ListModelList siemensParProgramsOnCNCModel = new BindingListModelList(new LinkedList<>(), true);


    @Override
    public void doAfterCompose(final Component comp) throws Exception {
        super.doAfterCompose(comp);

        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        List<Device> deviceList = xcfgService.getDevices();
        if(deviceList!=null)
        {
            for(Device dev : deviceList){
                // This is fetched for every device, even when the manager type alone decides the
                // match.
                List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
                String protocol = dev.getProtocol();
                // A device matches if its manager type equals SIEMENS ignoring case. It also
                // matches if it has no manager, its protocol is SIEMENS and it has at least one
                // xmod folder. A device with a non-SIEMENS manager type is skipped even when its
                // protocol is SIEMENS.
                if(((dev.getPartProgramManager()!=null && dev.getPartProgramManager().getType()!=null && dev.getPartProgramManager().getType().equalsIgnoreCase("SIEMENS")) ||(dev.getPartProgramManager()==null && protocol.equalsIgnoreCase("SIEMENS") && filesFolders!=null && filesFolders.size()>0))){
                    createTabs(dev, comp);
                }
            }
        }
    }


    void createTabs(Device dev, Component comp){
        Tab newTab = new Tab(dev.getDescription());
        Tabpanel newTabPanel = new Tabpanel();


        Map<String, Object> args = new HashMap<String, Object>();
        args.put("siemensPartProgramConfig", dev);
        // Creates the included page with comp as its parent and args as its execution arguments.
        // The following appendChild then moves the result under the new panel.
        Component addTabPanel = Executions.getCurrent().createComponents("/custompages/siemensParProgramsConfig.zul", comp, args);

        newTabPanel.appendChild(addTabPanel);

        // Tabs and tab panels are paired by position, so both are appended together to keep them
        // aligned.
        tabs.appendChild(newTab);
        tabPanels.appendChild(newTabPanel);
    };




}
