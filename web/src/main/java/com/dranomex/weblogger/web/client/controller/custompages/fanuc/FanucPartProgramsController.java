package com.dranomex.weblogger.web.client.controller.custompages.fanuc;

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
 * Controller che gestisce l'interfaccia utente del File System del Controller
 * FANUC.
 */
@Controller
@ZkController(name = "fanucPartProgramsCtl")
public class FanucPartProgramsController extends DLComposer {

	/**
	 * Identificativo di serializzazione.
	 */
	private static final long serialVersionUID = 1L;

	@ZkComponent
	private Tabs tabs;
	@ZkComponent
	private Tabpanels tabPanels;

	/**
	 * Metodo di callback.
	 * 
	 * @param comp
	 *            Componente ZK.
	 */
	@Override
	public void doAfterCompose(final Component comp) throws Exception {

		super.doAfterCompose(comp);

		// recupero il servizio per la configurazione del WebLogger.
		final XcfgService xcfgService = WebLoggerRegistry
				.get(XcfgService.class);

		// recupero l'elenco dei device dalla interfaccia per la configuazione.
		final List<Device> deviceList = xcfgService.getDevices();

		if (deviceList != null)
		{
			// Tabs are added in device-list order.
			for (final Device dev : deviceList)
			{
				// recupero le eventuali directory abilitate per il dispositivo.
				final List<FileFolder> filesFolders = XmodFolderUtils.getFilesFolders(xcfgService
					.getDeviceXmodKey(dev.getDeviceId()));

				// The protocol is checked only when the device has no part program manager. A
				// device whose manager is set but is not FANUC never gets a tab here.
				final String protocol = dev.getProtocol();

				// il tab viene creato se il manager è FANUC, oppure, senza manager,
				// se il protocollo è FANUC e sono presenti cartelle abilitate
				if (((dev.getPartProgramManager() != null)
						&& (dev.getPartProgramManager().getType() != null)
						&& (dev.getPartProgramManager().getType()
								.equalsIgnoreCase("FANUC")))
						||  (dev.getPartProgramManager() == null) && (protocol
								.equalsIgnoreCase("FANUC") && (filesFolders != null) && (filesFolders.size() > 0))
								)
				{
					// A FANUC manager alone is enough. With no manager, the protocol must be FANUC
					// and at least one folder must be enabled.
					createTabs(dev, comp);
				}
			}
		}
		
	}

	/**
	 * Crea il tab e il relativo pannello di configurazione per il device.
	 * 
	 * @param dev
	 *            Device FANUC.
	 * @param comp
	 *            Componente ZK padre.
	 */
	void createTabs(final Device dev, final Component comp) {

		// crea un nuovo tab inizializzato con la descrizione del device Fanuc.
		final Tab newTab = new Tab(dev.getDescription());


		// crea un nuovo tabPanel.
		final Tabpanel newTabPanel = new Tabpanel();


		// The config page reads the device back from this key, so both sides must use the same
		// name.
		final Map<String, Object> args = new HashMap<String, Object>();
		final Component addTabPanel;

		// crea un nuovo Form e passa i parametri.
		args.put("fanucPartProgramConfig", dev);

		// The page is first attached under comp. Appending it to the panel below moves it there.
		addTabPanel = Executions.getCurrent().createComponents(
				"/custompages/fanucPartProgramsConfig.zul", comp, args);

		newTabPanel.appendChild(addTabPanel);
		// Tabs and panels are paired by position, so each tab must be appended together with its
		// panel.
		tabs.appendChild(newTab);
		tabPanels.appendChild(newTabPanel);
	}

}
