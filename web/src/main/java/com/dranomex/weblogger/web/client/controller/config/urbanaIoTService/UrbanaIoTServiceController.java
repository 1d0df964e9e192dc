/*
 * Manages the tab set of UrbanaIoT broker configurations, one tab per service UUID, backed by the
 * map the registered UrbanaIoTUtility returns. On compose it builds a remove notifier, then loads
 * a tab for each stored configuration, or creates one new configuration when none is stored. Tabs
 * work on configToSaveMap, and removed tabs move their configuration to configToRemoveMap. onSave
 * merges both maps into the shared map, persists it through the utility and echoes an event that
 * restarts the logger. Adding a tab requires a license check on the number of configurations, and
 * undo reloads the page.
 */
package com.dranomex.weblogger.web.client.controller.config.urbanaIoTService;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.protocol.lorawan.schema.xmod.LorawanVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfigurationManager;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.dranomex.weblogger.urbanaiot.MaxUrbanaIoTServicesValidator;
import com.dranomex.weblogger.urbanaiot.UrbanaIoTUtility;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.config.varrightsselector.VariableAndVirtualVariablesUtil;
import com.dranomex.weblogger.web.client.controller.config.zendeskService.UUIDRemoveTabNotifier;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.license4j.LicenseText;

import cz.datalite.stereotype.Autowired;
import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
@ZkController(name = "mqttServiceCtl")
public class UrbanaIoTServiceController extends DLComposer {

	private static final long serialVersionUID = 7647205031196505893L;

	private static final Logger logger = LoggerFactory.getLogger(UrbanaIoTServiceController.class);

	@ZkComponent
	private Tab addTab;

	@ZkComponent
	private ButtonBar buttonBar;

	@ZkComponent
	private Tabs tabs;

	@ZkComponent
	private Tabpanels tabPanels;

	@ZkComponent
	private Window urbanaiotServiceWindow;

	@Autowired
	private WebLoggerController wlCtl;

	@Autowired
	private WLWebClientPathUtil pathUtil;

	/**
	 * Services are fetched from the registry once, when the controller is constructed.
	 */
	XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

	PropertiesConfiguration propConfig;

	ServiceConfigurationManager configurationManager;
	UUIDRemoveTabNotifier removeNotifier;
	UrbanaIoTUtility urbanaiotutility;
	/**
	 * Pending state, keyed by service UUID: configurations currently shown in tabs, and those
	 * removed since load. Both are applied to configurationmap only in onSave.
	 */
	private Map<UUID, UrbanaIoTServiceConfiguration> configToSaveMap;
	private Map<UUID, UrbanaIoTServiceConfiguration> configToRemoveMap;

	/**
	 * Holds what urbanaiotutility.getmap() returns; onSave updates it before saveUrbanaconfig is
	 * called.
	 */
	Map<UUID, UrbanaIoTServiceConfiguration> configurationmap;
	EventListener dirtyEventListener;

	AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

