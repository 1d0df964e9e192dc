/*
 * Hosts the list page that shows one tab per MQTT service configuration. On compose it loads every
 * stored MQTT configuration into configToSaveMap and builds a tab for each; if none exists it
 * creates a fresh one. Tabs edit these config objects in place, and the remove notifier moves a
 * config from configToSaveMap to configToRemoveMap. onSave validates everything, deletes the
 * removed configs, saves the rest and notifies the scheduler of each change. onAddTab adds a
 * config only if the license allows another broker, and onUndo discards edits by reloading the
 * page.
 */
package com.dranomex.weblogger.web.client.controller.config.mqttService;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxMqttBrokersValidator;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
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
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Window;

/**
 * Controller per la pagina che contiene la lista di configurazioni configurate
 * per un servizio MQTT
 *
 */
@Controller
@ZkController(name = "mqttServiceCtl")
public class MqttServiceController extends DLComposer
{
    private static final long serialVersionUID = 7647205031196505893L;

    private static final Logger logger = LoggerFactory.getLogger(MqttServiceController.class);

    @ZkComponent
    private Tab addTab;

    @ZkComponent
    private ButtonBar buttonBar;

    @ZkComponent
    private Tabs tabs;

    @ZkComponent
    private Tabpanels tabPanels;
    
    @ZkComponent
    private Window mqttServiceWindow;

    @Autowired
    private WebLoggerController wlCtl;

    @Autowired
    private WLWebClientPathUtil pathUtil;
    
    XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

    PropertiesConfiguration propConfig;
    ServiceConfigurationManager configurationManager;
    RemoveTabNotifier removeNotifier;

    // Map<id,Configurazione>
    private Map<Integer, MqttServiceConfiguration> configToSaveMap;
    /**
     * Holds configs whose tabs were removed, waiting to be deleted on the next save; the notifier
     * moves each config here from configToSaveMap, so one id is never in both maps.
     */
    private Map<Integer, MqttServiceConfiguration> configToRemoveMap;

    EventListener dirtyEventListener;
    
    AuthorizationsService authService=WebLoggerRegistry.get(AuthorizationsService.class);

