/*
 * Drives a ZK window that edits SQL service configurations, one tab per service, with an add tab
 * always kept last. Stored SQL configurations are loaded once through a
 * ServiceConfigurationManager into an in-memory map keyed by service id. Closing a tab moves its
 * entry into a map of pending removals. Saving validates the kept configurations, then deletes the
 * removed ones and writes the rest through SQLCFG, notifying the scheduler for each. Adding a
 * service is gated by the license, which can limit the window to a single SQL service.
 */
package com.dranomex.weblogger.web.client.controller.config.sql;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.lv.validator.MaxSqlServicesValidator;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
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
@ZkController(name = "sqlCtl")
public class SqlController extends DLComposer{

	private static final Logger logger = LoggerFactory.getLogger(SqlController.class);
	
	/**
	 * Components injected by id from the composed window; addTab is the trailing tab whose click
	 * creates a new service.
	 */
	@ZkComponent private Tab addTab;
	@ZkComponent private ButtonBar buttonBar;
	@ZkComponent private Tabs tabs;
	@ZkComponent private Tabpanels tabPanels;
	@ZkComponent private Window sqlWindow;
	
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
	 * builds the tab ids Sql_<id> and tab_<id>.
	 */
	private Map<Integer, SqlServiceConfiguration> configToSaveMap;
	/**
	 * Services whose tabs were closed; entries only arrive here by being moved out of
	 * configToSaveMap.
	 */
	private Map<Integer, SqlServiceConfiguration> configToRemoveMap;
	
    EventListener dirtyEventListener;
    
    AuthorizationsService authService;
    
    public SqlController() {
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
        
        // Passed to every tab page. A removal request moves the configuration into
        // configToRemoveMap and detaches its panel and tab by id. An id not in configToSaveMap,
        // such as one already removed, changes nothing.
        removeNotifier = new RemoveTabNotifier() {
			@Override
			public void tabIdToRemove(int idx) {
				SqlServiceConfiguration conf = configToSaveMap.remove(idx);
				if(conf != null) {
					configToRemoveMap.put(idx, conf);
					for(Object c: tabPanels.getChildren()) {
						if(((Component) c).getId().equals("tab_"+idx)) {
							tabPanels.removeChild((Component) c);
							buttonBar.setDirty(true);
							break;
						}
					}
					
					for(Object c: tabs.getChildren()) {
						if(((Component) c).getId().equals("Sql_"+idx)) {
							tabs.removeChild((Component) c);
							break;
						}
					}

				}
			}
		};
    // Runs last so removeNotifier exists before init passes it to each tab page.
    init();

    }
	
	private void init() {
		// Each stored SQL id whose configuration is a SqlServiceConfiguration is kept for saving
		// and shown as a tab that is not new.
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.SQL);
		ServiceConfiguration configuration;
		for(Integer	serviceId: servicesIdsList) {
			configuration = configurationManager.getConfiguration(serviceId, ServiceType.SQL);
			if(configuration instanceof SqlServiceConfiguration) {
				configToSaveMap.put(serviceId, (SqlServiceConfiguration)configuration );
				addTabPanel(serviceId, (SqlServiceConfiguration)configuration, false );
			}
		}
		
