/*
 * ZK controller for one TeamViewer MQTT service tab. It offers the broker ports flagged as
 * TeamViewer agents and edits version, client id, QoS, command topic and daily message limits. It
 * also shows the alarm, event and telemetry topics derived from those values. doAfterCompose reads
 * the tab index, button bar, configuration and notifiers from the execution arguments before
 * calling init, which fills the broker combobox. Each edit handler writes into the shared
 * TeamviewerServiceConfiguration, marks the button bar dirty and calls updateUI, which rebuilds
 * the topics and refreshes the widgets from the configuration.
 */
package com.dranomex.weblogger.web.client.controller.config.teamviewer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.TeamviewerDAO;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Label;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

@Controller
@ZkController(name = "teamviewerServiceConfigCtl")
public class TeamviewerServiceConfigController extends ServiceConfigControllerMqttIotHub {

	/**
	 * Message key passed with every rights popup opened from this tab.
	 */
	private static final String BROKER_COMBOBOX_MSG = "mqtt.error.selectBroker";

	@ZkComponent
	Combobox brokerCombobox;

	@ZkComponent
	Label alarmsTopicLabel;

	@ZkComponent
	Label eventsTopicLabel;

	@ZkComponent
	Textbox versionTextbox;

	@ZkComponent
	Textbox clientidTextbox;

	@ZkComponent
	Spinner customStudiesQOSSpinner;

	@ZkComponent
	Vlayout layoutTelemetry;

	@ZkEvent(id = "versionTextbox", event = "onChange")
	public void onChangeVersionTextbox() {
		// Each field handler follows the same order: store the value in the configuration, mark it
		// dirty, then let updateUI recompute the topics that depend on it.
		this.getServiceConfig().setVersion(versionTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}    

	@ZkEvent(id = "clientidTextbox", event = "onChange")
	public void onChangeClientidTextbox() {
		this.getServiceConfig().setClientId(clientidTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}    

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		Map<String, Object> args = Executions.getCurrent().getArg();
		// The argument keys must match the ones supplied by the caller; a missing teamviewerTabId
		// fails on unboxing.
		idx = ((Integer) args.get("teamviewerTabId")).intValue();
		buttonBar = (ButtonBar) args.get("teamviewerButtonBar");
		serviceConfig = ((TeamviewerServiceConfiguration) args.get("teamviewerServiceConfig"));

		// retrieve the number of messages on DB
		Long messages = WebLoggerRegistry.get(JPARepositoryRegistry.class).getMqttMessagesRepository()
				.countByServiceId(serviceConfig.getServiceId());
		// A null count is shown as 0. init then replaces this with the TeamviewerDAO count unless
		// that query throws.
		messagesOnDb.setValue(messages != null ? messages.toString() : "0");

		removeNotifier = ((RemoveTabNotifier)args.get("teamviewerRemoveNotifier"));
		// A missing teamviewerNewPanel argument counts as false, so the tab is treated as an
		// existing configuration whose saved broker is preselected.
		isNew = (args.get("teamviewerNewPanel") != null) ? (((Boolean)args.get("teamviewerNewPanel")).booleanValue()) : (false);        
		// init reads serviceConfig and isNew, so it must run after both are assigned.
		init();     

		// The QoS spinner is set only here, not in updateUI, so it is filled once at compose time.
		customStudiesQOSSpinner.setValue(this.getServiceConfig().getQOS());
	}

	@Override
	protected void init(){
		super.init();

		List<Port> ports = xcfgService.getPorts();

		for (Port port : ports) {
			// Only MQTT ports whose teamvieweragent flag is true are offered, and a null flag
			// counts as false. The item value holds the port id.
			if ((port instanceof MqttPort) && (((MqttPort) port).isTeamvieweragent() != null) && (((MqttPort) port).isTeamvieweragent().booleanValue())){
				MqttPort mqttPort = (MqttPort) port;
				Comboitem item = new Comboitem(mqttPort.getBrokerName());
				item.setValue(port.getPortId());
				brokerCombobox.appendChild(item);

				// For an existing configuration, the saved port is selected as its item is added.
				if(!isNew && this.getServiceConfig().getTeamviewerPortId() != null && (this.getServiceConfig().getTeamviewerPortId().intValue() == mqttPort.getPortId())){
					//Select already saved port
					brokerCombobox.setSelectedItem(item);
				}
			}
		}
		// A failed count is ignored, so the label keeps the number shown before.
		try {

			messagesOnDb.setValue(String.valueOf(TeamviewerDAO.countElementsByServiceId(serviceConfig.getServiceId())));
		} catch (SQLException e) {
		}
		updateUI();
	}

	@Override
	protected String getStatusString() {
		// The key joins a prefix with the service id, so service 7 gives "TEAMVIEWER_STATUS_7".
		return "TEAMVIEWER_STATUS_" + serviceConfig.getServiceId();
	}

	/**
	 * The cast holds because doAfterCompose stores a TeamviewerServiceConfiguration in
	 * serviceConfig.
	 */
	private TeamviewerServiceConfiguration getServiceConfig(){
		return (TeamviewerServiceConfiguration) this.serviceConfig;
	}

	@Override
	protected void updateUI(){
		super.updateUI();
		// The labelled block lets the first matching item end both the loop and the block. With no
		// stored port id, the selection is left as it is.
		findBroker:
		{
			if (this.getServiceConfig().getTeamviewerPortId() != null){
				for(Object next : brokerCombobox.getItems()){
					Comboitem item = (Comboitem) next;
					if(this.getServiceConfig().getTeamviewerPortId().equals(item.getValue())){
						brokerCombobox.setSelectedItem(item);
						break findBroker;
					}
				}
			}
		}

	// Topics are rebuilt on every call. With version v1 and client id c1, the alarm topic is
	// "/v1/c1/sensor/alarms/metric/pushValues".
	this.getServiceConfig().setAlarmsTopic("/" + this.getServiceConfig().getVersion() + "/" + this.getServiceConfig().getClientId() + "/sensor/alarms/metric/pushValues");
	this.getServiceConfig().setEventsTopic("/" + this.getServiceConfig().getVersion() + "/" + this.getServiceConfig().getClientId() + "/sensor/events/metric/pushValues");

	// Each key of fillListTopic is used as a sensor id for one telemetry topic.
	Set<String> keySet = this.getServiceConfig().fillListTopic().keySet();

	String telemetryTopic ="";
	String topic = "";
	// Clearing first keeps repeated updateUI calls from stacking duplicate labels.
	layoutTelemetry.getChildren().clear();
    for (String sensorId : keySet) {
    	topic = "/" + this.getServiceConfig().getVersion() + "/" + this.getServiceConfig().getClientId() + "/sensor/" + sensorId + "/metric/pushValues";
    	// Every topic is prefixed with "|" and replaceFirst drops the first one. Keys a and b give
    	// "/v1/c1/sensor/a/metric/pushValues|/v1/c1/sensor/b/metric/pushValues", and no keys leave
    	// an empty string.
    	telemetryTopic += "|" + topic;
		layoutTelemetry.appendChild(new Label(topic));
	}
    this.getServiceConfig().setTelemetryTopic(telemetryTopic.replaceFirst("\\|", ""));

	alarmsTopicLabel.setValue(this.getServiceConfig().getAlarmsTopic());
	eventsTopicLabel.setValue(this.getServiceConfig().getEventsTopic());

	// The textboxes are written back from the configuration, so the widgets always show what is
	// stored.
	versionTextbox.setValue(this.getServiceConfig().getVersion());
	clientidTextbox.setValue(this.getServiceConfig().getClientId());

	commandEnabledCheckbox.setChecked(this.getServiceConfig().isCommandTopicEnabled());
	commandEnabledCheckbox.setChecked(this.getServiceConfig().isCommandTopicEnabled());

	//		Max daily messages
	maxDailyMessagesEnabled.setChecked(this.getServiceConfig().isMaxDailyMessagesEnabled());
	maxDailymessagesSpinner.setValue(this.getServiceConfig().getMaxDailyMessages());

	}

	@ZkEvent(id = "brokerCombobox", event = "onSelect")
	public void onSelectBroker() {
		// The stored value is parsed back from its string form into an Integer; a null value
		// clears the port id.
		Object value = brokerCombobox.getSelectedItem().getValue();
		this.getServiceConfig().setTeamviewerPortId(value != null ? Integer.valueOf(Integer.parseInt(value.toString())) : null);  
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "customStudiesQOSSpinner", event = "onChange")
	public void oncustomStudiesQOSSpinner() {
		buttonBar.setDirty(true);
		TeamviewerServiceConfiguration teamviewerconfig = (TeamviewerServiceConfiguration) serviceConfig;
		teamviewerconfig.setQOS(customStudiesQOSSpinner.getValue());
	}

	@Override
	protected Boolean checkCondition() {
		// The condition holds only while a broker is selected.
		return brokerCombobox.getSelectedItem() != null;
	}

	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed() {
		// The three rights buttons differ only in the popup page; all pass the same authorization
		// set, close notifier and broker message key.
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetrySingleColumn.zul", ServiceType.TEAMVIEWER, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);	
	}

	@ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
	public void onSelectCustomAlarmsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.TEAMVIEWER, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
	}

