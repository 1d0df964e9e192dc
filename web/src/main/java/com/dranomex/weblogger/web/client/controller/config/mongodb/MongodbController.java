/*
 * Drives a ZK page that edits MongoDB service configurations, one tab per service. On compose it
 * loads the stored MONGODB configurations into configToSaveMap and builds a tab for each, or one
 * fresh tab when none exist. Each tab hosts mongodbConfig.zul, which gets its configuration, the
 * button bar, the remove notifier and its id. When the notifier reports an id, the entry moves
 * from configToSaveMap to configToRemoveMap. Saving validates every pending configuration, deletes
 * removed ones and saves kept ones through MONGODBCFG, and notifies the scheduler of each; undo
 * reloads the page.
 */
package com.dranomex.weblogger.web.client.controller.config.mongodb;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxMongodbServicesValidator;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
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
@ZkController(name = "mongodbCtl")
public class MongodbController extends DLComposer {

	/** The logger */
	private static final Logger logger = LoggerFactory.getLogger(MongodbController.class);

	@ZkComponent
	private Tab addTab;

	@ZkComponent
	private ButtonBar buttonBar;

	@ZkComponent
	private Tabs tabs;

	@ZkComponent
	private Tabpanels tabPanels;

	@ZkComponent
	private Window mongodbWindow;

	@Autowired
	private WebLoggerController wlCtl;

	@Autowired
	private WLWebClientPathUtil pathUtil;

	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	/** Weblogger.properties configuration file */
	PropertiesConfiguration propConfig;
	/** Configuration manager */
	ServiceConfigurationManager configurationManager;

	/** Remove notifier */
	RemoveTabNotifier removeNotifier;

	/** Mappa di configurazioni di salvataggio */
	private Map<Integer, MongodbServiceConfiguration> configToSaveMap;
	/** Mappa di configurazioni per la rimozione */
	private Map<Integer, MongodbServiceConfiguration> configToRemoveMap;

	/**
	 * Set in doAfterCompose to a listener that marks the button bar dirty on any event it
	 * receives.
	 */
	EventListener dirtyEventListener;

	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

	/**
	 * Reads weblogger.properties through the registered WebLoggerConfig and creates both maps,
	 * keyed by service id; they must exist before doAfterCompose calls init.
	 */
	public MongodbController() {
		super();
		final WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
		propConfig = config.getConfig("weblogger.properties");
		configToSaveMap = new HashMap<Integer, MongodbServiceConfiguration>();
		configToRemoveMap = new HashMap<Integer, MongodbServiceConfiguration>();
		configurationManager = new ServiceConfigurationManager();
	}

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		// Composer setup runs first; the notifier and init below use tabs, tabPanels, buttonBar
		// and mongodbWindow.
		super.doAfterCompose(comp);
		this.dirtyEventListener = new EventListener() {
			@Override
			public void onEvent(final Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};
		// Acts only on ids still in configToSaveMap, so a repeated or unknown id does nothing. Ids
		// follow the naming in addTabPanel: for id 3 it removes panel tab_3 and tab Mongodb_3. The
		// dirty flag is set only when the panel is found.
		removeNotifier = new RemoveTabNotifier() {

			@Override
			public void tabIdToRemove(final int idx) {
				final MongodbServiceConfiguration conf = configToSaveMap.remove(idx);
				if (conf != null) {
					configToRemoveMap.put(idx, conf);
					// Ricerca tabpanel
					for (final Object c : tabPanels.getChildren()) {
						if (((Component) c).getId().equals("tab_" + idx)) {
							tabPanels.removeChild((Component) c);
							buttonBar.setDirty(true);
							break;
						}
					}
					// Ricerca tab
					for (final Object c : tabs.getChildren()) {
						if (((Component) c).getId().equals("Mongodb_" + idx)) {
							tabs.removeChild((Component) c);
							break;
						}
					}
				}

			}
		};
		// Runs last because addTabPanel hands removeNotifier to each included page.
		init();
	}

	/**
	 * Configurations returned for an id that are not MongodbServiceConfiguration get no tab. When
	 * the id list is empty, one new configuration is created and shown as a new panel, so the page
	 * always has at least one tab on open.
	 */
	private void init() {
		//Se esistono configurazioni già salvate, impostare la mappa iniziale con le configurazioni esistenti
		final List<Integer> servicesIdsList = this.configurationManager.getServicesIdsList(ServiceType.MONGODB);
		for (final Integer serviceId : servicesIdsList) {
			final ServiceConfiguration configuration = this.configurationManager.getConfiguration(serviceId, ServiceType.MONGODB);
			if (configuration instanceof MongodbServiceConfiguration) {
				configToSaveMap.put(serviceId, (MongodbServiceConfiguration) configuration);
				this.addTabPanel(serviceId, (MongodbServiceConfiguration) configuration, false);
			}
		}
		// Se non esistono salvataggi da caricare creare un tab nuovo
		if (servicesIdsList == null || servicesIdsList.size() == 0) {
			final MongodbServiceConfiguration serviceConfig = (MongodbServiceConfiguration) this.configurationManager.createConfig(ServiceType.MONGODB);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			this.addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}

	}

