/*
 * Drives the Hono service configuration window, with one tab per broker configuration, each tab
 * built from honoServiceConfig.zul. Configurations waiting to be written sit in configToSaveMap
 * and those waiting to be deleted sit in configToRemoveMap, both keyed by service id. init and
 * onAddTab fill the save map; the removal notifier handed to each panel moves an entry from the
 * save map to the remove map and drops its tab. onSave validates the pending configurations,
 * deletes the removed ones, saves the rest, and notifies the service scheduler of each change.
 * doAfterCompose must create the notifier before init runs, because addTabPanel passes it to every
 * panel it builds.
 */
package com.dranomex.weblogger.web.client.controller.config.hono;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxHonoValidator;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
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
import com.license4j.LicenseText;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Controller della finestra di configurazione del Servizio Hono
 */
@Controller
@ZkController(name = "honoServiceCtl")
public class HonoServiceController extends DLComposer {

	private static final long serialVersionUID = 7647205031196505893L;
	// -----------------------------COSTANTI------------------------------
	private static final Logger logger = LoggerFactory.getLogger(HonoServiceController.class);

	/**
	 * The "+" tab that triggers onAddTab; addTabPanel reads it again through getFellow and keeps
	 * it as the last tab.
	 */
	@ZkComponent
	private Tab addTab;

	@ZkComponent
	private ButtonBar buttonBar;

	@ZkComponent
	private Tabs tabs;

	@ZkComponent
	private Tabpanels tabPanels;

	@ZkComponent
	private Window honoServiceWindow;

	@Autowired
	private WebLoggerController wlCtl;

	@Autowired
	private WLWebClientPathUtil pathUtil;

	/** Il ServiceConfigurationManager */
	private ServiceConfigurationManager configurationManager;

	/** Il notifier della rimozione dei tabs */
	private RemoveTabNotifier removeNotifier;

	/** Coda di configurazioni che sono da salvare */
	private Map<Integer, HonoServiceConfiguration> configToSaveMap;

	/** Coda di configurazioni che sono da rimuovere */
	private Map<Integer, HonoServiceConfiguration> configToRemoveMap;

	/**
	 * Constructor.
	 */
	public HonoServiceController() {
		WebLoggerConfig wlConfig = WebLoggerRegistry.get(WebLoggerConfig.class);
		wlConfig.getConfig("weblogger.properties");

		// Both maps are keyed by service id, and a removed configuration moves from the save map
		// to the remove map, so it is not also saved.
		this.configToSaveMap = new HashMap<Integer, HonoServiceConfiguration>();
		this.configToRemoveMap = new HashMap<Integer, HonoServiceConfiguration>();
		this.configurationManager = new ServiceConfigurationManager();
	}

