/*
 * Runs after the part programs page is composed and adds one tab, with a matching tab panel, for
 * each configured device that counts as Meldas. Each panel holds its own instance of
 * meldasPartProgramsConfig.zul, and the device is passed to that page as a creation argument.
 */
package com.dranomex.weblogger.web.client.controller.custompages.meldas;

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
@ZkController(name = "meldasPartProgramsCtl")
public class MeldasPartProgramsController extends DLComposer {
	Device meldasDevice = null;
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
				// Folders are read for every device, but they only matter in the fallback branch
				// below.
				List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));
				String protocol = dev.getProtocol();
				// An explicit part program manager of type MELDAS (case-insensitive) qualifies the
				// device. A manager of any other type excludes it, even when the protocol is
				// MELDAS. With no manager, a MELDAS protocol plus at least one file folder is
				// required.
				if ((dev.getPartProgramManager() != null && dev.getPartProgramManager().getType() != null && dev.getPartProgramManager().getType()
						.equalsIgnoreCase("MELDAS"))
						|| (dev.getPartProgramManager() == null && protocol.equalsIgnoreCase("MELDAS")  && filesFolders != null && filesFolders.size()>0)) {
							createTabs(dev, comp);
				}
			}
		}

	}

	/**
	 * The tab and the panel are appended at the same time so that ZK pairs them by position. The
	 * argument key must match the one MeldasPartProgramsControllerConfig reads.
	 */
	void createTabs(Device dev, final Component comp) {
		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("meldasPartProgramConfig", dev);
		// The page is created under comp, then moved into the new panel by appendChild.
		Component addTabPanel = Executions.getCurrent().createComponents("/custompages/meldasPartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);

	}
}