	/**
	 * Mutates the given config: its instance name becomes the tab label Mongodb_<id>, and it gets
	 * a new MONGODB authorization set if it has none. The tab id Mongodb_<id> and panel id
	 * tab_<id> are what removeNotifier searches for.
	 */
	private void addTabPanel(final int serviceId, final MongodbServiceConfiguration config, final boolean isNew) {
		final Tab newTab = new Tab();
		final Tabpanel tabPanel = new Tabpanel();
		final String name = "Mongodb_" + serviceId;
		newTab.setLabel(name);
		config.setServiceInstanceName(name);
		if (config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.MONGODB.toString()));
		}
		newTab.setId(name);
		tabPanel.setId("tab_" + serviceId);
		// Argument keys read by the included page; it gets the same button bar and remove notifier
		// objects the controller holds.
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("MONGODBServiceConfig", config);
		args.put("MONGODBButtonBar", this.buttonBar);
		args.put("MONGODBRemoveNotifier", this.removeNotifier);
		args.put("MONGODBTabId", serviceId);
		args.put("MONGODBNewPanel", isNew);
		final Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/mongodbConfig.zul", tabPanel, args);

		// Il tab "aggiungi" viene spostato in coda dopo il nuovo tab
		final Component addTab = mongodbWindow.getFellow("addTab");
		tabPanel.appendChild(addTabPanel);
		// Removing and re-appending the add tab keeps it last; for example [Mongodb_1, addTab]
		// becomes [Mongodb_1, Mongodb_2, addTab].
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		newTab.setSelected(true);
		// Panels are appended in the same order as tabs, since a ZK tabbox pairs tabs with panels
		// by position.
		tabPanels.appendChild(tabPanel);
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		logger.debug("Salvataggio richiesto");
		if (!validateConfig(configToSaveMap)) {
			return;
		}

		boolean saveFailed = false;
		//Eliminare configurazioni da rimuovere
		for (final Integer serviceId : configToRemoveMap.keySet()) {
			try {
				MONGODBCFG.delete(configToRemoveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigDeleted(configToRemoveMap.get(serviceId));
			} catch (final IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
		for (final Integer serviceId : configToSaveMap.keySet()) {
			try {
				MONGODBCFG.save(configToSaveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigSaved(configToSaveMap.get(serviceId));
			} catch (final IOException e) {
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
	 * Stops at the first configuration whose IP address is null or empty, or whose authorization
	 * set the utility rejects, and shows one error for it; an empty map passes.
	 */
	public boolean validateConfig(final Map<Integer, MongodbServiceConfiguration> configMap) {
		for (final MongodbServiceConfiguration conf : configMap.values()) {
			if (StringUtils.isEmpty(conf.getIpAddress())) {
				MessageBoxUtil.showError("mongodb.service.error.ipaddress");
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
	 * Passes the size of configToSaveMap minus the size of configToRemoveMap to the validator. For
	 * example, 3 and 1 give a count of 2. Any exception while reading or validating the license
	 * counts as a failure.
	 */
	private boolean validateLicense() {
		LicenseText license;
		try {
			license = LicenseManager.getLicense(pathUtil.getLicensePath());
			return MaxMongodbServicesValidator.validate(license, configToSaveMap.size() - configToRemoveMap.size());
		} catch (final Exception e) {
			logger.error("Licenza non valida per MongoDb configurabili raggiunto");
			return false;
		}
	}

	/**
	 * A null redirect reloads the current page. On failure it clears the busy indicator, shows the
	 * save error and logs the cause.
	 */
	public void onRestartWL(final Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			Executions.sendRedirect(null);
		} catch (final Exception e) {
			Clients.clearBusy();

			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		buttonBar.setDirty(false);
		Executions.sendRedirect(null);
	}

	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		if (!this.validateLicense()) {
			MessageBoxUtil.showError("mongodb.error.maxServicesReached");
			return;
		}

		final MongodbServiceConfiguration serviceConfig = (MongodbServiceConfiguration) this.configurationManager.createConfig(ServiceType.MONGODB);
		configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		this.addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		buttonBar.setDirty(true);
	}

}
