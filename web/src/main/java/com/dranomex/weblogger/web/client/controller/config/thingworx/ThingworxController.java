/*
 * Manages every Thingworx service configuration as a tab in one window and saves them all
 * together. On compose it creates a remove notifier, loads each stored Thingworx configuration
 * into configToSaveMap, and opens one tab per configuration from the thingworxConfig zul. Each tab
 * gets an argument map holding the same config object, the shared button bar and the notifier, so
 * edits made in a tab change the objects in configToSaveMap. Removing a tab moves its config into
 * configToRemoveMap. onSave first deletes removed configs, then saves the remaining ones, and
 * notifies the scheduler for each. Undo reloads the page, and adding a tab first checks the
 * license.
 */
package com.dranomex.weblogger.web.client.controller.config.thingworx;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxThingworxValidator;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Window;

/**
 * Controller per la gestione complessiva delle configurazioni Thingworx
 *
 */
@Controller
@ZkController(name = "thingworxCtl")
public class ThingworxController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(ThingworxController.class);

	@ZkComponent
	private Tab addTab;
	@ZkComponent
	public ButtonBar buttonBar;

	@ZkComponent
	private Tabs tabs;
	@ZkComponent
	private Tabpanels tabPanels;
	@ZkComponent
	private Window thingworxWindow;
	
	@Autowired
	private WebLoggerController wlCtl;

	@Autowired
	protected WLWebClientPathUtil pathUtil;

	@ZkComponent
	private Panel connectionPanel;

	protected XcfgService xcfgService;	
	protected PropertiesConfiguration propConfig;
	protected ServiceConfigurationManager configurationManager;
	protected RemoveTabNotifier removeNotifier;

	protected Map<Integer, ThingworxServiceConfiguration> configToSaveMap;
	protected Map<Integer, ThingworxServiceConfiguration> configToRemoveMap;
	protected EventListener dirtyEventListener;
	protected AuthorizationsService authService;

	/**
	 * Both maps are keyed by service id; they start empty and are filled by init, onAddTab and the
	 * remove notifier.
	 */
	public ThingworxController() {
		super();
		xcfgService = WebLoggerRegistry.get(XcfgService.class);
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		configToSaveMap = new HashMap<Integer, ThingworxServiceConfiguration>();
		configToRemoveMap = new HashMap<Integer, ThingworxServiceConfiguration>();
		configurationManager = new ServiceConfigurationManager();
	}

	/**
	 * Tab ids are this prefix plus the service id, for example "Thingworx_4"; addTabPanel and the
	 * remove notifier both build ids this way, so they must stay in step.
	 */
	public String getTabName(){
		return "Thingworx_";
	}

	public ServiceType getServiceType(){
		return ServiceType.THINGWORX;
	}

	public String getZul(){
		return "/config/cloud/thingworxConfig.zul";
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		//Listener genrico per scatenare un setDirty sulla buttonbar
		dirtyEventListener = new EventListener(){
			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};

		//Crea il notifier per la rimozione del tabElement
		removeNotifier = new RemoveTabNotifier(){
			@Override
			public void tabIdToRemove(int idx) {
				// Acts only if the id is still in the save map, so a second removal request for
				// the same id changes nothing; the panel id "tab_" + idx is the one addTabPanel
				// assigns.
				ThingworxServiceConfiguration conf = configToSaveMap.remove(idx);
				if(conf != null){
					configToRemoveMap.put(idx, conf);
					for(Object c : tabPanels.getChildren()){
						if(((Component)c).getId().equals("tab_" + idx)){
							tabPanels.removeChild((Component)c);
							buttonBar.setDirty(true);
							break;
						}
					}
					for(Object c : tabs.getChildren()){
						if(((Component)c).getId().equals(getTabName() + idx)){
							tabs.removeChild((Component)c);
							break;
						}
					}
				}
			}
		};
		init();
	}

	private void init() {
		// Stored ids whose configuration is not a ThingworxServiceConfiguration are skipped, so
		// they never reach either map or get a tab.
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(getServiceType());

		//Carica tutti gli id
		for(Integer serviceId: servicesIdsList){
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.THINGWORX);
			if(configuration instanceof ThingworxServiceConfiguration){
				configToSaveMap.put(serviceId, (ThingworxServiceConfiguration) configuration);			
				addTabPanel(serviceId, (ThingworxServiceConfiguration) configuration, false);
			}
		}	
		// With no stored services, one fresh configuration is created and shown as a new panel, so
		// the window never opens empty; the button bar is not marked dirty in this case.
		if(servicesIdsList == null || servicesIdsList.size() == 0){
			ThingworxServiceConfiguration serviceConfig = (ThingworxServiceConfiguration) configurationManager.createConfig(getServiceType());
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);

		}				
	}

	//aggiunge il tabPanel col relativo zul; Occhio che la tabpanel e' solo un contenitore per il tab
	private void addTabPanel(int serviceId, ThingworxServiceConfiguration config, boolean isNew) {

		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();

		String name = getTabName() + serviceId;
		newTab.setLabel(name);
		newTab.setId(name);
		
		// The instance name is set to the same string as the tab label and id.
		config.setServiceInstanceName(name);
		
		// A configuration without an authorization set gets a new empty one, so validateConfig
		// always has a set to check.
		if(config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(getServiceType().toString()));
		}

		tabPanel.setId("tab_" + serviceId);

		// The zul is built inside the panel with these arguments; its ThingworxConfigController
		// reads them in getWidget.
		Component addTabPanel = Executions.getCurrent().createComponents(getZul(), tabPanel,  createArgs(serviceId, config, isNew));

		// The add tab is taken out and put back after the new tab, so it always stays last:
		// [Thingworx_1, addTab] becomes [Thingworx_1, Thingworx_2, addTab].
		Component addTab = getWindow().getFellow("addTab");

		tabPanel.appendChild(addTabPanel);
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);

		newTab.setSelected(true);

		tabPanels.appendChild(tabPanel);
	}

	/**
	 * These keys form the contract with ThingworxConfigController.getWidget; renaming one here
	 * without changing it there leaves that field unset in the tab.
	 */
	protected Map<String, Object> createArgs(int serviceId, ThingworxServiceConfiguration config, boolean isNew) {	
		//Parametri passati allo zul
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("ThingworxServiceConfig", config);
		args.put("ThingworxButtonBar", buttonBar);
		args.put("ThingworxRemoveNotifier", removeNotifier);
		args.put("ThingworxTabId", serviceId);
		args.put("ThingworxNewPanel", isNew);
		return args;
	}

	public Window getWindow() {
		return thingworxWindow;
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		logger.debug("Salvataggio richiesto");
		
		// The first configuration whose variable selection fails validation aborts the whole save
		// before any file is deleted or written.
		if(!validateConfig(configToSaveMap)) return;

		boolean saveFailed = false;
		//memorizzo in un file le configurazioni completamente modificate
		for(Integer serviceId : configToRemoveMap.keySet()){
			try {
				THINGWORXCFG.delete(configToRemoveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigDeleted(configToRemoveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}

		for(Integer serviceId : configToSaveMap.keySet()){
			try {
				THINGWORXCFG.save(configToSaveMap.get(serviceId));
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
	
	public boolean validateConfig(Map<Integer, ThingworxServiceConfiguration> configMap) {
		for(ThingworxServiceConfiguration conf : configMap.values()) {
			if(!VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
				MessageBoxUtil.showError("cloud.service.error.selectVariables");
				return false;
			}
		}
		
		return true;
	}

	protected boolean validateLicense() {
		try {
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			// The count passed to the validator is saved minus removed entries; with three in the
			// save map and one in the remove map it is 2. Any exception, including a missing
			// license, makes the check fail.
			return MaxThingworxValidator.validate(license, (configToSaveMap.size() - configToRemoveMap.size()));
		} catch (Exception e) {	
			logger.error("Licenza non valida per i servizi thingworx o numero massimo di servizi configurabili raggiunto");
		}
		return false;
	}

	/**
	 * Riavvia il WebLogger.
	 */
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			// A redirect to null reloads the current page; if it throws, the busy overlay is
			// cleared and an error is shown.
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
		// Unsaved edits live only in this page's maps and config objects, so the reload drops them
		// and init rebuilds the tabs from the stored configurations.
		Executions.sendRedirect(null);
	}

	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {

		// The license check comes first, so no configuration or tab is created when the limit is
		// reached.
		if(!validateLicense()){
			MessageBoxUtil.showError("sql.error.maxServicesReached");
			return;
		}

		ThingworxServiceConfiguration serviceConfig = (ThingworxServiceConfiguration) configurationManager.createConfig(getServiceType());
		// The new configuration goes straight into the save map, so it is written on the next save
		// even if its tab is never edited.
		configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		buttonBar.setDirty(true);
	}
	
}
