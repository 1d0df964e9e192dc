/*
 * Builds one tab for each device that has netfolder part programs. It reads all devices from
 * XcfgService and keeps those whose part program manager type is NETFOLDER. It also keeps devices
 * with no manager but the NETFOLDER protocol and at least one configured file folder. Each kept
 * device gets a Tab and a Tabpanel holding the netfolderPartProgramsConfig page, and the device
 * reaches that page as the creation argument read by NetfolderPartProgramsControllerConfig.
 */
package com.dranomex.weblogger.web.client.controller.custompages.netfolder;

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

@Controller
@ZkController(name="netfolderPartProgramsCtl")
public class NetfolderPartProgramsController  extends DLComposer{
		
	Device netfolderDevice =null;

	@ZkComponent
	private Tabs tabs;

	@ZkComponent
	private Tabpanels tabPanels;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		List<Device> deviceList = xcfgService.getDevices();
		if(deviceList !=null) {
			for (Device dev: deviceList) {
				// Resolved for every device, but only the no-manager branch of the check below
				// uses it.
				List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
				String protocol =dev.getProtocol();
				// a tab for devices with a NETFOLDER part program manager, or with the NETFOLDER protocol and configured folders
				if((  dev.getPartProgramManager()!=null && dev.getPartProgramManager().getType() != null && dev.getPartProgramManager().getType().equalsIgnoreCase("NETFOLDER")) ||
					  (dev.getPartProgramManager()==null && protocol.equalsIgnoreCase("NETFOLDER") && filesFolders!=null && filesFolders.size()>0)) {
						createTabs(dev,comp);
				}
			}
		}

    }
	
	
	void createTabs(Device dev,Component comp) {
		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		Map<String, Object> args = new HashMap<>();
		args.put("netfolderPartProgramConfig",dev);
		// Created under comp and then moved into the new panel by appendChild.
		Component addTabPanel = Executions.getCurrent().createComponents("/custompages/netfolderPartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);

		
		// Tabs and panels are paired by position, so both must be appended in the same order for
		// each device.
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);
		
	}
}
