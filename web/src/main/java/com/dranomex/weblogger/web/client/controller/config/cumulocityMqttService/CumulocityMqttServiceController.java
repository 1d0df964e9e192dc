/*
 * Hosts one tab per Cumulocity MQTT service and owns the configurations those tabs edit.
 * Configurations of the Cumulocity MQTT class load into configToSaveMap, keyed by service id, and
 * addTabPanel embeds each one with its creation arguments. Removing a tab moves its entry into
 * configToRemoveMap. Save validates the save map, shows a busy overlay and echoes onRestartWL,
 * which shuts the WebLogger down, deletes removed configurations, writes the kept ones, restarts
 * the WebLogger and reloads the page. Undo only reloads, which drops unsaved edits.
 */
package com.dranomex.weblogger.web.client.controller.config.cumulocityMqttService;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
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
@ZkController(name = "cumulocityMqttServiceCtl")
public class CumulocityMqttServiceController extends DLComposer {
	
	private static final long serialVersionUID = 7647205031196505893L;
	private static final Logger logger = LoggerFactory.getLogger(CumulocityMqttServiceController.class);
	
	@ZkComponent
	private Tab addTab;
    @ZkComponent
    private ButtonBar buttonBar;
    @ZkComponent
    private Tabs tabs;
    @ZkComponent
    private Tabpanels tabPanels;
    @ZkComponent
    private Window cumulocityMqttServiceWindow;
    
    @Autowired
    private WebLoggerController wlCtl;
    
    @Autowired
    private WLWebClientPathUtil pathUtil;
    
	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	PropertiesConfiguration propConfig;
	ServiceConfigurationManager configurationManager;
	RemoveTabNotifier removeNotifier;
    
    // le configurazioni da salvare
    private Map<Integer,CumulocityMqttServiceConfiguration> configToSaveMap;
    // le configurazioni che sono state impostate per essere rimosse
    private Map<Integer,CumulocityMqttServiceConfiguration> configToRemoveMap;
    EventListener dirtyEventListener;
    AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
    
    public CumulocityMqttServiceController() {
    	propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
    	// Both maps start empty. init fills the save map, and tab removals fill the remove map.
    	configToSaveMap = new HashMap<Integer, CumulocityMqttServiceConfiguration>();
    	configToRemoveMap = new HashMap<Integer, CumulocityMqttServiceConfiguration>();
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

    	// Called by a child tab's remove button with its service id. An id not in the save map, or
    	// one already removed, returns null and nothing happens, so repeated removals are
    	// harmless.
    	removeNotifier = new RemoveTabNotifier() {
			
			@Override
			public void tabIdToRemove(int idx) {
				CumulocityMqttServiceConfiguration conf = configToSaveMap.remove(idx);
				
				if(conf != null) {
					configToRemoveMap.put(idx, conf);

					// Finds the panel and the tab by the ids addTabPanel gave them; for service 4,
					// these are tab_4 and Broker_4. The button bar becomes dirty only when the
					// panel is found.
					for(Object c : tabPanels.getChildren()) {
						if(((Component)c).getId().equals("tab_" + idx)) {
							tabPanels.removeChild((Component)c);
							
							buttonBar.setDirty(true);
							break;
						}
					}
					
					for(Object c : tabs.getChildren()) {
						if(((Component)c).getId().equals("Broker_" + idx)) {
							tabs.removeChild((Component)c);
				    		break;
						}
					}
				}
			}
		};

    	this.init();	
    }
    
