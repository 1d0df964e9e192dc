/*
 * Builds one tab per IRC5 part-program device when the page is composed. doAfterCompose walks the
 * configured devices and decides which qualify, and createTabs renders the shared config page for
 * each one, passing the device as the execution argument that the config controller reads back.
 * Tabs and panels are appended in pairs, so the nth tab always matches the nth panel, in
 * device-list order.
 */
package com.dranomex.weblogger.web.client.controller.custompages.irc5;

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
@ZkController(name = "irc5PartProgramsCtl")
public class Irc5PartProgramsController extends DLComposer{

	Device irc5Device = null;
	
	@ZkComponent
	private Tabs tabs;
	@ZkComponent
	private Tabpanels tabPanels;
	
	@Override
  public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		List<Device> deviceList = xcfgService.getDevices();
		if(deviceList!=null)
			for(Device dev : deviceList){
				List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
				
				String protocol = dev.getProtocol();
				// A device qualifies when its part-program manager type is IRC5, or when it has no
				// manager, its protocol is IRC5 and its xmod key yields at least one file folder.
				if((dev.getPartProgramManager()!=null && dev.getPartProgramManager().getType()!=null && dev.getPartProgramManager().getType().equalsIgnoreCase("IRC5"))
						||(dev.getPartProgramManager()==null && protocol.equalsIgnoreCase("IRC5") && filesFolders!=null && filesFolders.size()>0))
					createTabs(dev, comp);
			}
	}

	void createTabs(Device dev,Component comp){

		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("irc5PartProgramConfig", dev);
		// The page is created under comp and then appended to the new panel, which moves it there;
		// the map key must match the one read in Irc5PartProgramsControllerConfig.
		final Component addTabPanel = Executions.getCurrent().createComponents("/custompages/irc5PartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);
	}

}
