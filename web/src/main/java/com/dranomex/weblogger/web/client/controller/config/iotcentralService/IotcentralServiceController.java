package com.dranomex.weblogger.web.client.controller.config.iotcentralService;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.configurationmanager.IotCentralConfigurationManager;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.serviceconfig.IotCentralServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.iotcentral.MaxIotCentralValidator;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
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

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.groovy.parser.antlr4.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Window;

/**
 * Page controller for the IoT Central services page: one tab per stored service, plus the "addTab"
 * tab, which is always kept last. Saving restarts the WebLogger.
 */
@Controller
@ZkController(name = "iotcentralServiceCtl")
public class IotcentralServiceController extends DLComposer {

	private static final long serialVersionUID = 7647205031196505893L;

	/*
	 * LOGGER
	 */
	private static final Logger logger = LoggerFactory.getLogger(IotcentralServiceController.class);

	/*
	 * COMPONENT DECLARATION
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
	private Window iotcentralServiceWindow;

	/*
	 * AUTOWIRED DECLARATION
	 */

	@Autowired
	private WebLoggerController wlCtl;

	@Autowired
	private WLWebClientPathUtil pathUtil;

	/*
	 * PROPERTY DECLARATION
	 */

	XcfgService xcfgService;

	PropertiesConfiguration propConfig;

	/**
	 * Contiene il manager delle configurazioni con le quali e' possibile
	 * effettuare il salvataggio delle varie ServiceConfiguration
	 * 
	 */
	ServiceConfigurationManager configurationManager;

	RemoveTabNotifier removeNotifier;

	/**
	 * Contiene le configurazioni relative ai servizi che si vogliono salvare
	 * alla pressione del pulsante Save
	 * 
	 * 
	 */
	private Map<Integer, IotCentralServiceConfiguration> configToSaveMap;

	private Map<Integer, IotCentralServiceConfiguration> configToRemoveMap;

	EventListener dirtyEventListener;

	/**
	 * Recupera le informazioni riguardantri i permessi dai file di
	 * configurazione del weblogger
	 * 
	 */
	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

	/*
	 * METHODS IMPLEMENTATION
	 */

