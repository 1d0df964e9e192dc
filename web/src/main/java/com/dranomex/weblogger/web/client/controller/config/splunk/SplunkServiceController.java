/*
 * Drives a ZK window that edits Splunk service configurations, one tab per service, with an add
 * tab always kept last. Stored configurations are loaded once through a
 * ServiceConfigurationManager into an in-memory map keyed by service id. Closing a tab moves its
 * entry into a second map of pending removals. Saving validates the pending configurations, then
 * deletes the removed ones and writes the rest through SPLUNKCFG, notifying the scheduler for
 * each. The button bar's dirty flag tracks unsaved edits, and undo or a restart reloads the page.
 */
package com.dranomex.weblogger.web.client.controller.config.splunk;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.SPLUNKCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxIotHubValidator;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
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
@ZkController(name = "splunkServiceCtl")
public class SplunkServiceController extends DLComposer{

	private static final Logger logger = LoggerFactory.getLogger(SplunkServiceController.class);
	
	/**
	 * Components injected by id from the composed window; addTab is the trailing tab whose click
	 * creates a new service.
	 */
	@ZkComponent private Tab addTab;
	@ZkComponent private ButtonBar buttonBar;
	@ZkComponent private Tabs tabs;
	@ZkComponent private Tabpanels tabPanels;
	@ZkComponent private Window splunkServiceWindow;
	
	@Autowired
	private WebLoggerController wlCtl;
	@Autowired
	private WLWebClientPathUtil pathUtil;
	
	XcfgService xcfgService;
	PropertiesConfiguration propConfig;
	ServiceConfigurationManager configurationManager;

	RemoveTabNotifier removeNotifier;
	
	/**
	 * Services to be written on save, keyed by service id, including new unsaved ones; the same id
	 * builds the tab ids Splunk_<id> and tab_<id>.
	 */
	private Map<Integer, SplunkServiceConfiguration> configToSaveMap;
	/**
	 * Services whose tabs were closed, keyed by id; an entry only arrives here by being moved out
	 * of configToSaveMap, and nothing here moves it back.
	 */
	private Map<Integer, SplunkServiceConfiguration> configToRemoveMap;
	
    EventListener dirtyEventListener;
    
    AuthorizationsService authService;
    
    /**
     * Only registry lookups and empty maps are set up here; the tabs are built later, from
     * doAfterCompose through init.
     */
    public SplunkServiceController() {
    	xcfgService = WebLoggerRegistry.get(XcfgService.class);
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");;
		configToSaveMap = new HashMap<>();
		configToRemoveMap = new HashMap<>();
		configurationManager = new ServiceConfigurationManager();
    }
	
	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // Marks the button bar dirty whenever it is fired.
        dirtyEventListener = new EventListener() {
            @Override
            public void onEvent(Event event) throws Exception {
                buttonBar.setDirty(true);
            }
        };
        
