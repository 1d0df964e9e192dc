/*
 * Builds one tab per device whose part programs are handled over FTP, when the page is composed.
 * For each device from the configuration service it decides whether the device qualifies. It then
 * creates a tab and a panel holding an included configuration page, which receives the device as
 * an argument.
 */
package com.dranomex.weblogger.web.client.controller.custompages.ftp;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.pollerregistries.PartProgramManagerEnum;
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
@ZkController(name = "ftpPartProgramsCtl")
public class FtpPartProgramsController extends DLComposer {

	Device ftpDevice = null;

	@ZkComponent
	private Tabs tabs;

	@ZkComponent
	private Tabpanels tabPanels;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		List<Device> deviceList = xcfgService.getDevices();

		if (deviceList != null) {
			for (Device dev : deviceList) {

				List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
				String protocol = dev.getProtocol();

				// A device qualifies when its part program manager type is FTP, ignoring case.
				// With no manager configured, it qualifies when its protocol is FTP and its xmod
				// defines at least one file folder.
				if ((dev.getPartProgramManager() != null && dev.getPartProgramManager().getType() != null && dev.getPartProgramManager().getType().equalsIgnoreCase(PartProgramManagerEnum.FTP.name()))
						|| (dev.getPartProgramManager() == null && protocol.equalsIgnoreCase(PartProgramManagerEnum.FTP.name()) && filesFolders != null && filesFolders.size() > 0)) {
					createTabs(dev, comp);
				}
			}
		}
	}

	void createTabs(final Device dev, Component comp) {
		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("ftpPartProgramConfig",dev);
		// The included page is created under comp and then moved into the new panel by
		// appendChild. The argument key is the one FtpPartProgramsControllerConfig reads.
		Component addTabPanel = Executions.getCurrent().createComponents("/custompages/ftpPartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);
		// Tab and panel are appended in step, so the nth tab selects the nth panel.
		this.tabs.appendChild(newTab);
		this.tabPanels.appendChild(newTabPanel);
	}
}