	public IotcentralServiceController() {
		xcfgService = WebLoggerRegistry.get(XcfgService.class);
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		configToSaveMap = new HashMap<Integer, IotCentralServiceConfiguration>();
		configToRemoveMap = new HashMap<Integer, IotCentralServiceConfiguration>();
		configurationManager = new ServiceConfigurationManager();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Any component this listener is attached to marks the page as having unsaved changes.
		dirtyEventListener = new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}

		};

		removeNotifier = new RemoveTabNotifier() {
			@Override
			public void tabIdToRemove(int idx) {
				// Only a service still in the save map is moved to the remove map. Asking twice
				// for the same id finds nothing the second time and changes nothing.
				IotCentralServiceConfiguration conf = configToSaveMap.remove(idx);

				if (conf != null) {

					configToRemoveMap.put(idx, conf);

					// CERCA IL TABPANEL DA RIMUOVERE
					for (Object c : tabPanels.getChildren()) {
						if (((Component) c).getId().equals("tab_" + idx)) {
							tabPanels.removeChild(((Component) c));
							buttonBar.setDirty(true);
							break;
						}
					}

					// CERCA IL TAB DA RIMUOVERE
					for (Object c : tabs.getChildren()) {
						if (((Component) c).getId().equals("IotCentral_" + idx)) {
							tabs.removeChild(((Component) c));
							// The panel is removed first. The page is marked dirty only when a
							// matching panel was found.
							return;
						}
					}
				}
			}
		};

		init();
	}

	/**
	 * Permette l'inizializzazione di iotcentralServiceWindow
	 * 
	 */
	private void init() {
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.IOTCENTRAL);

		for (Integer serviceId : servicesIdsList) {
			// RECUPERA LA SERVICECONFIGURATION PER IL SERVIZIO RELATIVO
			// AL SERVICEID
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.IOTCENTRAL);
			// Configurations of any other class get no tab and are never saved from this page.
			if (configuration instanceof IotCentralServiceConfiguration) {
				// GENERA I TAB PER LE VARIE SERVICECONFIGURATION
				configToSaveMap.put(serviceId, (IotCentralServiceConfiguration) configuration);
				addTabPanel(serviceId, (IotCentralServiceConfiguration) configuration, false);
			}
		}

		// When no service is stored, one new unsaved configuration is created, so the page always
		// opens with at least one tab.
		if (servicesIdsList == null || servicesIdsList.size() == 0) {
			IotCentralServiceConfiguration serviceConfig = (IotCentralServiceConfiguration) configurationManager.createConfig(ServiceType.IOTCENTRAL);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}
	}

	/**
	 * @param serviceId
	 *            : Identificativo del servizio nel creare il tabPanel
	 * @param config
	 *            : {@link IotCentralServiceConfiguration} relativa al servizio
	 * @param isNew
	 *            : se il tab e' appena inserito o meno
	 */
	private void addTabPanel(int serviceId, IotCentralServiceConfiguration config, boolean isNew) {

		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();

		String name = "IotCentral_" + serviceId;

		newTab.setLabel(name);
		// The tab id equals its label, "IotCentral_" plus the service id. The remove notifier
		// finds tabs by this exact string, and panels by "tab_" plus the id, so both formats must
		// stay in step with the lookups there.
		newTab.setId(newTab.getLabel());

		tabPanel.setId("tab_" + serviceId);

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("iotcentralServiceConfig", config);
		args.put("iotcentralButtonBar", buttonBar);
		args.put("iotcentralRemoveNotifier", removeNotifier);
		// The included page gets the shared button bar, the remove notifier and its own id, so it
		// can mark the page dirty and ask for its own tab to be removed.
		args.put("iotcentralTabId", serviceId);
		args.put("iotcentralNewPanel", isNew);

		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/iotcentralServiceConfig.zul", tabPanel, args);

		Component addTab = iotcentralServiceWindow.getFellow("addTab");

		tabPanel.appendChild(addTabPanel);

		// The add tab is detached and appended again after the new tab, so it stays the last tab
		// whatever the order of creation.
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		newTab.setSelected(true);

		tabPanels.appendChild(tabPanel);
	}

	/**
	 * Dopo aver verificato che tutte le ServiceConfiguration siano state
	 * completate nel modo corretto permette di salvarle
	 * 
	 * @param configMap
	 */
	public void validateAndSave(final Map<Integer, IotCentralServiceConfiguration> configMap) {

		boolean emptyMapping = false;

		// The first configuration missing an app scope, a SAS key or readable rights shows one
		// error and stops; nothing is saved. An empty device mapping only raises a warning.
		for (IotCentralServiceConfiguration conf : configMap.values()) {
			if (StringUtils.isEmpty(conf.getAppScope())) {
				MessageBoxUtil.showError("iotcentral.service.noappscope");
				return;
			}

			if (StringUtils.isEmpty(conf.getSASKey())) {
				MessageBoxUtil.showError("iotcentral.service.nosaskey");
				return;
			}

			if (conf.getAuthorizationSet().getReadablesList() == null || conf.getAuthorizationSet().getReadablesList().isEmpty()) {
				MessageBoxUtil.showError("iotcentral.service.noright");
				return;
			}

			if (conf.getMappedDevices().isEmpty()) {
				emptyMapping = true;
			}

		}

		if (emptyMapping) {
			// When any configuration has no mapped devices, saving and restarting run only from
			// the listener given to the question box.
			MessageBoxUtil.showWarningQuestion("iotcentral.service.nodevices", new EventListener() {

				@Override
				public void onEvent(Event event) throws Exception {
					save(configMap.values());
					Clients.showBusy(Labels.getLabel("weblogger.stopping"));
					// The restart is posted as an echo event, so the busy message reaches the
					// browser before the blocking shutdown starts.
					Events.echoEvent("onRestartWL", self, null);
					buttonBar.setDirty(false);
				}

			});
		} else {
			save(configMap.values());
			Clients.showBusy(Labels.getLabel("weblogger.stopping"));
			Events.echoEvent("onRestartWL", self, null);
			buttonBar.setDirty(false);
		}

	}

	/**
	 * Permette di salvare le ServiceConfiguration
	 * 
	 * @param configToSave
	 *            ServiceConfiguration da salvare
	 */
	private void save(Collection<IotCentralServiceConfiguration> configToSave) {
		IotCentralConfigurationManager manager = new IotCentralConfigurationManager();
		for (IotCentralServiceConfiguration conf : configToSave) {
			manager.save(conf);
		}
	}

	/**
	 * Permette di verificare la validita' della licenza
	 * 
	 * @return true se la licenza e' valida, false altrimenti
	 */
	private boolean validateLicense() {
		try {
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			// The count passed is saved minus removed entries. For example, 3 in the save map and
			// 1 in the remove map gives 2.
			return MaxIotCentralValidator.validate(license, (configToSaveMap.size() - configToRemoveMap.size()));
		}

		catch (Exception e) {
			logger.error("Licenza non valida: numero massimo di IOTCENTRAL configurabili raggiunto");
			return false;
		}
	}

	// DLComposer binds no onXxx methods: the echoed event reaches this one through @ZkEvent.
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		boolean restartPending = false;
		try {
			// The WebLogger is stopped before configurations change and started only after all
			// removals and saves. Any exception skips the page reload; a stopped WebLogger is
			// started again in the catch.
			wlCtl.shutdownWeblogger();
			restartPending = true;

			// RIMUOVO TUTTE LE CONFIGURAZIONI CONTENUTE IN configToRemove
			for (Integer serviceId : configToRemoveMap.keySet()) {
				// Removals run before saves.
				if (serviceId != null && configurationManager != null)
					configurationManager.removeConfiguration(serviceId, ServiceType.IOTCENTRAL);
			}

			for (Integer serviceId : configToSaveMap.keySet()) {
				// Entries with no configuration or no service type are skipped.
				if (serviceId != null && configurationManager != null && configToSaveMap.get(serviceId) != null && configToSaveMap.get(serviceId).getServiceType() != null) {
					configurationManager.saveConfiguration(configToSaveMap.get(serviceId));
				}
			}

			wlCtl.startWeblogger(true);
			restartPending = false;
			Clients.clearBusy();
			Executions.sendRedirect(null);

		}

		catch (Exception e) {
			if (restartPending) {
				try {
					wlCtl.startWeblogger(true);
				} catch (Exception ex) {
					logger.error("Errore durante il riavvio del WebLogger", ex);
				}
			}
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	/**
	 * Evento generato dalla buttonBar alla pressione del button Cancel. Permette
	 * semplicemente di ricaricare la pagina dal server, evitando di fare il
	 * commit della lista dei servizi alla pressione del pulsante Save
	 */
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		// Dirty is cleared before reloading. The reload drops both maps, so nothing done since the
		// last save is kept.
		buttonBar.setDirty(false);
		Executions.sendRedirect(null);
	}

	/**
	 * Evento scatenato dai componenti della buttonBar a seguito della pressione del
	 * pulsante Save. Richiama la verifica della validita' di tutti i servizi
	 * inseriti nelle varie tabs e il riavvio del WebLogger nel
	 * caso in cui tutte le ServiceConfiguration siano state completate con successo
	 */
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		logger.debug("Salvataggio richiesto");
		validateAndSave(configToSaveMap);
	}

	/**
	 * Evento generato a seguito della pressione del pulsante addTab per aggiungere
	 * una configurazione IotCentral con relativa tab
	 */
	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		// The license is checked before a configuration is created. When the check fails, no tab
		// is added and the maps stay unchanged.
		if (!validateLicense()) {
			MessageBoxUtil.showError("iotcentral.service.error.maxServicesReached");
			return;
		}

		IotCentralServiceConfiguration serviceConfig = (IotCentralServiceConfiguration) configurationManager.createConfig(ServiceType.IOTCENTRAL);
		configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		buttonBar.setDirty(true);
	}
}
