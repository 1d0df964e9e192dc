/*
 * Hosts one tab per Vodafone service configuration and tracks edits in two maps keyed by service
 * id: one for configurations to save and one for configurations to delete. Each tab loads
 * vodafoneConfig.zul with arguments that share this controller's button bar and remove notifier,
 * so the tab controllers edit the same objects held in configToSaveMap. Closing a tab moves its
 * configuration to configToRemoveMap. Saving first checks the variable rights of the configs still
 * to save, then deletes the removed configs and saves the rest, notifying the scheduler for each.
 * Adding a tab is gated by a license check on the configuration count.
 */
package com.dranomex.weblogger.web.client.controller.config.thingworx;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.lv.validator.MaxVodafoneValidator;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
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

@Controller
@ZkController(name = "vodafoneCtl")
public class VodafoneController extends DLComposer {

	private static final Logger logger = LoggerFactory.getLogger(VodafoneController.class);

	@ZkComponent
	private Tab addTab;
	@ZkComponent
	public ButtonBar buttonBar;
	@ZkComponent
	private Tabs tabs;
	@ZkComponent
	private Tabpanels tabPanels;
	@ZkComponent
	private Window vodafoneWindow;
	@Autowired
	private WebLoggerController wlCtl;
	@Autowired
	protected WLWebClientPathUtil pathUtil;

	@ZkComponent
	private Panel connectionPanel;

	protected XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	protected PropertiesConfiguration propConfig;

	protected ServiceConfigurationManager configurationManager;

	protected RemoveTabNotifier removeNotifier;

	/**
	 * Configurations shown in tabs, keyed by service id; each tab id and panel id is derived from
	 * the same key.
	 */
	protected Map<Integer, VodafoneServiceConfiguration> configToSaveMap;

	/**
	 * Configurations whose tabs were closed; they are deleted on the next save.
	 */
	protected Map<Integer, VodafoneServiceConfiguration> configToRemoveMap;

	/**
	 * Listener that only marks the button bar dirty.
	 */
	protected EventListener dirtyEventListener;

	protected AuthorizationsService authService = WebLoggerRegistry
			.get(AuthorizationsService.class);

	/**
	 * Reads weblogger.properties and creates the maps and configuration manager in the
	 * constructor, so they exist before doAfterCompose runs init.
	 */
	public VodafoneController() {
		final WebLoggerConfig wlConfig = WebLoggerRegistry.get(WebLoggerConfig.class);
		// Prende il file weblogger.properties
		this.propConfig = wlConfig.getConfig("weblogger.properties");
		this.configToSaveMap = new HashMap<Integer, VodafoneServiceConfiguration>();
		this.configToRemoveMap = new HashMap<Integer, VodafoneServiceConfiguration>();
		this.configurationManager = new ServiceConfigurationManager();
	}

	public String getTabName() {
		// Prefix of every tab's id and label. The remove notifier finds tab headers by this prefix
		// plus the service id.
		return "Vodafone_";
	}

	public ServiceType getServiceType() {
		return ServiceType.VODAFONE_INVENT;
	}

	public String getZul() {
		return "/config/cloud/vodafoneConfig.zul";
	}

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		// abilita il tasto salva
		dirtyEventListener = new EventListener() {
			@Override
			public void onEvent(final Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};

		// eliminazione di un tab
		removeNotifier = new RemoveTabNotifier() {
			@Override
			public void tabIdToRemove(final int idx) {
				// An id missing from the save map is ignored, so a second remove request for the
				// same tab changes nothing.
				VodafoneServiceConfiguration conf = configToSaveMap.remove(idx);
				if (conf == null) {
					return;
				}
				configToRemoveMap.put(idx, conf);
				// The panel is found by its "tab_" id and the tab header by prefix plus id,
				// matching the ids set in addTabPanel.
				for (final Object c : tabPanels.getChildren()) {
					if (((Component) c).getId().equals("tab_" + idx)) {
						tabPanels.removeChild((Component) c);
						buttonBar.setDirty(true);
						break;
					}
				}
				for (final Object c : tabs.getChildren()) {
					if (((Component) c).getId().equals(getTabName() + idx)) {
						tabs.removeChild((Component) c);
						break;
					}
				}
			}
		};
		// init must come after the notifier is created, because createArgs passes removeNotifier
		// to every tab it builds.
		init();
	}

	private void init() {
		// Each stored service id whose configuration is a VodafoneServiceConfiguration becomes a
		// tab marked not new; other configurations are skipped.
		List<Integer> servicesIdsList = configurationManager.getServicesIdsList(this.getServiceType());
		for (Integer serviceId : servicesIdsList) {
			ServiceConfiguration configuration = configurationManager.getConfiguration(serviceId,
					ServiceType.VODAFONE_INVENT);
			if (configuration instanceof VodafoneServiceConfiguration) {
				this.configToSaveMap.put(serviceId, (VodafoneServiceConfiguration) configuration);
				addTabPanel(serviceId, (VodafoneServiceConfiguration) configuration, false);
			}
		}
		// With no stored services, a fresh configuration is created and shown as a new tab, so an
		// empty installation still opens with one tab.
		if (servicesIdsList == null || servicesIdsList.size() == 0) {
			// nessuna configurazione Vodafone presente. Carica la modalita' di
			// creazione vodafone
			VodafoneServiceConfiguration serviceConfig = (VodafoneServiceConfiguration) this.configurationManager
					.createConfig(this.getServiceType());
			this.configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
			addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		}
	}

