/*
 * Drives a ZK page that gives each Zendesk service configuration its own tab and panel. On compose
 * it loads the configurations held by the registered ZendeskUtility, or registers a new one, and
 * builds one tab per entry, creating a default entry when there are none. Edits are staged in two
 * maps keyed by service UUID until save. On save, removals and the staged entries are merged into
 * the shared configuration map and persisted. An echoed onRestartWL event then restarts WebLogger
 * and reloads the page.
 */
package com.dranomex.weblogger.web.client.controller.config.zendeskService;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxZendeskServicesValidator;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.ZendeskServiceConfiguration;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.zendesk.ZendeskUtility;
import com.license4j.LicenseText;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
@ZkController(name = "zendeskServiceCtl")
public class ZendeskServiceController extends DLComposer {

	private static final long serialVersionUID = 7647205031196505893L;
	private static final Logger logger = LoggerFactory.getLogger(ZendeskServiceController.class);

	@ZkComponent
	private Tab addTab;

	@ZkComponent
	private ButtonBar buttonBar;

	@ZkComponent
	private Tabs tabs;

	@ZkComponent
	private Tabpanels tabPanels;

	@ZkComponent
	private Window zendeskServiceWindow;

	protected PopupCloseNotifier popupCloseNotifier;
	@Autowired
	private WebLoggerController wlCtl;
	@Autowired
	private WLWebClientPathUtil pathUtil;

	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	
	PropertiesConfiguration propConfig;
	UUIDRemoveTabNotifier removeNotifier;
	/**
	 * Staging maps: an entry moves from the save map to the remove map when its tab is closed, and
	 * both are applied to configurationmap only in onSave.
	 */
	private Map<UUID, ZendeskServiceConfiguration> configToSaveMap;
	private Map<UUID, ZendeskServiceConfiguration> configToRemoveMap;
	EventListener dirtyEventListener;

	public ZendeskServiceController() {
		propConfig = WebLoggerRegistry
				.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		configToSaveMap = new HashMap<UUID, ZendeskServiceConfiguration>();
		configToRemoveMap = new HashMap<UUID, ZendeskServiceConfiguration>();
	}
	

	AuthorizationsService authService = WebLoggerRegistry
			.get(AuthorizationsService.class);

	KeyStoreLoader keyStore;

