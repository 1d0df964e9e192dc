/*
 * Controller for one Hono service tab, built on the shared MQTT/IoT hub configuration controller
 * whose inherited fields it fills in. doAfterCompose takes the tab index, button bar,
 * configuration, remove notifier and new-panel flag from the execution arguments, then calls init.
 * init lists the eligible MQTT brokers in the combobox and calls updateUI, which copies the
 * configuration into the widgets. Each edit handler writes one widget value back into the
 * HonoServiceConfiguration, marks the button bar dirty and calls updateUI again. The configuration
 * object is therefore the single state that handlers and view share. Removing the tab and clearing
 * the queued messages both wait for confirmation in a message box.
 */
package com.dranomex.weblogger.web.client.controller.config.hono;

import com.dranomex.weblogger.dao.MqttDAO;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

/**
 * The Class HonoServiceConfigController.
 *
 *         Main controller for hono configuration window
 */
@Controller
@ZkController(name = "honoServiceConfigCtl")
public class HonoServiceConfigController extends ServiceConfigControllerMqttIotHub {
	
	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(HonoServiceConfigController.class);
 
	/** The Constant BROKER_COMBOBOX_MSG. */
	private final String BROKER_COMBOBOX_MSG = "mqtt.error.selectBroker";
	
	/** The telemetry topic textbox. */
	@ZkComponent
	private Textbox telemetryTopicTextbox;
	
	/** The alarms topic textbox. */
	@ZkComponent
	private Textbox alarmsTopicTextbox;

	/** The events topic textbox. */
	@ZkComponent
	private Textbox eventsTopicTextbox;
	
	/** The received commands topic textbox. */
	@ZkComponent
	private Textbox receivedCommandsTopicTextbox;
	
	/**
	 * Its items carry MQTT port ids as values, and the configuration's mqttPortId selects among
	 * them.
	 */
	@ZkComponent
	private Combobox brokerCombobox;
	