        // Passed to every tab page. A removal request moves the configuration from configToSaveMap
        // to configToRemoveMap, then detaches its panel and tab by id. An id not in
        // configToSaveMap, such as one already removed, changes nothing.
        removeNotifier = new RemoveTabNotifier() {
			@Override
			public void tabIdToRemove(int idx) {
				SplunkServiceConfiguration conf = configToSaveMap.remove(idx);
				if(conf != null) {
					configToRemoveMap.put(idx, conf);
					for(Object c: tabPanels.getChildren()) {
						if(((Component) c).getId().equals("tab_"+idx)) {
							tabPanels.removeChild((Component) c);
							// The form is marked dirty only when a matching panel was found and
							// detached.
							buttonBar.setDirty(true);
							break;
						}
					}
					
					for(Object c: tabs.getChildren()) {
						if(((Component) c).getId().equals("Splunk_"+idx)) {
							tabs.removeChild((Component) c);
							break;
						}
					}

				}
			}
		};
    // Runs last so removeNotifier already exists when init hands it to each tab page.
    init();

    }
	
	private void init() {
		// Every stored Splunk id gets an entry in configToSaveMap and a tab marked as not new; ids
		// whose configuration is not a SplunkServiceConfiguration are skipped.
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.SPLUNK);
		ServiceConfiguration configuration;
		for(Integer serviceId: servicesIdsList) {
			configuration = configurationManager.getConfiguration(serviceId, ServiceType.SPLUNK);
			if(configuration instanceof SplunkServiceConfiguration) {
				configToSaveMap.put(serviceId, (SplunkServiceConfiguration)configuration );
				addTabPanel(serviceId, (SplunkServiceConfiguration)configuration, false );
			}
		}
		
		// With no stored service, one blank configuration is opened as a new tab so the window has
		// something to edit.
		if(servicesIdsList == null || servicesIdsList.size() == 0) {
			SplunkServiceConfiguration serviceConfig = (SplunkServiceConfiguration)configurationManager.createConfig(ServiceType.SPLUNK);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}
	}
	
	/**
	 * Builds one tab and panel for a service, includes the Splunk configuration page inside the
	 * panel, and selects the new tab.
	 */
	private void addTabPanel(int serviceId, SplunkServiceConfiguration config, boolean isNew) {
		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();
		String name="Splunk_" +  serviceId;
		newTab.setLabel(name);
		// The tab label is also written into the configuration as its instance name, so id 3 gives
		// Splunk_3 in both places.
		config.setServiceInstanceName(name);
		
		// Configurations without an authorization set, such as freshly created ones, get a new
		// Splunk set, so validateConfig never sees a null set for a tab built here.
		if(config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.SPLUNK.toString()));
		}
		// removeNotifier searches for these exact id patterns, so a change here needs the same
		// change there.
		newTab.setId("Splunk_"+ serviceId);
		tabPanel.setId("tab_"+serviceId);
		
		// The included page receives the configuration it edits, the shared button bar, the
		// removal notifier, its own id and whether it is new.
		Map<String, Object> args = new HashMap<>();
		args.put("splunkServiceConfig", config);
		args.put("splunkButtonBar", buttonBar);
		args.put("splunkRemoveNotifier",removeNotifier);
		args.put("splunkTabId",serviceId);
		args.put("splunkNewPanel", isNew);

		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/splunkServiceConfig.zul", tabPanel, args);
		
		// keep the "add" tab as the last one
		Component addTab = splunkServiceWindow.getFellow("addTab");
		tabPanel.appendChild(addTabPanel);
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		// During init each loaded tab is selected in turn, so the last one added ends up selected.
		newTab.setSelected(true);
		tabPanels.appendChild(tabPanel);

	}
	
	@ZkEvent(id = "buttonBar", event = "onSave")
    public void onSave() {
        logger.debug("Salvataggio richiesto");
        
    	// Nothing is deleted or written when any configuration fails validation; validateConfig
    	// has already shown the message.
    	if(!validateConfig(configToSaveMap)) {
    		return;
    	}
    	
        boolean saveFailed = false;
        // Removed services are deleted before the kept ones are written. An IOException on one
        // service is logged, and the loop goes on with the next.
        for(Integer serviceId : configToRemoveMap.keySet()) {
        	try {
				SPLUNKCFG.delete(configToRemoveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigDeleted(configToRemoveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
        
    	for(Integer  serviceId : configToSaveMap.keySet()) {
        	try {
				SPLUNKCFG.save(configToSaveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigSaved(configToSaveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
    	
    	// On any failure the dirty flag is left set, so the changes still count as unsaved.
    	if (saveFailed) {
    		MessageBoxUtil.showError("config.errMsg.configSaveError");
    		return;
    	}
    	MessageBoxUtil.showInfoString(Labels.getLabel("config.saveOk"));
    	
    	buttonBar.setDirty(false);
    }
	
	/**
	 * Checks configurations in map order and stops at the first one with an empty host, an empty
	 * token or an authorization set the utility rejects, showing one error for it. An empty map
	 * returns true.
	 */
	public boolean validateConfig(Map<Integer,SplunkServiceConfiguration>  configMap) {
		for (SplunkServiceConfiguration conf : configMap.values()) {
			if(StringUtils.isEmpty(conf.getHost())) {
				MessageBoxUtil.showError("azure.error.identityNotRegistered");
				return false;
			}
			if(StringUtils.isEmpty(conf.getToken())) {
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
	 * Passes the license and the service count, taken as configToSaveMap size minus
	 * configToRemoveMap size, to the validator. Any exception, such as an unreadable license file,
	 * is logged and counts as a refusal.
	 */
	private boolean validateLicense() {
		try {
			LicenseText license= LicenseManager.getLicense(pathUtil.getLicensePath());
			return MaxIotHubValidator.validate(license, configToSaveMap.size() - configToRemoveMap.size());
		}
		catch(Exception e) {
			logger.error("Licenza non valida per azure IotHub o numero massimo di brokers configurabili raggiunto");
		}
		
		return false;
	}

    /**
     * Applies pending changes through configurationManager while the logger is stopped: shutdown,
     * removals, saves, then start. restartPending is true only between a successful shutdown and a
     * successful start, so the catch block starts the logger again only when it was left stopped.
     */
    public void onRestartWL(Event event) {
        logger.debug("Riavvio WebLogger");
        boolean restartPending = false;
        
        try {
            wlCtl.shutdownWeblogger();
            restartPending = true;
            
        	for(Integer serviceId : configToRemoveMap.keySet()) {
            	configurationManager.removeConfiguration(serviceId, ServiceType.SPLUNK);
    		}
        	
        	for(Integer  serviceId : configToSaveMap.keySet()) {
        		configurationManager.saveConfiguration(configToSaveMap.get(serviceId));
    		}
        	wlCtl.startWeblogger(true);
        	restartPending = false;
        	
            Clients.clearBusy();

            // A null redirect reloads the current page.
            Executions.sendRedirect(null);
        } catch (Exception e) {
            if (restartPending) {
                try {
                    wlCtl.startWeblogger(true);
                } catch (Exception ex) {
                    logger.error("Errore durante il riavvio del WebLogger", ex);
                }
            }
            // The busy indicator is cleared on the failure path as well as on success.
            Clients.clearBusy();
            MessageBoxUtil.showError("config.errMsg.configSaveError");
            logger.error("Errore durante il riavvio del WebLogger", e);
        }

    }
    
    @ZkEvent(id = "buttonBar", event = "onUndo")
    public void onUndo() {
        // Clears the dirty flag and reloads the page, so edits, additions and removals held in the
        // two maps are not kept.
        buttonBar.setDirty(false);
        Executions.sendRedirect(null);
    }
    
    
    @ZkEvent(id = "addTab", event = "onClick")
    public void onAddTab() {
    	// The license is checked before anything is created, so a refused click leaves both maps
    	// and the tabs unchanged.
    	if(!validateLicense()) {
    		MessageBoxUtil.showError("azure.service.error.maxServicesReached");
    		return;
    	}

		SplunkServiceConfiguration serviceConfig = (SplunkServiceConfiguration) configurationManager.createConfig(ServiceType.SPLUNK);
		// A new configuration goes straight into configToSaveMap, so the next save validates and
		// writes it.
		configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);

 		buttonBar.setDirty(true);
	}

}
