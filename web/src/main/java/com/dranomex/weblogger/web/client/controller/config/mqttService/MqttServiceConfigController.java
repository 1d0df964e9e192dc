/*
 * Drives the form for a single MQTT broker tab. doAfterCompose takes the tab id, shared button
 * bar, config object, remove notifier and new-panel flag that the list page passes in. init then
 * fills the broker combobox from the configured MQTT ports, and updateUI copies the config into
 * the widgets. Each change handler writes a widget value back into the shared
 * MqttServiceConfiguration, marks the button bar dirty and usually calls updateUI again. Nothing
 * is persisted here: the parent page holds the same config object and saves it. Removing the tab
 * and clearing the queue both go through a confirmation dialog first.
 */
package com.dranomex.weblogger.web.client.controller.config.mqttService;

import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.mqtt.MqttSender;
import com.dranomex.weblogger.util.SystemUtils;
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

import org.apache.groovy.parser.antlr4.util.StringUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "mqttServiceConfigCtl")
public class MqttServiceConfigController extends ServiceConfigControllerMqttIotHub
{
    /**
     * Label key handed to openModalWindow together with each variable-rights popup.
     */
    private static final String BROKER_COMBOBOX_MSG = "mqtt.error.selectBroker";

    @ZkComponent
    Combobox brokerCombobox;

    @ZkComponent
    Textbox clientIdTextbox;

    @ZkComponent
    Textbox telemetryTopicTextbox;

    @ZkComponent
    Textbox alarmsTopicTextbox;

    @ZkComponent
    Textbox eventsTopicTextbox;

    @ZkComponent
    Textbox receivedCommandsTopicTextbox;

    @ZkComponent
    Spinner customStudiesQOSSpinner;

