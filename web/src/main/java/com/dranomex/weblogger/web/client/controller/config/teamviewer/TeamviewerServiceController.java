/*
 * Edits the Teamviewer service configurations as a row of tabs, with one panel per service id and
 * a trailing add tab. Stored configurations loaded at compose time go into configToSaveMap, the
 * add tab creates new ones there, and a child panel's remove notifier moves its entry to
 * configToRemoveMap and drops its tab and panel. Nothing is stored until save: onSave validates
 * every pending config, shows a busy overlay and echoes onRestartWL. That handler stops the
 * WebLogger, applies removals and saves, restarts it and reloads the page. Undo reloads the page
 * without storing, so both maps are rebuilt from storage.
 */
package com.dranomex.weblogger.web.client.controller.config.teamviewer;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.services.teamviewer.MaxTeamviewerValidator;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "teamviewerServiceCtl")
public class TeamviewerServiceController extends DLComposer {
	
	private static final long serialVersionUID = 7647205031196505893L;
	private static final Logger logger = LoggerFactory.getLogger(TeamviewerServiceController.class);
	
	@ZkComponent
	private Tab addTab; 
	/** la barra dei bottoni per salvare/annullare le modifiche */
	@ZkComponent
	private ButtonBar buttonBar;
	/** i tabs */
	@ZkComponent
	private Tabs tabs;
	/** tab panels */
	@ZkComponent
	private Tabpanels tabPanels;
	@ZkComponent
	private Window teamviewerServiceWindow;
	@Autowired
	private WebLoggerController wlCtl;
	@Autowired
	private WLWebClientPathUtil pathUtil;
	
	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	PropertiesConfiguration propConfig;
	ServiceConfigurationManager configurationManager;
	
	RemoveTabNotifier removeNotifier;
	
	/**
	 * Pending configurations keyed by service id, each written on save; every broker tab on screen
	 * has its entry here.
	 */
	private Map<Integer, TeamviewerServiceConfiguration> configToSaveMap;
	/**
	 * Configurations whose tab was closed, keyed by service id and deleted from storage on save.
	 * The notifier moves an id out of configToSaveMap, so an id sits in at most one of the two
	 * maps.
	 */
	private Map<Integer, TeamviewerServiceConfiguration> configToRemoveMap;
	
	EventListener dirtyEventListener;
	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	
	/**
	 * The maps and manager are created here so that init, called from doAfterCompose, can fill
	 * them.
	 */
	public TeamviewerServiceController(){
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		configToSaveMap = new HashMap<Integer, TeamviewerServiceConfiguration>();
		configToRemoveMap = new HashMap<Integer, TeamviewerServiceConfiguration>();
		configurationManager = new ServiceConfigurationManager();
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dirtyEventListener = new EventListener(){
			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};
		
		// Called by a child panel with its service id. It acts only while the id is still pending,
		// so a repeated call for the same id does nothing. Panel and tab are found by the ids
		// addTabPanel gives them, "tab_" and "Broker_" plus the id.
		removeNotifier = new RemoveTabNotifier(){
			@Override
			public void tabIdToRemove(int idx) {
				
				TeamviewerServiceConfiguration conf = configToSaveMap.remove(idx);
				if(conf != null){
					configToRemoveMap.put(idx, conf);
				
					//rimuovi tabPanel
					for (Object c : tabPanels.getChildren()) {
						if(((Component) c).getId().equals("tab_"+idx)){
							tabPanels.removeChild( ((Component) c));
							// The bar is marked dirty only when the matching panel was found.
							buttonBar.setDirty(true);
							break;
						}
					}
					
					//rimuovi tab
					for(Object c : tabs.getChildren()){
						if(((Component) c).getId().equals("Broker_"+idx)){
							tabs.removeChild(((Component) c));
							break;
						}
					}
				}
			}
		};
		
		// Must run after removeNotifier is built, because addTabPanel hands it to every child
		// panel it creates.
		init();
    }
	