	/** The  studies QOS spinner. */
	@ZkComponent
	private Spinner customStudiesQOSSpinner;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		final Map<String, Object> args = Executions.getCurrent().getArg();
		// All keys carry the "HONO" prefix, and the tab id, button bar and configuration must be
		// present.
		idx = (Integer) args.get("HONOTabId");
		buttonBar = (ButtonBar) args.get("HONOButtonBar");
		this.serviceConfig = (HonoServiceConfiguration) args.get("HONOServiceConfig");
		// Shows how many messages are queued for this service id; init sets the label again after
		// super.init().
		messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(this.serviceConfig.getServiceId())));
		removeNotifier = (RemoveTabNotifier) args.get("HONORemoveNotifier");
		// A missing "HONONewPanel" argument counts as an existing panel, so init may preselect the
		// saved broker.
		isNew = args.get("HONONewPanel") != null ? (Boolean) args.get("HONONewPanel") : false;
		// init has to run after serviceConfig and isNew are assigned, because it reads both.
		init();
		// updateUI does not touch the QOS spinner, so it is set once here from the configuration.
		customStudiesQOSSpinner.setValue(getServiceConfig().getQOS());
	}

	@Override
	protected void init() {
		super.init();
		// Only MqttPort entries are listed, and a null agent flag counts as false. Example: a port
		// whose isHonoagent() is TRUE is skipped, while one with both flags null is offered.
		List<Port> ports = xcfgService.getPorts();
		for(Port p:ports) {
			if(p instanceof MqttPort) {
				if(((MqttPort) p).isTeamvieweragent()==null||!((MqttPort) p).isTeamvieweragent()) {
					if(((MqttPort) p).isHonoagent()==null||!((MqttPort) p).isHonoagent()) {
						final MqttPort mqttPort = (MqttPort) p;
						final Comboitem item = new Comboitem(mqttPort.getBrokerName());
						// The value is the port id, and onSelectBroker converts it back with
						// toString and parseInt.
						item.setValue(p.getPortId());
						brokerCombobox.appendChild(item);
						// Existing panels preselect the port whose id equals the saved mqttPortId.
						if (!isNew && getServiceConfig().getMqttPortId() != null
								&& getServiceConfig().getMqttPortId().intValue() == mqttPort.getPortId()) {
							brokerCombobox.setSelectedItem(item);
						}
					}
				}
			}
		}
		messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(this.serviceConfig.getServiceId())));
		updateUI();
	}
	
	
	@Override
	protected String getStatusString() {
		// Example: service id 3 gives the key "HONO_STATUS_3".
		return "HONO_STATUS_" + this.serviceConfig.getServiceId();
	}
	
	private HonoServiceConfiguration getServiceConfig() {
		// The cast holds because doAfterCompose always assigns a HonoServiceConfiguration.
		return (HonoServiceConfiguration) this.serviceConfig;
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		// With no saved port id the current selection is left unchanged.
		if (this.getServiceConfig().getMqttPortId() != null) {
			for (Object elementItem : brokerCombobox.getItems()) {
				final Comboitem item = (Comboitem) elementItem;
				if (this.getServiceConfig().getMqttPortId().equals(item.getValue())) {
					brokerCombobox.setSelectedItem(item);
					break;
				}
			}
		}
		telemetryTopicTextbox.setValue(this.getServiceConfig().getTelemetryTopic());
		alarmsTopicTextbox.setValue(this.getServiceConfig().getAlarmsTopic());
		eventsTopicTextbox.setValue(this.getServiceConfig().getEventsTopic());
		receivedCommandsTopicTextbox.setValue(this.getServiceConfig().getReceivedCommandsTopic());
		commandEnabledCheckbox.setChecked(this.getServiceConfig().isCommandTopicEnabled());
		// The received-commands topic can be edited only while the command checkbox is ticked, so
		// ticking the box calls updateUI to unlock the field.
		receivedCommandsTopicTextbox.setDisabled(!commandEnabledCheckbox.isChecked());
		maxDailyMessagesEnabled.setChecked(this.getServiceConfig().isMaxDailyMessagesEnabled());
		maxDailymessagesSpinner.setValue(this.getServiceConfig().getMaxDailyMessages());
	}

	/**
	 * On change telemetry handler.
	 */
	@ZkEvent(id = "telemetryTopicTextbox", event = "onChange")
	public void onChangeTelemetryTopicTextbox() {
		this.getServiceConfig().setTelemetryTopic(telemetryTopicTextbox.getValue());
		// Each edit marks the tab dirty and calls updateUI, so the widgets always show what the
		// configuration now holds.
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "customStudiesQOSSpinner", event = "onChange")
	public void oncustomStudiesQOSSpinner() {
		// Unlike the other handlers, this one makes no updateUI call.
		this.buttonBar.setDirty(true);
		this.getServiceConfig().setQOS(customStudiesQOSSpinner.getValue());
	}

	/**
	 * On change alarms handler.
	 */
	@ZkEvent(id = "alarmsTopicTextbox", event = "onChange")
	public void onChangeAlarmsTopicTextbox() {
		this.getServiceConfig().setAlarmsTopic(alarmsTopicTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	/**
	 * On change events handler.
	 */
	@ZkEvent(id = "eventsTopicTextbox", event = "onChange")
	public void onChangeEventsTopicTextbox() {
		this.getServiceConfig().setEventsTopic(eventsTopicTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	/**
	 * On change received commands handler.
	 */
	@ZkEvent(id = "receivedCommandsTopicTextbox", event = "onChange")
	public void onChangeReceivedCommandsTopicTextbox() {
		this.getServiceConfig().setReceivedCommandsTopic(receivedCommandsTopicTextbox.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}

	@Override
	protected Boolean checkCondition() {
		// The tab counts as valid only with a telemetry topic that is not blank (whitespace alone
		// fails) and a selected broker.
		return !StringUtils.isBlank(telemetryTopicTextbox.getValue())
				&& brokerCombobox.getSelectedItem() != null;
	}

	/**
	 * On select Mqtt broker.
	 */
	@ZkEvent(id = "brokerCombobox", event = "onSelect")
	public void onSelectBroker() {
		// Assumes the onSelect event leaves an item selected.
		final Object value = brokerCombobox.getSelectedItem().getValue();
		// Example: an item value of 5 is stored as the Integer 5, and a null value stores null.
		this.getServiceConfig().setMqttPortId(value!=null?Integer.parseInt(value.toString()):null);
		buttonBar.setDirty(true);
		updateUI();
	}

	/**
	 * On select variables rights button pressed.
	 */
	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed() {
		// The broker message key is handed to openModalWindow together with the popup page and the
		// service type.
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetry.zul", ServiceType.HONO,
				serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
	}
	
	@ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
	public void onSelectCustomAlarmsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.HONO,
				serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
	}
	
	@ZkEvent(id = "selectEventsRightsButton", event = "onClick")
	public void onSelectEventsRightsButtonPressed() {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul", ServiceType.HONO,
				serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
	}

	@Override
	protected void setOtherCustomizeToOpenWindow() {
		// Needs a selected broker, because the selected item's value is parsed without a null
		// check.
		this.getServiceConfig().setMqttPortId(Integer.parseInt(brokerCombobox.getSelectedItem().getValue().toString()));
	}

	@ZkEvent(id = "commandEnabledCheckbox", event = "onCheck")
	public void onCommandEnabledCheckbox() {
		this.getServiceConfig().setCommandTopicEnabled(commandEnabledCheckbox.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	/**
	 * On change max daily messages spinner
	 */
	@ZkEvent(id = "maxDailymessagesSpinner", event = "onChange")
	public void onChangeMaxDailySpinner() {
		this.getServiceConfig().setMaxDailyMessages(maxDailymessagesSpinner.getValue());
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
		// Only the OK button acts; any other answer leaves the tab untouched.
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(org.zkoss.zul.Messagebox.ON_OK)) {
					// idx tells the notifier which tab to drop.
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
				if (event.getName().equals(org.zkoss.zul.Messagebox.ON_OK)) {
					// Deletes every queued row for this service id, then reads the count again so
					// the label shows the result.
					MqttDAO.deleteAllElementsByServiceId(serviceConfig.getServiceId());
					messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));
					updateUI();
				}
			}
		});
	}
}