	/**
	 * Moves the configuration from the save map to the remove map and detaches its panel and tab,
	 * found by the ids addTabPanel gave them. An unknown or already removed UUID makes remove
	 * return null, so nothing happens. Only a detached panel marks the button bar dirty.
	 */
	public void tabIdToRemove(UUID idx) {
		ZendeskServiceConfiguration conf = configToSaveMap.remove(idx);
		if (conf != null) {
			configToRemoveMap.put(idx, conf);
			for (Object c : tabPanels.getChildren()) {
				if (((Component) c).getId().equals("tab_" + idx)) {
					tabPanels.removeChild((Component) c);
					buttonBar.setDirty(true);
					break;
				}
			}
			for (Object c : tabs.getChildren()) {
				if (((Component) c).getId().equals("Zendesk_" + idx)) {
					tabs.removeChild((Component) c);
					break;
				}
			}
		}
	}

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		dirtyEventListener = new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};

		// Creo la callback per la rimozione di un tab
		removeNotifier = new UUIDRemoveTabNotifier() {

			@Override
			public void tabIdToRemove(int idx) {
			}

			@Override
			public void tabIdToRemove(UUID idx) {
				ZendeskServiceConfiguration conf = configToSaveMap.remove(idx);
				if (conf != null) {
					configToRemoveMap.put(idx, conf);
					for (Object c : tabPanels.getChildren()) {
						if (((Component) c).getId().equals("tab_" + idx)) {
							tabPanels.removeChild((Component) c);
							buttonBar.setDirty(true);
							break;
						}
					}
					for (Object c : tabs.getChildren()) {
						if (((Component) c).getId().equals("Zendesk_" + idx)) {
							tabs.removeChild((Component) c);
							break;
						}
					}
				}
			}
		};

		// Creo i tab
		init();

		popupCloseNotifier = new PopupCloseNotifier() {

			@Override
			public void onOkPressed(Map<String, Object> returnParams) {
			}

			@Override
			public void onOkPressed() {
			}

			@Override
			public void onDeletePressed() {
			}

			@Override
			public void onCancelPressed() {
			}
		};
	}
	
	/**
	 * Set in init() from zendeskutility.getmap(); onSave edits it and then calls saveZendeskconfig
	 * on the same utility.
	 */
	ZendeskUtility zendeskutility;
	HashMap<UUID,ZendeskServiceConfiguration> configurationmap;

	/**
	 * Reuses the registered ZendeskUtility when it already has a map; otherwise a new utility is
	 * created and registered, so later pages find it.
	 */
	private void init() {
		zendeskutility = WebLoggerRegistry.get(ZendeskUtility.class);
		if (zendeskutility != null && zendeskutility.getmap() != null) {
			configurationmap = zendeskutility.getmap();
		} else {
			zendeskutility = new ZendeskUtility();
			WebLoggerRegistry.register(zendeskutility);
			configurationmap = zendeskutility.getmap();
		}
		// Creo un tab per ogni configurazione esistente
		Set<UUID> keys = configurationmap.keySet();
		for(UUID key : keys){
			// Every existing entry starts in the save map, so saving without edits writes each one
			// back unchanged.
			configToSaveMap.put(key, configurationmap.get(key));
			addTabPanel(key, configurationmap.get(key), false);
		}
		// Se non ci sono configurazioni, creo la prima di default
		if(keys.size() == 0){
			// Unlike onAddTab, the default entry also goes straight into configurationmap, and its
			// panel is flagged new through isNew.
			ZendeskServiceConfiguration serviceConfig = new ZendeskServiceConfiguration(UUID.randomUUID(), ServiceType.ZENDESK);
			configToSaveMap.put(serviceConfig.getServiceUUID(), serviceConfig);
			addTabPanel(serviceConfig.getServiceUUID(), serviceConfig, true);
			configurationmap.put(serviceConfig.getServiceUUID(), serviceConfig);
		}
	}

	/**
	 * Builds a Tab and Tabpanel whose ids embed the UUID, so UUID u gives tab id Zendesk_u and
	 * panel id tab_u, which is how tabIdToRemove finds them. It renders zendeskServiceConfig.zul
	 * into the panel with the configuration, button bar, remove notifier, UUID and new flag as
	 * arguments, then selects the new tab.
	 */
	private void addTabPanel(UUID serviceId, ZendeskServiceConfiguration config, boolean isNew) {
		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();
		String name = "Zendesk_"+serviceId;
		newTab.setLabel(name);
		// The instance name is rewritten every time the tab is built, so it always matches the tab
		// label.
		config.setServiceInstanceName(name);
		// A configuration without an authorization set gets a new one for the ZENDESK service type
		// before the panel sees it.
		if (config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry
					.get(AuthorizationsService.class)
					.createNewAuthorizationSet(ServiceType.ZENDESK.toString()));
		}
		newTab.setId("Zendesk_" + serviceId);
		tabPanel.setId("tab_" + serviceId);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zendeskServiceConfig", config);
		args.put("awsButtonBar", buttonBar);
		args.put("zendeskRemoveNotifier",  removeNotifier);
		args.put("awsTabId", serviceId);
		args.put("awsNewPanel", isNew);
		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/zendeskServiceConfig.zul", tabPanel, args);
		Component addTab = zendeskServiceWindow.getFellow("addTab");
		tabPanel.appendChild(addTabPanel);
		// Il tab di aggiunta resta sempre in fondo
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		newTab.setSelected(true);
		tabPanels.appendChild(tabPanel);
	}

	/**
	 * Removed UUIDs are dropped from configurationmap before the staged entries are put in, then
	 * the utility persists the result. Returning at the config check leaves the shared map and the
	 * stored config untouched.
	 */
	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() 
	{
		
		buttonBar.setDirty(false);

		// save button
		if (IsValidSave()) 
		{
			if (!validateConfig(configToSaveMap))
				return;
			Clients.showBusy(Labels.getLabel("weblogger.stopping"));
			// Echoing the event shows the busy overlay to the user first; the restart runs only
			// after this handler has finished its merge and save.
			Events.echoEvent("onRestartWL", self, null);
			buttonBar.setDirty(false);
			configurationmap.keySet().removeAll(configToRemoveMap.keySet());
			configurationmap.putAll(configToSaveMap);
			zendeskutility.saveZendeskconfig();
		}
	}

	// rule for validate save
	public boolean IsValidSave() 
	{
		return true;

	}
	
	/**
	 * Writes the certificates and key into the KeyStoreLoader's AWS store under alias and persists
	 * it; exceptions are printed, not rethrown, so callers get no result.
	 */
	public void saveAWSStore(List<Certificate> certificates, PrivateKey privateKey, String alias)
	{
		try 
		{
			KeyStoreLoader keyStore = KeyStoreLoader.getInstance();
			keyStore.updateAWSStore(certificates, privateKey, alias);
			keyStore.persistAWSStore();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	public boolean validateConfig(Map<UUID, ZendeskServiceConfiguration> configMap) 
	{
		
		for(ZendeskServiceConfiguration configuration : configMap.values())
		{
			
		}
		return true;
	}

	/**
	 * Loads the license from the configured path and asks MaxZendeskServicesValidator whether the
	 * current number of staged services is allowed. With two staged services the validator sees 2,
	 * which is the count before the tab being added. Any exception while loading or validating
	 * counts as refused.
	 */
	private boolean validateLicense() {
		try {
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			return MaxZendeskServicesValidator.validate(license, configToSaveMap.size());
		} catch (Exception e) {
			logger.error("Licenza non valida per AWS o numero massimo di servizi configurabili raggiunto");

			return false;
		}
	}
	
	
	// DLComposer binds no onXxx methods: the echoed event reaches this one through @ZkEvent.
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) 
	{
		// Stops and starts WebLogger so the saved config takes effect, then clears the overlay and
		// reloads the current page. On failure it clears the overlay and shows an error instead of
		// reloading.
		logger.debug("Riavvio WebLogger");
		try {
			wlCtl.shutdownWeblogger();
			wlCtl.startWeblogger(true);
			Clients.clearBusy();
			Executions.sendRedirect(null);
		} catch (Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	// undo button
	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		// Reloading the page discards both staging maps; the tabs are rebuilt from the stored
		// configurations.
		buttonBar.setDirty(false);
		Executions.sendRedirect(null);
	}

	/**
	 * The license is checked first. A new entry goes only into the save map, so it reaches
	 * configurationmap only on save.
	 */
	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		if (!validateLicense()) {
			MessageBoxUtil.showError("aws.service.error.maxServicesReached");
			return;
		}
		ZendeskServiceConfiguration serviceConfig = new ZendeskServiceConfiguration(UUID.randomUUID(), ServiceType.ZENDESK);
		configToSaveMap.put(serviceConfig.getServiceUUID(), serviceConfig);
		addTabPanel(serviceConfig.getServiceUUID(), serviceConfig, true);
		buttonBar.setDirty(true);
	}
}