	@ZkEvent(id = "selectEventsRightsButton", event = "onClick")
	public void onSelectEventsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul", ServiceType.TEAMVIEWER, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
	}

	@Override
	protected void setOtherCustomizeToOpenWindow() {
		// A selected item with a non-null value is required here, otherwise a NullPointerException
		// is thrown.
		this.getServiceConfig().setTeamviewerPortId(Integer.parseInt(brokerCombobox.getSelectedItem().getValue().toString()));
	}

	@ZkEvent(id = "maxDailymessagesSpinner", event = "onChange")
	public void onChangeMaxDailySpinner() {
		this.getServiceConfig().setMaxDailyMessages(maxDailymessagesSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "commandEnabledCheckbox", event = "onCheck")
	public void onCommandEnabledCheckbox() {
		this.getServiceConfig().setCommandTopicEnabled(commandEnabledCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "maxDailyMessagesEnabled", event = "onCheck")
	public void onChangeMaxDailyMessagesEnabled() {
		this.getServiceConfig().setMaxDailyMessagesEnabled(maxDailyMessagesEnabled.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "removeTabButton", event = "onClick")
	public void onRemoveButton() {
		// Only the onOK answer reaches the notifier, which receives this tab's idx.
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if(event.getName().equals("onOK")){
					removeNotifier.tabIdToRemove(idx);    				   
					buttonBar.setDirty(true);
					updateUI();    				   
				}
			}
		});
	}

	@ZkEvent(id = "removeQueueOnDb", event = "onClick")
	public void onRemoveQueueButton() {
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages2", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if(event.getName().equals("onOK")){

					// The queue is deleted and then recounted, so the label shows what remains. If
					// the recount fails, the old number stays on screen.
					TeamviewerDAO.deleteAllElementsByServiceId(serviceConfig.getServiceId());
					try {
						messagesOnDb.setValue(String.valueOf(TeamviewerDAO.countElementsByServiceId(serviceConfig.getServiceId())));
					} catch (SQLException e) {}
					updateUI();
				}
			}
		});
	}

}
