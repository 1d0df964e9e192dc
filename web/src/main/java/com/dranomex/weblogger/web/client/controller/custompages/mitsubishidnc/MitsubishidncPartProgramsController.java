/*
 * Adds one browser tab for each configured device whose part programs go through Mitsubishi DNC.
 * doAfterCompose picks the devices and createTabs builds each tab. The Tab and its Tabpanel are
 * appended in step, so the n-th tab pairs with the n-th panel. The device reaches the included
 * page as the argument that MitsubishidncPartProgramsControllerConfig reads back.
 */
package com.dranomex.weblogger.web.client.controller.custompages.mitsubishidnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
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

@Controller
@ZkController(name = "mitsubishidncPartProgramsCtl")
public class MitsubishidncPartProgramsController extends DLComposer
{

	Device mitsubishidncDevice = null;

	@ZkComponent
	private Tabs tabs;
	@ZkComponent
	private Tabpanels tabPanels;

	public MitsubishidncPartProgramsController()
	{
		super();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		List<Device> deviceList = xcfgService.getDevices();
		if (deviceList != null)
		{
			for (Device dev : deviceList)
			{
				// A device's own part-program manager type is checked first and must match
				// exactly. Only devices without a manager fall back to their protocol, which is
				// compared after upper-casing, so "mitsubishidnc" matches as a protocol but not as
				// a manager type.
				if (xcfgService.getDevice(dev.getDeviceId()).getPartProgramManager() != null)
				{
					String partProgramManagerType = xcfgService.getDevice(dev.getDeviceId()).getPartProgramManager().getType();
					if (partProgramManagerType.equals("MITSUBISHIDNC"))
					{
						this.createTabs(dev, comp);
					}
				}
				else
				{
					final String protocol = xcfgService.getDevice(dev.getDeviceId()).getProtocol();
					if (protocol.toUpperCase().equals("MITSUBISHIDNC"))
						this.createTabs(dev, comp);
				}
			}
		}
	}

	void createTabs(Device dev, Component comp)
	{
		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("mitsubishidncPartProgramConfig", dev);
		// The included page is created under comp and then moved into the new panel by
		// appendChild.
		Component addTabPanel = Executions.getCurrent().createComponents("/custompages/mitsubishidncPartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);
	}
}