	public UrbanaIoTServiceController() {
		WebLoggerConfig configReg = WebLoggerRegistry.get(WebLoggerConfig.class);
		this.propConfig = configReg.getConfig("weblogger.properties");
		configToSaveMap = new HashMap<UUID, UrbanaIoTServiceConfiguration>();
		configToRemoveMap = new HashMap<UUID, UrbanaIoTServiceConfiguration>();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// A shared listener whose only effect is to mark the button bar dirty.
		dirtyEventListener = new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
			}
		};

		removeNotifier = new UUIDRemoveTabNotifier() {
			@Override
			public void tabIdToRemove(UUID idx) {
				// Only a tab whose configuration is still pending gets removed, so a second call
				// with the same id finds nothing and does nothing.
				UrbanaIoTServiceConfiguration conf = configToSaveMap.remove(idx);
				if (conf != null) {
					configToRemoveMap.put(idx, conf);

					// rimuovo il tab panel
					for (Object c : tabPanels.getChildren()) {
						// Panel and tab are matched by the ids addTabPanel gives them: "tab_" and
						// "Broker_" followed by the UUID.
						if (((Component) c).getId().equals("tab_" + idx)) {
							tabPanels.removeChild((Component) c);
							buttonBar.setDirty(true);
							break;
						}
					}

					// rimuovo il tab
					for (Object c : tabs.getChildren()) {
						if (((Component) c).getId().equals("Broker_" + idx)) {
							tabs.removeChild((Component) c);
							break;
						}
					}
				}
			}

			@Override
			public void tabIdToRemove(int idx) {
			}

		};
		// Costruisco il controller
		init();
	}

	private void init() {
		// Apriamo le configurazioni della classe urbanaiotutility
		urbanaiotutility = WebLoggerRegistry.get(UrbanaIoTUtility.class);
		// If the registry has no utility, or the utility's map is null, a new utility is created
		// and registered in its place so later pages find it.
		if (urbanaiotutility != null && urbanaiotutility.getmap() != null) {
			this.configurationmap = urbanaiotutility.getmap();
		} else {
			urbanaiotutility = new UrbanaIoTUtility();
			WebLoggerRegistry.register(urbanaiotutility);
			this.configurationmap = urbanaiotutility.getmap();
		}
		Set<UUID> keys = configurationmap.keySet();

		// Ora carico i tab panel
		for (UUID key : keys) {
			// Every stored configuration starts out pending, so saving without changes writes it
			// back unchanged.
			configToSaveMap.put(key, configurationmap.get(key));

			addTabPanel(key, configurationmap.get(key), false);
		}

		// With nothing stored, a new configuration is put into the shared map straight away, as
		// well as into the pending map, before any save.
		if (keys.size() == 0) {
			UrbanaIoTServiceConfiguration serviceConfig = new UrbanaIoTServiceConfiguration(UUID.randomUUID(),
					ServiceType.URBANA_IOT);
			configToSaveMap.put(serviceConfig.getServiceUUID(), serviceConfig);
			addTabPanel(serviceConfig.getServiceUUID(), serviceConfig, true);
			configurationmap.put(serviceConfig.getServiceUUID(), serviceConfig);
		}

	}

	/**
	 * Crea un nuovo tab con il pannello di configurazione del servizio indicato e lo inserisce prima del tab di
	 * aggiunta.
	 */
	private void addTabPanel(UUID serviceId, UrbanaIoTServiceConfiguration config, boolean isNew) {

		Tab newTab = new Tab();
		Tabpanel tabPanel = new Tabpanel();
		String name = "Broker_" + serviceId;
		newTab.setLabel(name);
		// The tab label and the service instance name are both "Broker_" plus the UUID, which
		// replaces any instance name stored before.
		config.setServiceInstanceName(name);

		// Creo authorizationset se è null
		if (config.getAuthorizationSet() == null) {
			// A missing authorization set is created here, so every tab's configuration reaches
			// the per-tab controller and its popups with one.
			config.setAuthorizationSet(WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(
					ServiceType.URBANA_IOT.toString()));
		}

		newTab.setId("Broker_" + serviceId);

		tabPanel.setId("tab_" + serviceId);

		// These are the keys that UrbanaIoTServiceConfigController reads in its doAfterCompose.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("urbanaiotServiceConfig", config);
		args.put("urbanaiotButtonBar", buttonBar);
		args.put("urbanaiotRemoveNotifier", removeNotifier);
		args.put("urbanaiotTabId", serviceId);
		args.put("urbanaiotNewPanel", isNew ? true : false);

		Component addTabPanel = Executions.getCurrent().createComponents("/config/cloud/urbanaiotServiceConfig.zul", tabPanel, args);

		Component addTab = urbanaiotServiceWindow.getFellow("addTab");

		tabPanel.appendChild(addTabPanel);
		// The add tab is taken out and appended again so it stays last. For example, the order
		// Broker_A, addTab becomes Broker_A, Broker_B, addTab.
		tabs.removeChild(addTab);
		tabs.appendChild(newTab);
		tabs.appendChild(addTab);
		newTab.setSelected(true);
		tabPanels.appendChild(tabPanel);

	}

	@ZkEvent(id = "buttonBar", event = "onSave")
	public void onSave() {
		logger.debug("Salvataggio richiesto");

		Clients.showBusy(Labels.getLabel("weblogger.stopping"));
		// The echoed event is handled in a later request, after this handler returns. The busy
		// message therefore appears first, and the map below is saved before the restart runs.
		Events.echoEvent("onRestartWL", this.self, null);

		// Removed UUIDs are dropped before the pending ones are put. For example, with A and B
		// stored and B removed, the map ends with A plus any new tabs.
		configurationmap.keySet().removeAll(configToRemoveMap.keySet());
		configurationmap.putAll(configToSaveMap);
		urbanaiotutility.saveUrbanaconfig();
		buttonBar.setDirty(false);
	}

	/**
	 * For each configuration, adds one topic per readable global id that is not already present.
	 * The topic is the device alias for LoRaWAN variables; otherwise it is the device id as text,
	 * for example "12" for device 12.
	 */
	public void settingenabledtopic() {
		String globalid, topic;

		Set<UUID> keys = configurationmap.keySet();
		for (UUID key : keys) {

			List<String> readableslist = configurationmap.get(key).getAuthorizationSet().getReadablesList();
			List<String> custom = new ArrayList<String>();
			for (String str : readableslist) {
				globalid = str;
				Device dev = WebLoggerRegistry.get(XcfgService.class).getDevice(
						GlobalIdUtil.getDeviceId(globalid));
				XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
				XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
				Item xmodVariable = xvarService.getItem(globalid);

				Variable var = xmodService.getVariable(
						xcfgService.getDeviceXmodKey(xmodVariable.getXvarElement()
								.getDeviceId()), xmodVariable.getXvarElement().getVariableId());
				if ((Object) var instanceof LorawanVariable) {
					topic = dev.getAlias();
				} else {
					topic = GlobalIdUtil.getDeviceId(globalid) + "";
				}
				if (!configurationmap.get(key).containstopic(topic))
					configurationmap.get(key).addtopic(topic);
			}
		}
	}

	public boolean validateConfig(Map<Integer, MqttServiceConfiguration> configMap) {
		// The loop stops at the first failing configuration, shows one error and returns false.
		// Checks run in this order: broker, telemetry topic, then variables. An empty map returns
		// true.
		for (MqttServiceConfiguration conf : configMap.values()) {

			// Controllo il broker
			if (conf.getMqttPortId() == null) {
				MessageBoxUtil.showError("mqtt.service.error.selectBroker");
				return false;
			}

			// Confiurazione topic di telemetria
			if (StringUtils.isEmpty(conf.getTelemetryTopic())) {
				MessageBoxUtil.showError("mqtt.service.error.compileTelemetryTopic");
				return false;
			}

			// Controllo le variabili
			if (!VariableAndVirtualVariablesUtil.validateAuthorizationSet(conf.getAuthorizationSet())) {
				MessageBoxUtil.showError("cloud.service.error.selectVariables");
				return false;
			}
		}
		return true;
	}

	private boolean validateLicense() {
		try {
			LicenseText license = LicenseManager.getLicense(pathUtil.getLicensePath());
			// The count passed is the number of tabs before the new one is added. Any exception,
			// including an unreadable license, counts as invalid.
			return MaxUrbanaIoTServicesValidator.validate(license, configToSaveMap.size());
		} catch (Exception e) {
			logger.error("Licenza non valida per brokers UrbanaIoT o numero massimo di brokers configurabili raggiunto");
			return false;
		}
	}

	// DLComposer binds no onXxx methods: the echoed event reaches this one through @ZkEvent.
	@ZkEvent(event = "onRestartWL")
	public void onRestartWL(Event event) {
		logger.debug("Riavvio WebLogger");
		try {

			wlCtl.shutdownWeblogger();

			// Forzo il riavvio weblogger
			wlCtl.startWeblogger(true);
			Clients.clearBusy();
			// Redirecting to null reloads the current page once the logger has started again.
			Executions.sendRedirect(null);
		} catch (Exception e) {
			// The busy overlay is cleared on failure too, so the page does not stay blocked.
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
			logger.error("Errore durante il riavvio del WebLogger", e);
		}

	}

	@ZkEvent(id = "buttonBar", event = "onUndo")
	public void onUndo() {
		buttonBar.setDirty(false);
		// Pending tab changes exist only in this controller, so reloading the page discards them
		// without writing anything.
		Executions.sendRedirect(null);
	}

	@ZkEvent(id = "addTab", event = "onClick")
	public void onAddTab() {
		// The license check runs before any configuration or tab is created, so a refusal leaves
		// the page unchanged.
		if (!validateLicense()) {
			MessageBoxUtil.showError("mqtt.service.error.maxServicesReached");
			return;
		}

		UrbanaIoTServiceConfiguration serviceConfig = new UrbanaIoTServiceConfiguration(UUID.randomUUID(),
				ServiceType.URBANA_IOT);
		configToSaveMap.put(serviceConfig.getServiceUUID(), serviceConfig);

		addTabPanel(serviceConfig.getServiceUUID(), serviceConfig, true);
		buttonBar.setDirty(true);
	}

	protected void updateUI() {
	}

}
