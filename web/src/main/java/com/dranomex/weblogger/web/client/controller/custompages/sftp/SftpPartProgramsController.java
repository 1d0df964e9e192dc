/*
 * Adds one tab per configured device whose part program manager type equals SFTP, ignoring case.
 * Each tab's panel includes sftpPartProgramsConfig.zul and receives the device as the
 * "sftpPartProgramConfig" argument.
 */
package com.dranomex.weblogger.web.client.controller.custompages.sftp;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.pollerregistries.PartProgramManagerEnum;
import com.dranomex.weblogger.schema.xcfg.Device;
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
 * Part programs for the SFTP devices configuration path  
 *
 */
@Controller
@ZkController(name="sftpPartProgramsCtl")
public class SftpPartProgramsController extends DLComposer {

	private Device sftpDevice = null;
	@ZkComponent private Tabs tabs;
	@ZkComponent private Tabpanels tabPanels;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The device list comes from the registry's XcfgService. A null list adds no tabs.
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		List<Device> deviceList = xcfgService.getDevices();
		// For each configured device of type SFTP  
		if (deviceList != null){
			for (Device dev : deviceList) {
				// Devices with a null manager or a null type are skipped. The type is compared
				// with the enum constant's name, ignoring case.
				if (dev.getPartProgramManager()!=null && dev.getPartProgramManager().getType()!=null && dev.getPartProgramManager().getType().equalsIgnoreCase(PartProgramManagerEnum.SFTP.name()))
					createTabs(dev, comp);
			}
		}
	}
	
	/**
	 * The tab caption is the device description. The args map passes the device to the included
	 * page, whose controller reads it back under the same key.
	 */
	void createTabs(Device dev, Component comp){
		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("sftpPartProgramConfig", dev);

		Component addTabPanel = Executions.getCurrent().createComponents(
				"/custompages/sftpPartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);
		
		// Tab and panel are appended together so their positions match, which is how ZK pairs a
		// tab with its panel.
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);
	}	
}