	private void init(){
		
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.TEAMVIEWER);
		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.TEAMVIEWER);
			// An id whose stored configuration is not a TeamviewerServiceConfiguration gets no tab
			// and is neither saved nor removed.
			if (configuration instanceof TeamviewerServiceConfiguration) {
				configToSaveMap.put(serviceId, (TeamviewerServiceConfiguration) configuration);
				addTabPanel(serviceId, (TeamviewerServiceConfiguration) configuration, false);
			}
		}
		
		// With nothing stored, one fresh config is shown as a new panel so the page is not left
		// with only the add tab; unlike onAddTab, the bar is not marked dirty.
		if (servicesIdsList == null || servicesIdsList.size()==0) {			
			TeamviewerServiceConfiguration serviceConfig = (TeamviewerServiceConfiguration) configurationManager.createConfig(ServiceType.TEAMVIEWER);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}
	}
	
	/**
	 * For service id 3 this makes a tab with id and label "Broker_3" and a panel with id "tab_3".
	 * It also overwrites the config's instance name with that label. The child page gets the
	 * config, bar, notifier, id and new flag as arguments.
	 */
	private void addTabPanel(int serviceId, TeamviewerServiceConfiguration config, boolean isNew) {
		
		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();
		
		String name ="Broker_"+serviceId;
		newTab.setLabel(name);
		
		config.setServiceInstanceName(name);
		// A config without an authorization set gets a new empty one for the TEAMVIEWER type
		// before the child panel sees it.
		if (config.getAuthorizationSet() == null)
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class)
					.createNewAuthorizationSet(ServiceType.TEAMVIEWER.toString()));
		
		newTab.setId("Broker_"+serviceId);		
		tabPanel.setId("tab_"+serviceId);
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("teamviewerServiceConfig", config);
		args.put("teamviewerButtonBar", buttonBar);
		args.put("teamviewerRemoveNotifier", removeNotifier);
		args.put("teamviewerTabId", serviceId);
		args.put("teamviewerNewPanel", isNew);
		
		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/teamviewerServiceConfig.zul", tabPanel, args);
		final Component addTab = this.teamviewerServiceWindow.getFellow("addTab");
		tabPanel.appendChild(addTabPanel);
		
		// The add tab is detached and re-appended, so after each addition it sits after the new
		// broker tab.
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		newTab.setSelected(true);
		tabPanels.appendChild(tabPanel);
	}
	
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		logger.debug("Salvataggio richiesto");
		// When validation fails the method returns and the dirty flag is left unchanged.
		if(validateConfig(configToSaveMap) == false)
			return;
		
		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		// The restart runs in a later echoed event, so the busy overlay reaches the client before
		// the blocking shutdown begins.
		Events.echoEvent("onRestartWL", self, null);
		// Cleared before the restart runs; onRestartWL sets it back if storing fails.
		buttonBar.setDirty(false);
	}
	
	/**
	 * Checks each config in turn for a port id, a non-empty telemetry topic and a valid
	 * authorization set. It stops at the first failure with one message, and returns true for an
	 * empty map. HashMap order decides which config is reported first.
	 */
	public boolean validateConfig(Map<Integer, TeamviewerServiceConfiguration> configMap) {
		for(TeamviewerServiceConfiguration conf : configMap.values()){
			if(conf.getTeamviewerPortId() == null){
				MessageBoxUtil.showError("mqtt.service.error.selectBroker");
				return false;
			}
			if(StringUtils.isEmpty(conf.getTelemetryTopic())){
				MessageBoxUtil.showError("mqtt.service.error.compileTelemetryTopic");
				return false;
			}
			
			if(VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet()) == false){
				MessageBoxUtil.showError("cloud.service.error.selectVariables");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Counts the pending configs before the new one is added, e.g. two open tabs are checked as 2.
	 * Any exception while reading or checking the license counts as a refusal.
	 */
	private boolean validateLicense() {
		try {
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			 return MaxTeamviewerValidator.validate(license, configToSaveMap.size());
		} catch(Exception ex) {
			logger.error("Licenza non valida per brokers TEAMVIEWER o numero massimo di brokers configurabili raggiunto");
			return false;
		}
	}
	
	/**
	 * The order is shutdown, then removals, then saves, then start. This way stored files never
	 * change while the WebLogger is running, and a removed id is gone before the remaining ones
	 * are written.
	 */
	// DLComposer binds no onXxx methods: the echoed event reaches this one through @ZkEvent.
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(final Event event) {
		logger.debug("Riavvio WebLogger");
		// Lets the catch block restart the WebLogger only when the shutdown itself succeeded.
		boolean stopped = false;
		try {
			wlCtl.shutdownWeblogger();
			stopped = true;
			for(Integer serviceId:configToRemoveMap.keySet()){
				configurationManager.removeConfiguration(serviceId, ServiceType.TEAMVIEWER);
			}
			
			// Removals and saves done before a failure stay applied; the catch block does not undo
			// them.
			for(Integer serviceId:configToSaveMap.keySet()){
				configurationManager.saveConfiguration(configToSaveMap.get(serviceId));
			}
			wlCtl.startWeblogger(true);
			
			Clients.clearBusy();
			// A null URI reloads the current page, rebuilding this controller and its maps from
			// the stored state.
			Executions.sendRedirect(null);
		}catch (Exception e) {
			Clients.clearBusy();
			//errore nel salvataggio
			buttonBar.setDirty(true);
			if (stopped) {
				// A failed restart is only logged; the save error message is still shown.
				try {
					wlCtl.startWeblogger(true);
				} catch (Exception ex) {
					logger.error("Errore durante il riavvio del WebLogger", ex);
				}
			}
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger",e);
		}
	}
	
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		buttonBar.setDirty(false);
		// Reloading drops both pending maps, so no added or closed tab is stored.
		Executions.sendRedirect(null);
	}
	
	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		// The license check comes first, so no config is created once the allowed count is
		// reached.
		if (validateLicense() == false) {
			MessageBoxUtil.showError("mqtt.service.error.maxServicesReached");
			return;
		}
		TeamviewerServiceConfiguration serviceConfig = (TeamviewerServiceConfiguration) configurationManager.createConfig(ServiceType.TEAMVIEWER);
		configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		buttonBar.setDirty(true);
	}
}