    public MqttServiceController()
    {
	this.propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	this.configToSaveMap = new HashMap<>();
	this.configToRemoveMap = new HashMap<>();

	this.configurationManager = new ServiceConfigurationManager();
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception
    {
	super.doAfterCompose(comp);

	dirtyEventListener = new EventListener()
	{
	    @Override
	    public void onEvent(Event event) throws Exception
	    {
		buttonBar.setDirty(true);
	    }
	};

	removeNotifier = new RemoveTabNotifier()
	{
	    @Override
	    public void tabIdToRemove(int idx)
	    {
		// Vengono rimossi i dati di configurazione della tab e le
		// componenti grafiche
		MqttServiceConfiguration conf = configToSaveMap.remove(idx);
		// Only a config still pending save is moved, so a repeated call for the same id does
		// nothing. The ids searched below are the "tab_" and "Broker_" ids given in addTabPanel.
		if (conf != null)
		{
		    configToRemoveMap.put(idx, conf);

		    for (Object c : tabPanels.getChildren())
		    {
			if (((Component) c).getId().equals("tab_" + idx))
			{
			    tabPanels.removeChild((Component) c);
			    buttonBar.setDirty(true);
			    break;
			}
		    }

		    for (Object c : tabs.getChildren())
		    {
			if (((Component) c).getId().equals("Broker_" + idx))
			{
			    tabs.removeChild((Component) c);
			    break;
			}
		    }
		}
	    }
	};

	init();
    }

    private void init()
    {

	// Each stored MQTT configuration gets its own tab, opened as an existing (not new) panel.
	List<Integer> servicesIdsList = configurationManager.getServicesIdsList(ServiceType.MQTT);

	for (Integer serviceId : servicesIdsList)
	{
	    ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId, ServiceType.MQTT);
	    // Configurations of any other class are skipped and never enter the save map.
	    if (configuration instanceof MqttServiceConfiguration)
	    {
		MqttServiceConfiguration serviceConfig = (MqttServiceConfiguration) configuration;

		configToSaveMap.put(serviceId, serviceConfig);
		addTabPanel(serviceId, serviceConfig, false);
	    }
	}

	// Nessun servizio configurato: viene creata una nuova configurazione
	if ((servicesIdsList == null) || (servicesIdsList.size() == 0))
	{
	    // With no stored services, one new configuration is created and opened as a new panel, so
	    // the page never starts empty.
	    MqttServiceConfiguration serviceConfig = (MqttServiceConfiguration) configurationManager.createConfig(ServiceType.MQTT);

	    configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);

	    addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
	}
    }

    private void addTabPanel(int serviceId, MqttServiceConfiguration config, boolean isNew)
    {
	Tab newTab = new Tab();
	Tabpanel tabPanel = new Tabpanel();

	// Tab label, instance name and tab id share one pattern; service 2 gives "Broker_2", and its
	// panel gets id "tab_2".
	String name = "Broker_" + serviceId;
	newTab.setLabel(name);
	config.setServiceInstanceName(name);
	
	if(config.getAuthorizationSet()==null) {
	    // A config without an authorization set gets a new one, so the rights popups and
	    // validateConfig always have a set to work on.
	    config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.MQTT.toString()));
	}

	newTab.setId("Broker_" + serviceId);
	tabPanel.setId("tab_" + serviceId);

	Map<String, Object> args = new HashMap<>();

	// These keys must match the names read in MqttServiceConfigController.doAfterCompose; the
	// button bar and notifier are shared objects, not copies.
	args.put("mqttServiceConfig", config);
	args.put("mqttButtonBar", buttonBar);
	args.put("mqttRemoveNotifier", removeNotifier);
	args.put("mqttTabId", serviceId);
	args.put("mqttNewPanel", isNew);
	Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/mqttServiceConfig.zul", tabPanel, args);

	// The add tab is detached and appended again so that it always stays after the newest broker
	// tab.
	Component addTab = mqttServiceWindow.getFellow("addTab");
	tabPanel.appendChild(addTabPanel);
	tabs.removeChild(addTab);
	tabs.appendChild(newTab);
	tabs.appendChild(addTab);
	newTab.setSelected(true);
	tabPanels.appendChild(tabPanel);

    }

    @ZkEvent(id = "buttonBar", event = "onSave")
    public void onSave()
    {
	logger.debug("Salvataggio richiesto");
	// Validation stops at the first invalid config and shows its error; nothing is deleted or
	// saved in that case.
	if (!validateConfig(configToSaveMap))
	{
	    return;
	}

	boolean saveFailed = false;
	// Cancellazioni prima del salvataggio
	for (Integer serviceId : configToRemoveMap.keySet())
	{
	    // Deletions run before saves. An IOException is logged and flagged, but the loop goes on,
	    // so one failing config does not block the others.
	    try
	    {
		MQTTCFG.delete(configToRemoveMap.get(serviceId));
		// Notifica della cancellazione allo scheduler
		ISCServiceSchedulator.get().notifyConfigDeleted(configToRemoveMap.get(serviceId));
	    }
	    catch (IOException e)
	    {
		logger.error(e.getMessage());
		saveFailed = true;
	    }
	}

	for (Integer serviceId : configToSaveMap.keySet())
	{
	    try
	    {
		// Every remaining config is written and reported to the scheduler, whether or not it was
		// edited.
		MQTTCFG.save(configToSaveMap.get(serviceId));
		// Notifica del salvataggio allo scheduler
		ISCServiceSchedulator.get().notifyConfigSaved(configToSaveMap.get(serviceId));
	    }
	    catch (IOException e)
	    {
		logger.error(e.getMessage());
		saveFailed = true;
	    }
	}

	// On any failure the dirty flag stays set, so the user can save again.
	if (saveFailed)
	{
	    MessageBoxUtil.showError("config.errMsg.configSaveError");
	    return;
	}
	MessageBoxUtil.showInfoString(Labels.getLabel("config.saveOk"));

	buttonBar.setDirty(false);
    }

    public boolean validateConfig(Map<Integer, MqttServiceConfiguration> configMap)
    {
	// Each config needs a broker, a non-empty telemetry topic and a valid authorization set; an
	// empty map passes.
	for (MqttServiceConfiguration conf : configMap.values())
	{
	    if (conf.getMqttPortId() == null)
	    {
		MessageBoxUtil.showError("mqtt.service.error.selectBroker");
		return false;
	    }

	    if (StringUtils.isEmpty(conf.getTelemetryTopic()))
	    {
		MessageBoxUtil.showError("mqtt.service.error.compileTelemetryTopic");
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
     * Valida la licenza verificando i brokers mqtt presenti con quelli
     * consentiti
     */
    private boolean validateLicense()
    {
	try
	{
	    LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
	    // The count is taken before the new config is added, so for example two existing brokers
	    // are checked as two, not three.
	    return (MaxMqttBrokersValidator.validate(license, configToSaveMap.size()));
	}
	catch (Exception e)
	{
	    // Any failure to read or check the license is treated as not allowed.
	    logger.error("Licenza non valida per brokers MQTT o numero massimo di brokers configurabili raggiunto");
	    return false;
	}
    }

    @ZkEvent(id = "buttonBar", event = "onUndo")
    public void onUndo()
    {
	// Dirty is cleared before the redirect; a null URI reloads the current page, which rebuilds
	// both maps from stored configs and drops unsaved edits.
	buttonBar.setDirty(false);
	Executions.sendRedirect(null);
    }

    @ZkEvent(id = "addTab", event = "onClick")
    public void onAddTab()
    {
	// The license check runs before anything is created, so a refused add leaves the maps and tabs
	// untouched.
	if (!validateLicense())
	{
	    MessageBoxUtil.showError("mqtt.service.error.maxServicesReached");
	    return;
	}

	MqttServiceConfiguration serviceConfig = (MqttServiceConfiguration) configurationManager.createConfig(ServiceType.MQTT);

	// The new config joins the save map straight away, so it is written on the next save unless
	// its tab is removed first.
	configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);

	addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);

	buttonBar.setDirty(true);
    }
}