    @Override
    public void doAfterCompose(Component comp) throws Exception
    {
	// The base class must compose first; after that the launch arguments are read, and
	// serviceConfig must be assigned before setStatusLabel, the queue-length lookup and init,
	// since all of them read it.
	super.doAfterCompose(comp);

	Map<String, Object> args = Executions.getCurrent().getArg();

	idx = (Integer) args.get("mqttTabId");
	buttonBar = (ButtonBar) args.get("mqttButtonBar");
	serviceConfig = (MqttServiceConfiguration) args.get("mqttServiceConfig");
	setStatusLabel();
	messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));
	removeNotifier = (RemoveTabNotifier) args.get("mqttRemoveNotifier");
	// A missing flag is treated as an existing configuration, so init may preselect its saved
	// broker.
	isNew = args.get("mqttNewPanel") != null ? (Boolean) args.get("mqttNewPanel") : false;
	init();

	// Set after init because updateUI never touches the QOS spinner, and oncustomStudiesQOSSpinner
	// is the only other writer.
	this.customStudiesQOSSpinner.setValue(this.getServiceConfig().getQOS());
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void init()
    {
	super.init();

	List<Port> ports = xcfgService.getPorts();

	for (Port p : ports)
	{
	    if (p instanceof MqttPort)
	    {
		// Ports flagged as TeamViewer agent or Hono agent are left out of the broker list; a null
		// flag counts as not flagged.
		if((((MqttPort)p).isTeamvieweragent() == null || !((MqttPort)p).isTeamvieweragent())
		&& (((MqttPort)p).isHonoagent() == null || !((MqttPort)p).isHonoagent()))
		{
		    MqttPort mqttPort = (MqttPort) p;

		    Comboitem item = new Comboitem(mqttPort.getBrokerName());
		    // The item value is the port id; updateUI and onSelectBroker later read it back to
		    // match and store the broker.
		    item.setValue(p.getPortId());
		    brokerCombobox.appendChild(item);

		    // Preselection happens only for an existing config; updateUI repeats the match using
		    // equals on the stored port id.
		    if (!isNew && getServiceConfig().getMqttPortId() != null && getServiceConfig().getMqttPortId() == mqttPort.getPortId())
			brokerCombobox.setSelectedItem(item);
		}
	    }
	}

	messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));

	updateUI();
    }

    @Override
    protected String getStatusString()
    {
	// The key is built from the service id, e.g. service 4 gives "MQTT_STATUS_4".
	return "MQTT_STATUS_" + serviceConfig.getServiceId();
    }

    private MqttServiceConfiguration getServiceConfig()
    {
	// The cast holds as long as doAfterCompose was given an MqttServiceConfiguration, which the
	// cast on assignment already requires.
	return (MqttServiceConfiguration) serviceConfig;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void updateUI()
    {
	// Base widgets are refreshed first; the rest mirrors the config into this tab's own fields and
	// fills in defaults.
	super.updateUI();

	if (getServiceConfig().getMqttPortId() != null)
	{
	    // A null port id leaves the current combobox selection unchanged.
	    for (Object nextItem : brokerCombobox.getItems())
	    {
		Comboitem item = (Comboitem) nextItem;
		if (getServiceConfig().getMqttPortId().equals(item.getValue()))
		{
		    brokerCombobox.setSelectedItem(item);
		    break;
		}
	    }
	}
	
	// Every empty text field gets a default derived from the system name, written to both the
	// textbox and the config. Because each handler calls updateUI, clearing a field restores its
	// default straight away; for system name "plant1" the alarms topic becomes "plant1/alarms".
	if(StringUtils.isEmpty(getServiceConfig().getClientId())) 
	{
	    clientIdTextbox.setValue(SystemUtils.getSystemName());
	    getServiceConfig().setClientId(SystemUtils.getSystemName());
	}
	else
	    clientIdTextbox.setValue(getServiceConfig().getClientId());

	if(StringUtils.isEmpty(getServiceConfig().getTelemetryTopic()))
	{
	    telemetryTopicTextbox.setValue(SystemUtils.getSystemName() + "/telemetry");
	    getServiceConfig().setTelemetryTopic(SystemUtils.getSystemName() + "/telemetry");
	}
	else
	    telemetryTopicTextbox.setValue(getServiceConfig().getTelemetryTopic());

	if(StringUtils.isEmpty(getServiceConfig().getAlarmsTopic()))
	{
	    alarmsTopicTextbox.setValue(SystemUtils.getSystemName() + "/alarms");
	    getServiceConfig().setAlarmsTopic(SystemUtils.getSystemName() + "/alarms");
	}
	else
	    alarmsTopicTextbox.setValue(getServiceConfig().getAlarmsTopic());

	if(StringUtils.isEmpty(getServiceConfig().getEventsTopic()))
	{
	    eventsTopicTextbox.setValue(SystemUtils.getSystemName() + "/events");
	    getServiceConfig().setEventsTopic(SystemUtils.getSystemName() + "/events");
	}
	else
	    eventsTopicTextbox.setValue(getServiceConfig().getEventsTopic());

	if(StringUtils.isEmpty(getServiceConfig().getReceivedCommandsTopic()))
	{
	    receivedCommandsTopicTextbox.setValue(SystemUtils.getSystemName() + "/commands");
	    getServiceConfig().setReceivedCommandsTopic(SystemUtils.getSystemName() + "/commands");
	}
	else
	    receivedCommandsTopicTextbox.setValue(getServiceConfig().getReceivedCommandsTopic());
	
	commandEnabledCheckbox.setChecked(getServiceConfig().isCommandTopicEnabled());
	// The commands topic can be edited only while command handling is enabled.
	receivedCommandsTopicTextbox.setDisabled(!commandEnabledCheckbox.isChecked());
	
	maxDailyMessagesEnabled.setChecked(getServiceConfig().isMaxDailyMessagesEnabled());
	this.maxDailymessagesSpinner.setValue(getServiceConfig().getMaxDailyMessages());
    }

    @ZkEvent(id = "brokerCombobox", event = "onSelect")
    public void onSelectBroker()
    {
	// The combobox value is the port id stored in init; it is parsed through toString, and a null
	// value clears the broker.
	Object value = brokerCombobox.getSelectedItem().getValue();
	getServiceConfig().setMqttPortId(value != null ? Integer.parseInt(value.toString()) : null);
	buttonBar.setDirty(true);

	updateUI();
    }

    @ZkEvent(id = "telemetryTopicTextbox", event = "onChange")
    public void onChangeTelemetryTopicTextbox()
    {
	// The raw input is stored as typed; if it is empty, the updateUI call below replaces it with
	// the system-name default.
	getServiceConfig().setTelemetryTopic(telemetryTopicTextbox.getValue());
	buttonBar.setDirty(true);

	updateUI();
    }

    @ZkEvent(id = "alarmsTopicTextbox", event = "onChange")
    public void onChangeAlarmsTopicTextbox()
    {
	getServiceConfig().setAlarmsTopic(alarmsTopicTextbox.getValue());
	buttonBar.setDirty(true);

	updateUI();
    }

    @ZkEvent(id = "eventsTopicTextbox", event = "onChange")
    public void onChangeEventsTopicTextbox()
    {
	getServiceConfig().setEventsTopic(eventsTopicTextbox.getValue());
	buttonBar.setDirty(true);

	updateUI();
    }

    @ZkEvent(id = "receivedCommandsTopicTextbox", event = "onChange")
    public void onChangeReceivedCommandsTopicTextbox()
    {
	getServiceConfig().setReceivedCommandsTopic(receivedCommandsTopicTextbox.getValue());
	buttonBar.setDirty(true);

	updateUI();
    }

    @ZkEvent(id = "clientIdTextbox", event = "onChange")
    public void onChangeClientIdTextbox()
    {
	// As with the topics, an empty client id falls back to the system name in updateUI.
	getServiceConfig().setClientId(clientIdTextbox.getValue());
	buttonBar.setDirty(true);

	updateUI();
    }
    
    @ZkEvent(id = "customStudiesQOSSpinner", event = "onChange")
    public void oncustomStudiesQOSSpinner()
    {
	// Unlike the other handlers, this one skips updateUI and copies the spinner value straight
	// into the config.
	buttonBar.setDirty(true);
	MqttServiceConfiguration mqttconfig = (MqttServiceConfiguration)this.serviceConfig;
	mqttconfig.setQOS(customStudiesQOSSpinner.getValue());

    }

    @Override
    protected Boolean checkCondition()
    {
	// Satisfied only once a broker is selected in the combobox.
	return brokerCombobox.getSelectedItem() != null ;
    }

    @ZkEvent(id = "selectVarRightsButton", event = "onClick")
    public void onSelectVarRightsButtonPressed()
    {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetry.zul", ServiceType.MQTT,
				serviceConfig.getAuthorizationSet(), this.variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
    }

    @ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
    public void onSelectCustomAlarmsRightsButtonPressed()
    {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.MQTT,
				serviceConfig.getAuthorizationSet(), this.variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
    }

    @ZkEvent(id = "selectEventsRightsButton", event = "onClick")
    public void onSelectEventsRightsButtonPressed()
    {
		openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul", ServiceType.MQTT,
				serviceConfig.getAuthorizationSet(), this.variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
    }

    @Override
    protected void setOtherCustomizeToOpenWindow()
    {
    	// Requires a selected broker whose value parses as an integer; the selected port id is
    	// copied into the config before a rights window opens.
    	getServiceConfig().setMqttPortId(Integer.parseInt((brokerCombobox.getSelectedItem().getValue()).toString()));
    }

    @ZkEvent(id = "commandEnabledCheckbox", event = "onCheck")
    public void onCommandEnabledCheckbox()
    {
	// updateUI then enables or disables the commands topic textbox to match this checkbox.
	getServiceConfig().setCommandTopicEnabled(commandEnabledCheckbox.isChecked());
	buttonBar.setDirty(true);
	
	updateUI();
    }
    
    @ZkEvent(id = "maxDailymessagesSpinner", event = "onChange")
    public void onChangeMaxDailySpinner()
    {
	// The spinner value is copied as given, and updateUI writes it back to the spinner.
	getServiceConfig().setMaxDailyMessages(maxDailymessagesSpinner.getValue());
	buttonBar.setDirty(true);
	
	updateUI();
    }
    
    @ZkEvent(id = "maxDailyMessagesEnabled", event = "onCheck")
    public void onChangeMaxDailyMessagesEnabled()
    {
	getServiceConfig().setMaxDailyMessagesEnabled(maxDailyMessagesEnabled.isChecked());
	buttonBar.setDirty(true);
	
	updateUI();
    }

    @ZkEvent(id = "removeTabButton", event = "onClick")
    public void onRemoveButton()
    {
		// Only the OK answer acts: the notifier gets this tab's id, and the parent detaches the
		// config for deletion on save and removes the tab components.
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener()
		{
			public void onEvent(Event event) throws Exception
			{
				if (event.getName().equals("onOK"))
				{
					// E' stato definito un notifier per notificare la rimozone
					// di un
					// tab di configurazione di un servizio remoto
					removeNotifier.tabIdToRemove(idx);
					buttonBar.setDirty(true);
					updateUI();
				}
			}
		});
    }

    @ZkEvent(id = "removeQueueOnDb", event = "onClick")
    public void onRemoveQueueButton()
    {
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages2", new EventListener()
		{
			public void onEvent(Event event) throws Exception
			{
				if (event.getName().equals("onOK"))
				{
					// The queue is deleted only if the scheduler has a running task for this
					// service id, and that task is assumed to be an MqttSender; the queue-length
					// label is refreshed either way.
					if (ISCServiceSchedulator.get().existsTask(serviceConfig.getServiceId()))
					{
						ISCTask tsk = null;
						tsk = ISCServiceSchedulator.get().getISCTask(serviceConfig.getServiceId());

						((MqttSender) tsk).deleteQueue();
					}
					messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));
					updateUI();
				}

			}
		});
    }
}
