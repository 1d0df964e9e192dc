/*
 * Runs a ZK window with one tab per IoT hub service configuration. It tracks pending edits in two
 * maps keyed by service id: configurations to save and configurations to delete. doAfterCompose
 * builds a remove notifier and then calls init. init loads the stored configurations from
 * ServiceConfigurationManager, or creates one new configuration when none are stored, and
 * addTabPanel builds a tab from iothubServiceConfig.zul for each. The add tab creates more
 * configurations after a license check. onSave validates the pending configurations, deletes
 * closed ones, writes the rest through IOTHUBCFG and tells ISCServiceSchedulator about each
 * change; onUndo drops all edits by reloading the page.
 */
package com.dranomex.weblogger.web.client.controller.config.iothubService;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxIotHubValidator;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.varrightsselector.VariableAndVirtualVariablesUtil;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.license4j.LicenseText;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "iothubServiceCtl")
public class IothubServiceController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(IothubServiceController.class);

	@ZkComponent
	private Tab addTab;
	@ZkComponent
	private ButtonBar buttonBar;
	@ZkComponent
	private Tabs tabs;
	@ZkComponent
	private Tabpanels tabPanels;
	@ZkComponent
	private Window iothubServiceWindow;

	@Autowired
	private WebLoggerController wlCtl;

	@Autowired
	private WLWebClientPathUtil pathUtil;

	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	PropertiesConfiguration propConfig;
	ServiceConfigurationManager configurationManager;
	RemoveTabNotifier removeNotifier;

	/**
	 * Configurations currently shown as tabs, which are written on save. The key is the service
	 * id, which also forms the tab id "IotHub_<id>" and the panel id "tab_<id>".
	 */
	private Map<Integer, IothubServiceConfiguration> configToSaveMap;
	/**
	 * Configurations whose tab was closed, which are deleted on the next save. Entries reach this
	 * map only by being moved here from the save map.
	 */
	private Map<Integer, IothubServiceConfiguration> configToRemoveMap;
	
	EventListener dirtyEventListener; 
	
	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

	/**
	 * Costruttore della classe.
	 */
	public IothubServiceController() {
		WebLoggerConfig wlConfig = WebLoggerRegistry.get(WebLoggerConfig.class);
		propConfig = wlConfig.getConfig("weblogger.properties");
		// Both maps are created here so they exist before init fills them from doAfterCompose.
		configToSaveMap = new HashMap<>();
		configToRemoveMap = new HashMap<>();
		configurationManager = new ServiceConfigurationManager();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dirtyEventListener = new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};
		
		// Each panel gets this notifier through its creation arguments. An id that is not in the
		// save map, such as one already removed, makes remove return null, so the call does
		// nothing.
		removeNotifier = new RemoveTabNotifier() {

			@Override
			public void tabIdToRemove(int idx) {
				IothubServiceConfiguration conf = configToSaveMap.remove(Integer.valueOf(idx));
				if (conf != null) {
					configToRemoveMap.put(Integer.valueOf(idx), conf);

					// The loop breaks right after removing the child, so the iterator is not
					// advanced over the list it has just changed.
					for (@SuppressWarnings("rawtypes")
					Iterator iterator = tabPanels.getChildren().iterator(); iterator.hasNext();) {
						Component c = (Component) iterator.next();
						if (c.getId().equals("tab_" + idx)) {
							tabPanels.removeChild(c);
							buttonBar.setDirty(true);
							break;
						}
					}
					for (@SuppressWarnings("rawtypes")
					Iterator iterator = tabs.getChildren().iterator(); iterator.hasNext();) {
						Component c = (Component) iterator.next();
						if (c.getId().equals("IotHub_" + idx)) {
							tabs.removeChild(c);
							break;
						}
					}
				}	
			}
		};
		// init runs last because addTabPanel puts removeNotifier into every panel's arguments;
		// calling it earlier would hand the panels a null notifier.
		init();	
	}

	/**
	 * Interpreta i dati della configurazione e crea una tabpanel per ognuna di esse.
	 */
	private void init() {
		// Ids whose configuration is not an IothubServiceConfiguration are skipped: they get no
		// tab and are never saved from this window.
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.IOTHUB);

		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.IOTHUB);
			if (configuration instanceof IothubServiceConfiguration) {
				configToSaveMap.put(serviceId, (IothubServiceConfiguration) configuration);
				addTabPanel(serviceId, (IothubServiceConfiguration) configuration, false);
			}
		}

		// When no service ids are stored, one fresh configuration is added and flagged as new, so
		// the window does not open without a tab.
		if (servicesIdsList == null || servicesIdsList.size() == 0) {
			IothubServiceConfiguration serviceConfig = (IothubServiceConfiguration) configurationManager.createConfig(ServiceType.IOTHUB);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}
	}

	/**
	 * Aggiunge un nuovo TabPanel.
	 * 
	 * @param serviceId
	 *            Id della nuova tab
	 * @param config
	 *            Configurazione del servizio
	 * @param isNew
	 *            Boolean che indica se la configurazione è nuova o è da caricare
	 */
	private void addTabPanel(int serviceId, IothubServiceConfiguration config, boolean isNew) {
		// Builds the tab and the panel for one configuration. The service id links them: for
		// example, id 4 gives tab "IotHub_4" and panel "tab_4", and the remove notifier looks both
		// up by these ids.
		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();
		String name = "IotHub_" + serviceId;

		newTab.setLabel(name);
		// The instance name is always reset to the tab label, replacing any name already stored in
		// the configuration.
		config.setServiceInstanceName(name);
		// A configuration with no authorization set gets a new empty one of type IOTHUB, so the
		// panel and validateConfig always have a set to work with.
		if(config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.IOTHUB.toString()));
		}

		newTab.setId("IotHub_" + serviceId);
		tabPanel.setId("tab_" + serviceId);

		// These arguments reach the components built from iothubServiceConfig.zul. They share this
		// window's button bar and remove notifier, and the panel learns its tab id and whether the
		// configuration is new.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("iothubServiceConfig", config);
		args.put("iothubButtonBar", buttonBar);
		args.put("iothubRemoveNotifier", removeNotifier);
		args.put("iothubTabId", serviceId);
		args.put("iothubNewPanel", isNew);

		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/iothubServiceConfig.zul", tabPanel, args);

		// The add tab is detached and appended again after the new tab so it stays last: tabs
		// [IotHub_1, addTab] become [IotHub_1, IotHub_2, addTab].
		Component addTab = iothubServiceWindow.getFellow("addTab");

		tabPanel.appendChild(addTabPanel);
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);

		// Each added tab is selected, so after init the last loaded configuration is the visible
		// one.
		newTab.setSelected(true);

		tabPanels.appendChild(tabPanel);
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		logger.debug("Salvataggio richiesto");
		
		// When validation fails, an error box is shown and nothing is written; both maps and the
		// dirty flag stay as they were.
		if(!validateConfig(configToSaveMap)) {
			return;
		}

		// A failing delete or save does not stop the loop: every entry is still tried, and a
		// single error box is then shown with the dirty flag left set.
		boolean saveFailed = false;
		// Cancellazione delle tab eliminate
		for (Integer serviceId : configToRemoveMap.keySet()) {
			try {
				// The scheduler is notified only after the file operation succeeds, because an
				// IOException skips the notify call for that entry.
				IOTHUBCFG.delete(configToRemoveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigDeleted(configToRemoveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
		// Salvataggio della configurazione delle tab nel file
		for (Integer serviceId : configToSaveMap.keySet()) {
			try {
				IOTHUBCFG.save(configToSaveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigSaved(configToSaveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
		if (saveFailed) {
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			return;
		}
		MessageBoxUtil.showInfoString(Labels.getLabel("config.saveOk"));
		buttonBar.setDirty(false);
	}

	/**
	 * Checks the configurations one by one and stops at the first with an empty connection string
	 * or an invalid authorization set, showing the matching error. HashMap order decides which bad
	 * configuration is reported first, and an empty map passes.
	 */
	public boolean validateConfig(Map<Integer, IothubServiceConfiguration> configMap) {

		for (IothubServiceConfiguration conf : configMap.values()) {
			if (StringUtils.isEmpty(conf.getConnectionStringToHub())) {
				MessageBoxUtil.showError("azure.error.identityNotRegistered");
				return false;
			}
			if(!VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
				MessageBoxUtil.showError("cloud.service.error.selectVariables");
				return false;
			}
		}

		return true;
	}

	/**
	 * The count handed to MaxIotHubValidator is the save map size minus the remove map size. Any
	 * exception, including a failure to read the license file, counts as an invalid license.
	 */
	private boolean validateLicense() {
		try {
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			return MaxIotHubValidator.validate(license, configToSaveMap.size() - configToRemoveMap.size());
		} catch (Exception e) {
			logger.error("Licenza non valida per azure IotHub o numero massimo di brokers configurabili raggiunto");
			return false;
		}
	}

	/**
	 * Riavvio di weblogger dopo aver salvato la configurazione.
	 * 
	 * @param event
	 *            Evento
	 */
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			wlCtl.shutdownWeblogger();

			// Cancellazione delle tab eliminate
			for (Integer serviceId : configToRemoveMap.keySet()) {
				configurationManager.removeConfiguration(serviceId, ServiceType.IOTHUB);
			}
			// Salvataggio della configurazione delle tab nel file
			for (Integer serviceId : configToSaveMap.keySet()) {
				configurationManager.saveConfiguration(configToSaveMap.get(serviceId));
			}

			wlCtl.startWeblogger(true);

			Clients.clearBusy();
			Executions.sendRedirect(null);

		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		buttonBar.setDirty(false);
		// A null redirect reloads the current page, which rebuilds this controller and discards
		// both pending maps.
		Executions.sendRedirect(null);
	}

	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		// The license check happens before anything is created, so a refusal adds no configuration
		// and no tab.
		if (!validateLicense()) {
			MessageBoxUtil.showError("azure.service.error.maxServicesReached");
			return;
		}

		IothubServiceConfiguration serviceConfig = (IothubServiceConfiguration) configurationManager.createConfig(ServiceType.IOTHUB);
		configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);

		buttonBar.setDirty(true);

	}
}