	private void addTabPanel(final int serviceId, final VodafoneServiceConfiguration config, final boolean isNew) {
		final Tab newTab = new Tab();
		final Tabpanel tabPanel = new Tabpanel();

		final String name = getTabName() + serviceId;

		newTab.setLabel(name);
		newTab.setId(name);
		// The tab label doubles as the service instance name stored in the configuration.
		config.setServiceInstanceName(name);

		// A config without an authorization set gets a new one for its service type, so the rights
		// popup and save validation have a set to work on.
		if (config.getAuthorizationSet() == null) {
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class)
					.createNewAuthorizationSet(this.getServiceType().toString()));
		}

		tabPanel.setId("tab_" + serviceId);
		// Builds the tab page inside the new panel, passing the arguments that the tab
		// controller's getWidget reads.
		final Component addTabPanel = Executions.getCurrent().createComponents(this.getZul(), tabPanel,
				createArgs(serviceId, config, isNew));
		final Component addTab = this.getWindow().getFellow("addTab");
		tabPanel.appendChild(addTabPanel);
		// The add tab is taken out and appended again after the new tab so it stays last. With
		// tabs [Vodafone_1, addTab], adding id 2 gives [Vodafone_1, Vodafone_2, addTab].
		this.tabs.removeChild(addTab);
		this.tabs.appendChild(newTab);
		this.tabs.appendChild(addTab);
		newTab.setSelected(true);
		this.tabPanels.appendChild(tabPanel);
	}

	/**
	 * These keys must match the ones read in VodafoneConfigController.getWidget.
	 */
	protected Map<String, Object> createArgs(int serviceId, VodafoneServiceConfiguration config, boolean isNew) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("VodafoneServiceConfig", config);
		args.put("VodafoneButtonBar", buttonBar);
		args.put("VodafoneRemoveNotifier", removeNotifier);
		args.put("VodafoneTabId", serviceId);
		args.put("VodafoneNewPanel", isNew);
		return args;
	}

	public Window getWindow() {
		return this.vodafoneWindow;
	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		logger.debug("Salvataggio richiesto");
		// controllo le variabili nelle configurazioni
		if (!validateConfig(configToSaveMap)) {
			return;
		}
		boolean saveFailed = false;
		// Chiedo la rimozione
		for (final Integer serviceId : this.configToRemoveMap.keySet()) {
			try {
				VODAFONECFG.delete(this.configToRemoveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigDeleted(this.configToRemoveMap.get(serviceId));
			} catch (final IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}

		// richiedo il salvataggio
		for (final Integer serviceId : this.configToSaveMap.keySet()) {
			try {
				VODAFONECFG.save(this.configToSaveMap.get(serviceId));
				ISCServiceSchedulator.get().notifyConfigSaved(this.configToSaveMap.get(serviceId));

			} catch (final IOException e) {
				logger.error(e.getMessage());
				saveFailed = true;
			}
		}
		// On any failure, the button bar stays dirty and only the error box is shown.
		if (saveFailed) {
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			return;
		}
		MessageBoxUtil.showInfoString(Labels.getLabel("config.saveOk"));
		this.buttonBar.setDirty(false);
	}

	/**
	 * Stops at the first configuration whose authorization set fails and shows one message for it;
	 * an empty map passes.
	 */
	public boolean validateConfig(final Map<Integer, VodafoneServiceConfiguration> configMap) {
		for (final VodafoneServiceConfiguration conf : configMap.values()) {
			if (!VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
				MessageBoxUtil.showError("cloud.service.error.selectVariables");
				return false;
			}
		}
		return true;
	}

	protected boolean validateLicense() {
		try {
			final LicenseText license = LicenseManager.getLicense(this.pathUtil.getLicensePath());
			// Passes the save-map size minus the remove-map size; for example, 3 and 1 give 2. The
			// count is taken before the new configuration is added. Any exception, such as an
			// unreadable license, counts as invalid.
			return MaxVodafoneValidator.validate(license, (this.configToSaveMap.size() - this.configToRemoveMap.size()));
		} catch (final Exception e) {
			logger.error("Licenza non valida per servizi vodafone o numero massimo di servizi configurabili raggiunto");
			return false;
		}
	}

	public void onRestartWL(final Event event) {
		logger.debug("Riavvio WebLogger");
		try {
			// A null redirect target reloads the current page. On failure, the busy indicator is
			// cleared and a save error is shown.
			Executions.sendRedirect(null);
		} catch (final Exception e) {
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}
	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		// Dirty is cleared before the reload. The reload composes the window again, so init
		// rereads the stored configurations and unsaved edits are dropped.
		this.buttonBar.setDirty(false);
		Executions.sendRedirect(null);
	}

	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		// The license is checked before any configuration is created, so a refused add leaves both
		// maps unchanged.
		if (!this.validateLicense()) {
			MessageBoxUtil.showError("sql.error.maxServicesReached");
			return;
		}
		VodafoneServiceConfiguration serviceConfig = (VodafoneServiceConfiguration) configurationManager
				.createConfig(getServiceType());
		// The new config joins the save map at once, so it is written on the next save unless its
		// tab is removed first.
		this.configToSaveMap.put(serviceConfig.getServiceId(), serviceConfig);
		addTabPanel(serviceConfig.getServiceId(), serviceConfig, true);
		buttonBar.setDirty(true);
	}

}
