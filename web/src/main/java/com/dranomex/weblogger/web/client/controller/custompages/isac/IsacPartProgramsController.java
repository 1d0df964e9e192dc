/*
 * Builds one tab for each configured device that manages ISAC part programs. doAfterCompose
 * fetches the devices from XcfgService and loads each device's file and folder list from its xmod
 * key. It then calls createTabs for each device that qualifies, and createTabs loads the
 * isacPartProgramsConfig page with that device passed as a creation argument.
 */
package com.dranomex.weblogger.web.client.controller.custompages.isac;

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
@ZkController(name = "isacPartProgramsCtl")
public class IsacPartProgramsController extends DLComposer{

	@ZkComponent
	private Tabs tabs;

	@ZkComponent
	private Tabpanels tabPanels;

	@SuppressWarnings("unchecked")
	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        /*Get Devices */
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
    	List<Device> deviceList = xcfgService.getDevices();
    	if(deviceList != null)
    	{
    		for(Device dev : deviceList)
    		{
            	List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
            	String protocol = dev.getProtocol();
            	/*Check if it has isac partProgramManager or if it is without it but its protocol isISAC and it has Folders config to create it*/
            	if( dev.getPartProgramManager() != null && dev.getPartProgramManager().getType() != null && dev.getPartProgramManager().getType().equalsIgnoreCase("isac") || dev.getPartProgramManager() == null && protocol.equalsIgnoreCase("isac") && filesFolders != null && filesFolders.size() > 0)
            	{
            		// Because && binds tighter than ||, a device qualifies in one of two ways: its
            		// part-program manager type is "isac" in any case, or it has no manager, its
            		// protocol is "isac" and it has at least one configured folder. A device whose
            		// manager has some other type is skipped even when its protocol is ISAC.
            		createTabs(dev,comp);
            	}
    		}
    	}
    }

	void createTabs(Device dev, Component comp)
	{

		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		Map<String, Object> args = new HashMap<String, Object>( );
		args.put("isacPartProgramConfig", dev);
		// The map becomes the created page's execution argument, and
		// IsacPartProgramsControllerConfig reads the device back under this same key.
		Component addTabPanel = Executions.getCurrent().createComponents("/custompages/isacPartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);
		// ZK pairs each tab with the tab panel at the same index, so the tab and its panel are
		// appended together to keep them aligned.
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);
	}
}
