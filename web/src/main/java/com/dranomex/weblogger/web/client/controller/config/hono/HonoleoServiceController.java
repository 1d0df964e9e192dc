/*
 * Runs the configuration page for Hono services, with one tab per service and a trailing "add" tab
 * for creating more. At compose time the stored HONO configurations are loaded into
 * configToSaveMap, and each one is shown as a tab whose panel is built from an included page. That
 * page gets the shared button bar and the remove notifier. Closing a tab moves its configuration
 * from configToSaveMap into configToRemoveMap. Save validates everything, deletes the removed
 * configurations and then writes the remaining ones, notifying the scheduler of each. Adding a tab
 * first needs a license check, and undo reloads the whole page.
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
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Window;

@Controller
@ZkController(name = "honoleoServiceCtl")
public class HonoleoServiceController extends DLComposer {

	private static final long serialVersionUID = 7647205031196505893L;
	private static final Logger logger = LoggerFactory.getLogger(HonoleoServiceController.class);	
	
	/**
	 * The tab with id "addTab" must stay the last child of tabs, because addTabPanel detaches and
	 * re-appends it after every new tab.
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
	private Window honoleoServiceWindow;
	
	@Autowired
	private WebLoggerController wlCtl;
	
	@Autowired
	private WLWebClientPathUtil pathUtil;	
	
	/**
	 * Supplies the stored HONO service ids and creates new configurations, each with its own
	 * service id.
	 */
	private ServiceConfigurationManager configurationManager;
	/**
	 * Handed to every tab panel as "HONORemoveNotifier", so the included page can report its own
	 * service id when the user closes it.
	 */
	private RemoveTabNotifier removeNotifier;
	
	/**
	 * Keyed by service id, it holds every configuration currently shown in a tab, including new
	 * ones never saved; onSave validates and writes all of them, and its size is what the license
	 * check counts.
	 */
	private Map<Integer,HonoServiceConfiguration> configToSaveMap;
	/**
	 * Configurations whose tabs were closed; onSave deletes each one's stored file and notifies
	 * the scheduler.
	 */
	private Map<Integer,HonoServiceConfiguration> configToRemoveMap;	
	
	/**
	 * Costruttore
	 */	
	public HonoleoServiceController() {
		WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
		config.getConfig("weblogger.properties");	
		this.configToSaveMap=new HashMap<Integer, HonoServiceConfiguration>();
		this.configToRemoveMap=new HashMap<Integer, HonoServiceConfiguration>();
		this.configurationManager = new ServiceConfigurationManager();
	}	
		
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		new EventListener() {

			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};
		
		/**
		 * Evento generico :
		 * Questo evento viene generato ogni volta che l'utente rimuove un tab di configurazione
		 */
		this.removeNotifier = new RemoveTabNotifier() {
			// Only an id still present in configToSaveMap is acted on, so an unknown id or a
			// repeated call for the same id changes nothing. The ids searched, "tab_"+idx for the
			// panel and "Broker_"+idx for the tab, must match those set in addTabPanel, or the
			// configuration moves to the removal map while its tab stays visible.
			@Override
			public void tabIdToRemove(int idx) {
				//rimuovo la config da configToSaveMap solamente se esiste
				HonoServiceConfiguration conf = configToSaveMap.remove(idx);
				if (conf != null) {
					configToRemoveMap.put(idx, conf);
					
					for (Object c : tabPanels.getChildren()) {
						if (((Component)c).getId().equals("tab_"+idx)) {
							tabPanels.removeChild((Component)c);
							buttonBar.setDirty(true);
							break;
						}
					}
					
					for (Object c : tabs.getChildren()) {
						if (((Component)c).getId().equals("Broker_"+idx)) {
							tabs.removeChild((Component)c);
							break;
						}
					}
				}
			}
		};		
		// Must run after removeNotifier is assigned, since addTabPanel passes that notifier to
		// every panel it builds.
		init();
	}	
	
	/**
	 * <h1>init</h1>
	 * Inizializza i tabpanes con i dati provenienti dai file di configurazione
	 * 
	 */
	private void init() {
		// Stored configurations with a blank tenant id are neither shown nor put in
		// configToSaveMap, so saving never rewrites them. If ids exist but every one has a blank
		// tenant id, no tab is created at all.
		List<Integer> servicesIdsList = this.configurationManager.getServicesIdsList(ServiceType.HONO);
		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = this.configurationManager.getConfiguration(serviceId, ServiceType.HONO);
			if (configuration instanceof HonoServiceConfiguration && !StringUtils.isBlank(((HonoServiceConfiguration)configuration).getTenantId())) {
				this.configToSaveMap.put(serviceId,(HonoServiceConfiguration) configuration);
				this.addTabPanel(serviceId, (HonoServiceConfiguration)configuration, false);
			}
			
		}
		//Se non sono presenti tab di configurazione ne defininisco uno di default per consentire l'aggiunta di un nuovo servizio 
		if (servicesIdsList==null || servicesIdsList.size()==0) {
			// With no stored HONO services, one fresh configuration is shown as a new panel, so
			// the page opens with a tab ready to fill in.
			HonoServiceConfiguration serviceConfig = (HonoServiceConfiguration) this.configurationManager.createConfig(ServiceType.HONO);
			this.configToSaveMap.put(serviceConfig.getServiceId(),serviceConfig);
			this.addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}		
	}
	
	/**
	 * <h1>addTabPanel</h1>
	 * <p>crea un nuovo tabpanel e lo aggiunge alla pagina</p>
	 * @param serviceId (identificativo univoco del tab) 
	 */
	private void addTabPanel(int serviceId,HonoServiceConfiguration config, boolean isNew) {
		// The service id drives every name. For example, id 3 gives the tab label and id
		// "Broker_3", the panel id "tab_3", and the service instance name "Broker_3" written into
		// the configuration. A configuration without an authorization set is given a new HONO set
		// before the panel sees it.
		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();
		final String name = "Broker_"+serviceId;
		newTab.setLabel(name);
		config.setServiceInstanceName(name);
		if (config.getAuthorizationSet()==null) config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.HONO.toString()));
		newTab.setId(name);
		tabPanel.setId("tab_"+serviceId);
		Map<String,Object> args = new HashMap<String, Object>();
		args.put("HONOServiceConfig", config);
		args.put("HONOButtonBar", buttonBar);
		args.put("HONORemoveNotifier", this.removeNotifier);
		args.put("HONOTabId",serviceId);
		args.put("HONONewPanel",isNew);
		
		//Inserisco il TABBPANEL solo quando questo e' completo di COMPONENTE (figlio)
		final Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/honoleoServiceConfig.zul",tabPanel,args);
		Component addTab = this.honoleoServiceWindow.getFellow("addTab");
		tabPanel.appendChild(addTabPanel);
		// The "add" tab is detached and appended again after the new tab so that it always stays
		// last.
		this.tabs.removeChild(addTab);
		this.tabs.appendChild(newTab);
		this.tabs.appendChild(addTab);
		newTab.setSelected(true);
		this.tabPanels.appendChild(tabPanel);
	}	
	
	/**
	 * <h1>onSave</h1>
	 * Avviene quando viene premuto il tasto SAVE
	 * 
	 */
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		// Saving is all or nothing only for validation: one invalid configuration stops the save
		// before any file is deleted or written.
		logger.debug("Salvataggio richiesto");
    	
		if (!validateConfig(this.configToSaveMap)) return;
		
		boolean saveFailed = false;
		//Se il tab viene rimosso anche se già salvato si procede alla cancellazione del file di configurazione
		for (Integer serviceId : this.configToRemoveMap.keySet()) {
			try {
				HONOCFG.delete(this.configToRemoveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigDeleted(this.configToRemoveMap.get(serviceId));
			} catch (IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
					
		for (Integer serviceId : this.configToSaveMap.keySet()) {
			//Salvo tutte le configurazioni presenti
			try {
				HONOCFG.save(this.configToSaveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigSaved(this.configToSaveMap.get(serviceId));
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
	 * Checks the configurations in the map's iteration order and stops at the first one that has
	 * no MQTT port id, an empty telemetry topic, or an authorization set rejected by
	 * VariableAndVirtualVariablesUtil. Only that first message is shown.
	 */
	public boolean validateConfig(Map<Integer,HonoServiceConfiguration> configMap) {
		//controllo sia stato selezionato un broker MQTT e compilato il campo del topic telemetrico
		for (HonoServiceConfiguration conf : configMap.values()) {
			if (conf.getMqttPortId()==null) {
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
	 * Passes the number of tabs already open, not counting the one about to be added; closed tabs
	 * are no longer in the map and do not count. Any exception, such as a missing or unreadable
	 * license, counts as a failed check.
	 */
	private boolean validateLicense() {
		try {
			//Controllo del numero di Broker MQTT inseribili per il servizio nella tabPane
			LicenseText license = LicenseManager.getLicense(this.pathUtil.getLicensePath());
			return MaxHonoValidator.validate(license, this.configToSaveMap.size());
		} catch (Exception e) {
			logger.error("Licenza non valida per i Servizi Hono o numero massimo di brokers configurabili raggiunto");
			return false;
		}		
	}
	
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
	}
	
	
	/**
	 * <h1>onUndo</h1>
	 * <p>metodo chiamato quando l'utente abbandona
	 * la modifica</p>
	 * 
	 */	
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		// The dirty flag is cleared before the redirect. sendRedirect(null) reloads the current
		// page, which rebuilds the controller from the stored files and discards both maps.
		buttonBar.setDirty(false);
		//Il reload della pagina risolve il problema in modo brutale!!
		Executions.sendRedirect(null);
	}	
	
	/**
	 * <h1>onAddTab</h1>
	 * <p>metodo chiamato quando l'utente fa click sul tab di aggiunta</p>
	 */	
	@ZkEvent(id="addTab", event="onClick")
	public void onAddTab() {
		// When the license check fails, no configuration is created and the page stays as it was.
		if (!this.validateLicense()) {
			MessageBoxUtil.showError("mqtt.service.error.maxServicesReached");
			return;
		}		
		HonoServiceConfiguration serviceConfig = (HonoServiceConfiguration) this.configurationManager.createConfig(ServiceType.HONO);
		this.configToSaveMap.put(serviceConfig.getServiceId(),serviceConfig);
		this.addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		buttonBar.setDirty(true);
	}
}