		// With no stored service, one blank configuration is opened as a new tab.
		if(servicesIdsList == null || servicesIdsList.size() == 0) {
			SqlServiceConfiguration serviceConfig = (SqlServiceConfiguration)configurationManager.createConfig(ServiceType.SQL);
			configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}
	}
	
	/**
	 * Builds one tab and panel for a service, includes the SQL configuration page in the panel,
	 * and selects the new tab.
	 */
	private void addTabPanel(int serviceId, SqlServiceConfiguration config, boolean isNew) {
		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();
		String name="Sql_" +  serviceId;
		newTab.setLabel(name);
		// The tab label is also the configuration's instance name, so id 2 gives Sql_2 in both
		// places.
		config.setServiceInstanceName(name);
		
		// A missing authorization set is replaced with a new SQL set, so validateConfig never sees
		// a null set for a tab built here.
		if(config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.SQL.toString()));
		}
		// removeNotifier looks tabs and panels up by these exact patterns, so both places must
		// change together.
		newTab.setId("Sql_"+ serviceId);
		tabPanel.setId("tab_"+serviceId);
		
		// The included page receives the configuration it edits, the shared button bar, the
		// removal notifier, its own id and whether it is new.
		Map<String, Object> args = new HashMap<>();
		args.put("SQLServiceConfig", config);
		args.put("SQLButtonBar", buttonBar);
		args.put("SQLRemoveNotifier",removeNotifier);
		args.put("SQLTabId",serviceId);
		args.put("SQLNewPanel", isNew);

		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/sqlConfig.zul", tabPanel, args);
		
		// keep the "add" tab as the last one
		Component addTab = sqlWindow.getFellow("addTab");
		tabPanel.appendChild(addTabPanel);
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		newTab.setSelected(true);
		tabPanels.appendChild(tabPanel);

	}
	
	@ZkEvent(id = "buttonBar", event = "onSave")
    public void onSave() {
        logger.debug("Salvataggio richiesto");
        
    	// A failed validation stops the save before any delete or write; validateConfig has
    	// already shown the message.
    	if(!validateConfig(configToSaveMap)) {
    		return;
    	}
    	
        boolean saveFailed = false;
        // Deletions run before saves. An IOException on one service is logged, and the loop
        // continues with the next.
        for(Integer serviceId : configToRemoveMap.keySet()) {
        	try {
				SQLCFG.delete(configToRemoveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigDeleted(configToRemoveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
        
    	for(Integer  serviceId : configToSaveMap.keySet()) {
        	try {
				SQLCFG.save(configToSaveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigSaved(configToSaveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
    	
    	// Any failed delete or save leaves the dirty flag set.
    	if (saveFailed) {
    		MessageBoxUtil.showError("config.errMsg.configSaveError");
    		return;
    	}
    	MessageBoxUtil.showInfoString(Labels.getLabel("config.saveOk"));
    	
    	buttonBar.setDirty(false);
    }
	
	/**
	 * Checks configurations in map order and stops at the first one with an empty IP address, an
	 * empty connector or a rejected authorization set, showing one error for it. An empty map
	 * returns true.
	 */
	public boolean validateConfig(Map<Integer,SqlServiceConfiguration>  configMap) {
		for (SqlServiceConfiguration conf : configMap.values()) {
			if(StringUtils.isEmpty(conf.getIpAddress())) {
				MessageBoxUtil.showError("mysql.service.error.ipaddress");
				return false;
			}
			if(StringUtils.isEmpty(conf.getConnector())) {
				MessageBoxUtil.showError("mysql.service.error.connector");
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
		try {
			// When the license info flags SQL Server or MySQL, at most one SQL service is allowed.
			// With 1 kept and 0 removed, 1 - 0 is not below 1, so adding is refused; with 0 kept
			// it is allowed.
			Boolean isSql = (WebLoggerRegistry.get(LicenseInfo.class).isSqlserver() || WebLoggerRegistry.get(LicenseInfo.class).isMysql()); 
			if(isSql) {
				if (configToSaveMap.size() - configToRemoveMap.size() < 1) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				// Otherwise the license file decides, given only the configToSaveMap size.
				LicenseText license= LicenseManager.getLicense(pathUtil.getLicensePath());
				return MaxSqlServicesValidator.validate(license, configToSaveMap.size());
			}
			
		}
		catch(Exception e) {
			// Any exception is logged and treated as a refusal.
			logger.error("Licenza non valida per servizi SQL o numero massimo di servizi configurabili raggiunto");
		}
		
		return false;
	}

    /**
     * Stops the logger, applies removals and then saves through configurationManager, and starts
     * the logger again. On success the busy indicator is cleared and the page reloads. Any
     * exception from any step is logged and shows the save error, and the page is not reloaded.
     */
    public void onRestartWL(Event event) {
        logger.debug("Riavvio WebLogger");
        
        try {
            wlCtl.shutdownWeblogger();
            
        	for(Integer serviceId : configToRemoveMap.keySet()) {
            	configurationManager.removeConfiguration(serviceId, ServiceType.SQL);
    		}
        	
        	for(Integer  serviceId : configToSaveMap.keySet()) {
        		configurationManager.saveConfiguration(configToSaveMap.get(serviceId));
    		}
        	wlCtl.startWeblogger(true);
        	
            Clients.clearBusy();

            // A null redirect reloads the current page.
            Executions.sendRedirect(null);
        } catch (Exception e) {
            Clients.clearBusy();
            MessageBoxUtil.showError("config.errMsg.configSaveError");
            logger.error("Errore durante il riavvio del WebLogger", e);
        }

    }
    
    @ZkEvent(id = "buttonBar", event = "onUndo")
    public void onUndo() {
        // Clears the dirty flag and reloads the page, so the pending changes in both maps are not
        // kept.
        buttonBar.setDirty(false);
        Executions.sendRedirect(null);
    }
    
    
    @ZkEvent(id = "addTab", event = "onClick")
    public void onAddTab() {
    	// The license is checked first, so a refused click changes neither the maps nor the tabs.
    	if(!validateLicense()) {
    		MessageBoxUtil.showError("sql.error.maxServicesReached");
    		return;
    	}

		SqlServiceConfiguration serviceConfig = (SqlServiceConfiguration) configurationManager.createConfig(ServiceType.SQL);
		// The new configuration joins configToSaveMap at once and is validated and written on the
		// next save.
		configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);

 		buttonBar.setDirty(true);
	}

}