    /**
     * Inizializza il form
     */
    private void init() {
    	// Only configurations of the Cumulocity MQTT class get a tab and a save-map entry. Other
    	// entries for this service type are skipped.
    	List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.CUMULOCITY);
    	for(Integer serviceId : servicesIdsList) {
    		ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.CUMULOCITY);
    		if(configuration instanceof CumulocityMqttServiceConfiguration) {
	    		configToSaveMap.put(serviceId, (CumulocityMqttServiceConfiguration)configuration);
	    		
	    		this.addTabPanel(serviceId, (CumulocityMqttServiceConfiguration)configuration,false);
    		}
    	}
    	
    	// With no stored service, a fresh configuration is created and opened as a new panel, so
    	// the page offers one editable broker.
    	if(servicesIdsList == null || servicesIdsList.size() == 0) {
	    	//se non ce n'è neanche uno ne parto uno vuoto
    		CumulocityMqttServiceConfiguration serviceConfig = (CumulocityMqttServiceConfiguration)configurationManager.createConfig(ServiceType.CUMULOCITY);
    		
	    	configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
	    	this.addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
    	}
    	
    }
    
    /**
     * Builds the tab header and panel for one service and embeds the per-service page in the
     * panel. The label also becomes the service instance name; for example, service 4 gets
     * Broker_4. A missing authorization set is replaced with a new one before the child reads it.
     */
    private void addTabPanel(int serviceId, CumulocityMqttServiceConfiguration config, boolean isNew) {
    	
    	Tab newTab = new Tab();
    	Tabpanel tabPanel = new Tabpanel();

		String name = "Broker_" + serviceId;
		
		newTab.setLabel(name);
		config.setServiceInstanceName(name);
		
		if(config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.CUMULOCITY.toString()));
		}
		
    	newTab.setId("Broker_" + serviceId);
		tabPanel.setId("tab_" + serviceId);
		
    	// These keys are the ones the child controller reads in doAfterCompose. Passing the same
    	// config instance lets its edits reach configToSaveMap.
    	Map<String,Object> args = new HashMap<String, Object>();
    	args.put("cumulocityMqttServiceConfig", config);
    	args.put("cumulocityMqttButtonBar", buttonBar);
    	args.put("cumulocityMqttRemoveNotifier", removeNotifier);
    	args.put("cumulocityMqttTabId", serviceId);
    	args.put("cumulocityMqttNewPanel", isNew);

    	Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/cumulocityMqttServiceConfig.zul", tabPanel, args);

		Component addTab = cumulocityMqttServiceWindow.getFellow("addTab");
		
		tabPanel.appendChild(addTabPanel);

		// The add tab is taken out and appended again after the new tab, so it stays last in the
		// strip.
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		// The newest tab is selected, so after init the last loaded service is the one shown.
		newTab.setSelected(true);
		
		tabPanels.appendChild(tabPanel);
    }
    
    /**
     * L'utente ha premuto il tasto "salva": valida la configurazione e avvia il riavvio del WebLogger
     */
    @ZkEvent(id="buttonBar", event="onSave")
    public void onSave() {

    	logger.debug("Salvataggio richiesto");
    	// Nothing is saved or restarted if any configuration fails validation.
    	if(!this.validateConfig(configToSaveMap)) {
    		return;
    	}
		
    	Clients.showBusy(Labels.getLabel("weblogger.stopping"));
    	// Echoing lets the busy overlay reach the browser before onRestartWL starts the long
    	// restart in a later request.
    	Events.echoEvent("onRestartWL", self, null);
    	
    	// The dirty flag clears at once, before the restart has run. A failed restart shows its
    	// own error.
    	buttonBar.setDirty(false);
    }
    
    /**
     * Checks configurations in map order and stops at the first problem with a single error box.
     * It checks first for a missing broker port, then for an authorization set rejected by
     * VariableAndVirtualVariablesUtil. An empty map passes.
     */
    public boolean validateConfig(Map<Integer,CumulocityMqttServiceConfiguration> configMap) {

		for(CumulocityMqttServiceConfiguration conf : configMap.values()) {
			if(conf.getMqttPortId() == null) {
				MessageBoxUtil.showError("mqtt.service.error.selectBroker");
				return false;
			}
			
			if(!VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
				MessageBoxUtil.showError("cloud.service.error.selectVariables");
				return false;
			}
		}
    	
    	return true;
	}

	private boolean validateLicense() {
		return true;
	}
	
    // DLComposer binds no onXxx methods: the echoed event reaches this one through @ZkEvent.
    @ZkEvent(event = "onRestartWL")
    public void onRestartWL(Event event)
	{
		logger.debug("Riavvio WebLogger");
		// Set once shutdown succeeds, so the catch block restarts the WebLogger only if it was
		// actually stopped.
		boolean restartPending = false;
		try
		{
			this.wlCtl.shutdownWeblogger();
			restartPending = true;
			
			// Eseguo le modifiche di configurazione
			for(Integer serviceId : this.configToRemoveMap.keySet()) {
				// Removals run before saves. If an exception occurs part way through, the
				// remaining changes are not applied, but the catch block still restarts the
				// WebLogger.
				configurationManager.removeConfiguration(serviceId, ServiceType.CUMULOCITY);
			}
			
			for(Integer serviceId : this.configToSaveMap.keySet()) {
				configurationManager.saveConfiguration(this.configToSaveMap.get(serviceId));
			}
			
			
			// After a successful restart, the flag and the busy overlay are cleared, and a
			// redirect to null reloads the current page with the saved state.
			this.wlCtl.startWeblogger(true);		
			restartPending = false;
			Clients.clearBusy();
			Executions.sendRedirect(null);
		}
		catch(Exception e)
		{
			if (restartPending) {
				try {
					this.wlCtl.startWeblogger(true);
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
	 * Disegna in locale eseguendo una redirect
	 */
	@ZkEvent(id="buttonBar", event="onUndo")
	public void onUndo() {
		// Reloading discards the in-memory maps and the child edits, since nothing has been
		// written yet.
		buttonBar.setDirty(false);
		Executions.sendRedirect(null);
	}
	
	@ZkEvent(id="addTab", event="onClick")
	public void onAddTab() {
		if(!this.validateLicense()) {
			MessageBoxUtil.showError("mqtt.service.error.maxServicesReached");
			return;
		}
		
		// Each click creates a configuration with its own service id, adds it to the save map and
		// opens it as a new panel. It is stored only on save.
		CumulocityMqttServiceConfiguration serviceConfig = (CumulocityMqttServiceConfiguration)configurationManager.createConfig(ServiceType.CUMULOCITY);
    	configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		this.addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		
		buttonBar.setDirty(true);
	}
    
}
