package com.dranomex.weblogger.web.client.controller.custompages.heidenhain;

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

/**
 * Classe che fornisce il controller per la pagina cliente per la gestione del
 * File System delle macchine Heidenhain
 * 
 */
@Controller
@ZkController(name = "heidenhainPartProgramsCtl")
public class HeidenhainPartProgramsController extends DLComposer {

	Device heidenhainDevice = null;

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

				List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService.getDeviceXmodKey(dev
						.getDeviceId()));

				// regola la possibilità di mostrare o meno i files folders in
				// base o al PartProgramManager definito a livello di device
				// oppure, se presente un albero di folders, allo stesso modo in
				// cui comportano i fileFolders

				String protocol = dev.getProtocol();

				// && binds tighter than ||. A tab is made when the device's part program manager
				// type is HEIDENHAIN, in any case. It is also made when no manager is set, the
				// protocol is HEIDENHAIN and at least one files folder is configured.
				if ((dev.getPartProgramManager() != null) && (dev.getPartProgramManager().getType() != null)
						&& dev.getPartProgramManager().getType().equalsIgnoreCase("HEIDENHAIN")
						|| ((dev.getPartProgramManager() == null) && protocol.equalsIgnoreCase("HEIDENHAIN")
								&& (filesFolders != null) && filesFolders.size() > 0)) {
					createTabs(dev, comp);
				}
			}

		}

	}

	/**
	 * Crea le schede per la configurazione delle macchine con PPMManager di
	 * tipo Heidenhain
	 * 
	 * @param dev
	 *            il device per cui mostrare il pannello di configurazione
	 * @param comp
	 *            la componente parent
	 */
	void createTabs(Device dev, Component comp) {
		Tab newTab = new Tab(dev.getDescription());
		Tabpanel newTabPanel = new Tabpanel();

		Map<String, Object> args = new HashMap<String, Object>();
		// The key must match the one HeidenhainPartProgramsControllerConfig reads from
		// Executions.getCurrent().getArg().
		args.put("heidenhainPartProgramConfig", dev);

		// The page is created under comp and then moved into the new panel by appendChild.
		Component addTabPanel = Executions.getCurrent().createComponents("/custompages/heidenhainPartProgramsConfig.zul",
				comp, args);

		newTabPanel.appendChild(addTabPanel);

		// Tab and panel are appended in the same call, so the n-th tab stays paired with the n-th
		// panel.
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);

	}

}