	/*
	 * (non-Javadoc)
	 * @see cz.datalite.zk.composer.DLComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		EventListener acceptMsgLst = new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};

		// Given to each panel as HONORemoveNotifier. For idx 3 it moves config 3 to the remove
		// map, then deletes the panel "tab_3" and the tab "Broker_3", the ids addTabPanel
		// assigned. An id that is not in the save map, such as one already removed, makes the call
		// return without touching the UI.
		removeNotifier = new RemoveTabNotifier() {

			/*
			 * (non-Javadoc)
			 * @see com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier#tabIdToRemove(int)
			 */
			@Override
			public void tabIdToRemove(int idx) {
				HonoServiceConfiguration conf = configToSaveMap.remove(idx);
				if (conf == null)
					return;
				else
					configToRemoveMap.put(idx, conf);

				for (Object c : tabPanels.getChildren()) {
					if (((Component) c).getId().equals("tab_" + idx)) {
						tabPanels.removeChild((Component) c);
						// The dirty flag is set only when a matching panel is found.
						buttonBar.setDirty(true);
						break;
					}
				}

				for (Object c : tabs.getChildren()) {
					if (((Component) c).getId().equals("Broker_" + idx)) {
						tabs.removeChild((Component) c);
						break;
					}
				}
			}
		};

		/* Inizializzazione */
		this.init();
	}

	/**
	 * Adds a tab, marked not new, for each stored HONO configuration that is a
	 * HonoServiceConfiguration with a blank tenant id. Stored services that have a tenant id get
	 * no tab and are not in the save map, so onSave does not write them.
	 */
	private void init() {
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.HONO);
		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.HONO);
			if (configuration instanceof HonoServiceConfiguration && StringUtils.isBlank(((HonoServiceConfiguration)configuration).getTenantId())) {
				configToSaveMap.put(serviceId, (HonoServiceConfiguration) configuration);
				addTabPanel(serviceId, (HonoServiceConfiguration) configuration, false);
			}
		}

		// When the manager returns no HONO services, one fresh configuration is created and shown
		// as a new panel so the window opens with a tab. If services exist but all are skipped, no
		// tab is added.
		if (servicesIdsList == null || servicesIdsList.size() == 0) {
			HonoServiceConfiguration serviceConfig = (HonoServiceConfiguration) configurationManager
					.createConfig(ServiceType.HONO);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}
	}

	/**
	 * Builds the tab "Broker_<id>" and the panel "tab_<id>", and writes the same name into the
	 * configuration as its service instance name.
	 */
	private void addTabPanel(int serviceId, HonoServiceConfiguration config, boolean isNew) {

		/* Creo e aggiungo il nuovo tab */
		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();
		String name = "Broker_" + serviceId;
		newTab.setLabel(name);
		config.setServiceInstanceName(name);

		// A configuration without an authorization set gets a new one of type HONO, so the panel
		// and validateConfig have a set to work on.
		if (config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(
					ServiceType.HONO.toString()));
		}

		newTab.setId(name);
		tabPanel.setId("tab_" + serviceId);
		// The argument keys are passed to honoServiceConfig.zul when it is created; the panel
		// receives the shared button bar and notifier along with its own configuration.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("HONOServiceConfig", config);
		args.put("HONOButtonBar", buttonBar);
		args.put("HONORemoveNotifier", removeNotifier);
		args.put("HONOTabId", serviceId);
		args.put("HONONewPanel", isNew);

		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/honoServiceConfig.zul",
				tabPanel, args);

		// The add tab is detached and appended again after the new tab, so it stays last, and the
		// new tab becomes the selected one.
		Component addTab = honoServiceWindow.getFellow("addTab");
		tabPanel.appendChild(addTabPanel);
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		newTab.setSelected(true);
		tabPanels.appendChild(tabPanel);
	}

	/* Eventi lanciati dalla bottonbar */

	/**
	 * Metodo richiamato al salvataggio della prima tab
	 */
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		logger.debug("Salvataggio richiesto");

		// Every pending configuration is validated before any file is deleted or written, so one
		// invalid tab stops the whole save.
		if (!validateConfig(configToSaveMap)) {
			return;
		}

		// Deletions run before saves. Each IOException is logged, and the remaining
		// configurations are still processed.
		boolean saveFailed = false;
		for (Integer serviceId : configToRemoveMap.keySet()) {
			try {
				HONOCFG.delete(configToRemoveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigDeleted(configToRemoveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}

		for (Integer serviceId : configToSaveMap.keySet()) {
			try {
				HONOCFG.save(configToSaveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigSaved(configToSaveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}

		// After any failure the error box is shown and the dirty flag is left set, so the button
		// bar still reports unsaved changes.
		if (saveFailed) {
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			return;
		}

		MessageBoxUtil.showInfoString(Labels.getLabel("config.saveOk"));

		buttonBar.setDirty(false);
	}

	/**
	 * Verifica se i dati inseriti nella configurazione sono validi
	 * @return true se i dati sono validi, false altrimenti.
	 */
	public boolean validateConfig(Map<Integer, HonoServiceConfiguration> configMap) {
		// The checks run in this order for each configuration: broker port, telemetry topic, then
		// authorization set. The first failure shows its message and returns false, so only one
		// error appears at a time. An empty map returns true.
		for (HonoServiceConfiguration conf : configMap.values()) {
			if (conf.getMqttPortId() == null) {
				MessageBoxUtil.showError("mqtt.service.error.selectBroker");
				return false;
			}

			if (StringUtils.isEmpty(conf.getTelemetryTopic())) {
				MessageBoxUtil.showError("mqtt.service.error.compileTelemetryTopic");
				return false;
			}

			if (!VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
				MessageBoxUtil.showError("cloud.service.error.selectVariables");
				return false;
			}
		}
		return true;
	}

	/**
	 * Verifica se è possibile aggiungere un altro broker valido in base alla licenza
	 */
	private boolean validateLicense() {
		// The validator receives the number of configurations already pending save, before the new
		// one is added; with two tabs open it gets 2. Any exception, including a license that
		// cannot be read, counts as a failed check.
		try {
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			return MaxHonoValidator.validate(license, configToSaveMap.size());
		} catch (Exception e) {
			logger.error("Licenza non valida per i Servizi Hono o numero massimo di brokers configurabili raggiunto");
			return false;
		}
	}

	/**
	 * Ricarica la pagina per il riavvio del WebLogger
	 */
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");

		try {
			// sendRedirect with null reloads the current page. If it throws, the busy indicator is
			// cleared and the error is shown with the exception text appended.
			Executions.sendRedirect(null);
		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showErrorString(Labels.getLabel("config.errMsg.configSaveError") + " " + e);
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	/**
	 * Metodo richiamato all'undo della prima tab
	 */
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		// The flag is cleared before the redirect. The reloaded page builds a new window whose
		// init reads the stored configurations again, so unsaved additions and removals are not
		// kept.
		buttonBar.setDirty(false);
		Executions.sendRedirect(null);
	}

	/**
	 * Metodo richiamato all'aggiunta di un nuovo tab di configurazione Hono
	 */
	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		// The license limit is checked before a configuration is created, so a refused click
		// leaves both maps and the tabs unchanged.
		if (!validateLicense()) {
			MessageBoxUtil.showError("mqtt.service.error.maxServicesReached");
			return;
		}

		HonoServiceConfiguration serviceConfig = (HonoServiceConfiguration) configurationManager
				.createConfig(ServiceType.HONO);
		/* Preparo i dati della configurazione Hono */
		configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		// A new tab is itself an unsaved change, even before the user edits any field.
		buttonBar.setDirty(true);
	}
}
