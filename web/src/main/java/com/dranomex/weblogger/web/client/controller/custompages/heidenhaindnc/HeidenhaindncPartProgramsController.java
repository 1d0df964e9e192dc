/*
 * Builds one tab per configured device that should show the Heidenhain DNC part-program page. On
 * compose it reads all devices from the XcfgService held in WebLoggerRegistry and tests each one;
 * for each device that qualifies, createTabs adds a Tab labelled with the device description and a
 * Tabpanel holding a ZUL page created with the device as its argument. Tabs and panels are
 * appended in the same order, so the device list order becomes the tab order.
 */
package com.dranomex.weblogger.web.client.controller.custompages.heidenhaindnc;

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
@ZkController(name = "heidenhaindncPartProgramsCtl")
public class HeidenhaindncPartProgramsController extends DLComposer{

	Device heidenhaindncDevice = null;
	
	@ZkComponent
	private Tabs tabs;
	@ZkComponent
	private Tabpanels tabPanels;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs before the loop so the injected tabs and tabPanels are in place when createTabs
		// appends to them.
		super.doAfterCompose(comp);
		/*
		 Vengono reperiti tramite servizio registrato in WebLoggerRegistry
		 i device configurati
		 */
		 XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		 List<Device> deviceList = xcfgService.getDevices();
		 if(deviceList != null){
			 for (Device dev : deviceList) {
				 // Read for every device, but only the second branch of the condition below uses
				 // it.
				 List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
				 // Because && binds tighter than ||, the protocol is compared only when the device
				 // has no manager: a device with a manager of another type, or a null type, is
				 // skipped even if its protocol is HEIDENHAINDNC.
				 String protocol = dev.getProtocol();
				 // tab solo per i device con manager HEIDENHAINDNC, oppure senza manager, con protocollo HEIDENHAINDNC e almeno un folder
				 if((dev.getPartProgramManager() != null && dev.getPartProgramManager().getType() != null && dev.getPartProgramManager().getType().equalsIgnoreCase("HEIDENHAINDNC") || 
						 (dev.getPartProgramManager() == null && protocol.equalsIgnoreCase("HEIDENHAINDNC") && filesFolders != null && filesFolders.size() > 0)))
					 createTabs(dev, comp);
			 }
		 }	 
	}
	
	/**
	 * The ZUL page is created under comp and then appended to the new Tabpanel, which moves it
	 * there.
	 */
	void createTabs(Device dev, Component comp){
		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		Map<String, Object> args = new HashMap<String, Object>();
		// This key is the one the per-device controller reads back from Executions.getArg to find
		// its device.
		args.put("heidenhaindncPartProgramConfig", dev);
		Component addTabPanel = Executions.getCurrent().createComponents("/custompages/heidenhaindncPartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);
		// Appending the tab and its panel together keeps their indexes paired, which is how a Tab
		// selects its Tabpanel.
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);

	}
}
