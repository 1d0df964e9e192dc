/*
 * Builds one tab per FOCAS-capable device when the page composes. It reads every configured device
 * from the registry's XcfgService and checks each one's part-program manager type, protocol and
 * xmod folders. For each match it loads focasPartProgramsConfig.zul into a new tab panel, passing
 * the Device as an execution argument.
 */
package com.dranomex.weblogger.web.client.controller.custompages.focas;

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
@ZkController(name = "focasPartProgramsCtl")
public class FocasPartProgramsController extends DLComposer {

	Device focasDevice = null;

	@ZkComponent
	private Tabs tabs;

	@ZkComponent
	private Tabpanels tabPanels;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

		// recupera la lista delle periferiche
		List<Device> deviceList = xcfgService.getDevices();
		if(deviceList != null) {
			// gestisce una lista di periferiche
			for(Device dev : deviceList) {

				List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev.getDeviceId()));

				// recupera il tipo di protocollo della periferica
				String protocol = dev.getProtocol();
				// A device qualifies if its manager type is FOCAS, or if it has no manager, its
				// protocol is FOCAS and its xmod defines at least one folder; a non-FOCAS manager
				// type excludes it even on a FOCAS protocol.
				if(((dev.getPartProgramManager() != null && dev.getPartProgramManager().getType() != null && dev.getPartProgramManager().getType().equalsIgnoreCase("FOCAS"))
					|| (	dev.getPartProgramManager() == null  &&
							protocol.equalsIgnoreCase("FOCAS") && filesFolders != null && filesFolders.size() > 0)
						)) {
					// aggiunge il tab alla pagina
					createTabs(dev,comp);
				}

			}
		}
	}

	/**
	 * Crea un nuovo TAB nella pagina presa in gestione per permettere all'utente di interagire con il device
	 *
	 * @param dev
	 * @param comp
	 */
	void createTabs(Device dev,Component comp) {
		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();
		Map<String, Object> args = new HashMap<String, Object>();
		// This key must match the one FocasPartProgramsControllerConfig reads back from getArg.
		args.put("focasPartProgramConfig", dev);

		Component addTabPanel = Executions.getCurrent().createComponents("/custompages/focasPartProgramsConfig.zul", comp, args);
		newTabPanel.appendChild(addTabPanel);
		// Tabs and tab panels are paired by position, so the tab and its panel must be appended in
		// the same pass to stay aligned.
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);
	}
}
