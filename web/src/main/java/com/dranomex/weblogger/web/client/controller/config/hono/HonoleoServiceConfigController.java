/*
 * Backs the settings panel for one Hono service entry, copying values between the on-screen
 * widgets and a HonoServiceConfiguration. doAfterCompose takes the tab index, button bar, config
 * and new-panel flag from the page arguments and then calls init. init fills the broker list with
 * the MQTT ports flagged as Hono agents, and updateUI writes the config back into the widgets.
 * Most event handlers store one widget value in the config, mark the button bar dirty and call
 * updateUI again. The credentials button fetches the broker user and password from a remote
 * endpoint.
 */
package com.dranomex.weblogger.web.client.controller.config.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.MqttDAO;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncRequests;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.google.gson.Gson;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.sql.SQLException;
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
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Image;
import org.zkoss.zul.Spinner;
import org.zkoss.zul.Textbox;

@Controller
@ZkController(name = "honoleoServiceConfigCtl")
public class HonoleoServiceConfigController extends ServiceConfigControllerMqttIotHub{
	
	private static final Logger logger = LoggerFactory.getLogger(HonoleoServiceConfigController.class);

	/**
	 * Label key passed to openModalWindow by the three rights-popup handlers.
	 */
	private final String BROKER_COMBOBOX_MSG = "mqtt.error.selectBroker";
	/**
	 * Icon paths for credentialsImage; updateUI picks one from credentialsPresent.
	 */
	private final String CREDENTIALS_STATUS_OFF = "/images/delete.png";
	private final String CREDENTIALS_STATUS_ON = "/images/check.png";

	@ZkComponent
	private Textbox telemetryTopicTextbox;
	@ZkComponent
	private Textbox alarmsTopicTextbox;
	@ZkComponent
	private Textbox eventsTopicTextbox;
	@ZkComponent
	private Textbox receivedCommandsTopicTextbox;
	@ZkComponent
	private Textbox tenantIdTextbox;
	@ZkComponent
	private Textbox deviceIdTextbox;
	@ZkComponent
	private Textbox hashedStringTextbox;
	@ZkComponent
	private Textbox endpointDeviceCredentialsStringTextbox;
	@ZkComponent
	private Combobox brokerCombobox;
	@ZkComponent
	protected Image credentialsImage;
	@ZkComponent
	protected Button credentialsButton;
	@ZkComponent
	private Spinner customStudiesQOSSpinner;


	/**
	 * Recomputed on every updateUI call and read by checkCondition, so it reflects the config as
	 * of the last refresh.
	 */
	private Boolean credentialsPresent = false;
	/**
	 * Keeps updateUI from writing the topic defaults more than once for a new panel; later calls
	 * take the else branch and read the topics back from the config.
	 */
	private boolean topicDefaultsSet = false;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Every key read here carries the HONO prefix; when HONONewPanel is absent, isNew falls
		// back to false.
		Map<String,Object> args = Executions.getCurrent().getArg();

		idx = (Integer) args.get("HONOTabId");
		buttonBar = (ButtonBar) args.get("HONOButtonBar");
		serviceConfig = (HonoServiceConfiguration) args.get("HONOServiceConfig");
		// A null count is shown as "0"; init then sets this label again from MqttDAO.
		Long messages = WebLoggerRegistry.get(JPARepositoryRegistry.class).getMqttMessagesRepository().countByServiceId(serviceConfig.getServiceId());
		messagesOnDb.setValue( messages != null ? messages.toString() : "0");
		removeNotifier = (RemoveTabNotifier) args.get("HONORemoveNotifier");
		isNew = (args.get("HONONewPanel") != null) ? (Boolean) args.get("HONONewPanel") : false;
		
		// init and updateUI read getServiceConfig, so serviceConfig must be assigned above before
		// this call.
		init();
		customStudiesQOSSpinner.setValue( getServiceConfig().getQOS() );
	}

	@Override
	protected void init() {
		super.init();
		
		// Only ports that are MqttPort and whose isHonoagent is true are listed; the null check
		// keeps the unboxing from throwing. Each item stores its port id as its value.
		List<Port> ports = xcfgService.getPorts();
		
		for(Port p : ports){
			
			if(p instanceof MqttPort ){
				
				if (((MqttPort) p).isHonoagent() != null && ((MqttPort) p).isHonoagent()){
					
					MqttPort mqttPort = (MqttPort)p;
					Comboitem item = new Comboitem(mqttPort.getBrokerName());
					item.setValue(p.getPortId());
					brokerCombobox.appendChild(item);
					
					// A saved port is preselected only when editing an existing entry, so a new
					// panel starts with no broker and fails checkCondition until one is picked.
					if (!isNew && getServiceConfig().getMqttPortId() != null && getServiceConfig().getMqttPortId().intValue() == mqttPort.getPortId()) {
						brokerCombobox.setSelectedItem(item);
					}
					
				}
			}
		}
		
		// If the count query throws SQLException, the label keeps the value set in doAfterCompose.
		try {
			messagesOnDb.setValue(String.valueOf(MqttDAO.countElementsByServiceId(serviceConfig.getServiceId())));
		} catch (SQLException e) {
		}
		
		updateUI();
	}
	
	@Override
	protected String getStatusString() {
			
		// For example, service id 7 gives "HONO_STATUS_7".
		return "HONO_STATUS_" + serviceConfig.getServiceId();
	
	}
	
	private HonoServiceConfiguration getServiceConfig(){
		
		return (HonoServiceConfiguration)serviceConfig;
		
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		
		// Selects the item whose stored value is equal to the config's port id; if none matches,
		// the current selection is left as is.
		if (getServiceConfig().getMqttPortId() != null) {
			for (Object obj : brokerCombobox.getItems()) {
				Comboitem tmp = (Comboitem) obj;
				if (getServiceConfig().getMqttPortId().equals(tmp.getValue())) {
					brokerCombobox.setSelectedItem(tmp);
					break;
				}
			}
		}
		
		// For a new panel, the first call sets the four topics to their defaults, both in the text
		// boxes and in the config. The tenant, device and endpoint boxes are not touched on this
		// path.
		if(isNew && !topicDefaultsSet){
			topicDefaultsSet = true;
			telemetryTopicTextbox.setValue("telemetry");
			alarmsTopicTextbox.setValue("event");
			eventsTopicTextbox.setValue("event");
			receivedCommandsTopicTextbox.setValue("command///req/#");
			getServiceConfig().setTelemetryTopic("telemetry");
			getServiceConfig().setAlarmsTopic("event");
			getServiceConfig().setEventsTopic("event");
			getServiceConfig().setReceivedCommandsTopic("command///req/#");
		}else{
			telemetryTopicTextbox.setValue(getServiceConfig().getTelemetryTopic());
			alarmsTopicTextbox.setValue(getServiceConfig().getAlarmsTopic());
			eventsTopicTextbox.setValue(getServiceConfig().getEventsTopic());
			receivedCommandsTopicTextbox.setValue(getServiceConfig().getReceivedCommandsTopic());
			tenantIdTextbox.setValue(getServiceConfig().getTenantId());
			deviceIdTextbox.setValue(getServiceConfig().getDeviceId());
			endpointDeviceCredentialsStringTextbox.setValue(getServiceConfig().getEndpointDeviceCredentialsString());
		}
		
		// The command topic box can be edited only while the command checkbox is ticked.
		commandEnabledCheckbox.setChecked(getServiceConfig().isCommandTopicEnabled());
		
		receivedCommandsTopicTextbox.setDisabled(!commandEnabledCheckbox.isChecked());
		
		maxDailyMessagesEnabled.setChecked(getServiceConfig().isMaxDailyMessagesEnabled());
		maxDailymessagesSpinner.setValue(getServiceConfig().getMaxDailyMessages());

		// Both fields must be non-blank: a user "dev1@t1" with a blank password gives false, which
		// shows the delete icon and the "credentials.no" tooltip.
		credentialsPresent = !StringUtils.isBlank(getServiceConfig().getBrokerUser()) && !StringUtils.isBlank(getServiceConfig().getBrokerUserPassword());
		
		credentialsImage.setSrc(credentialsPresent ? CREDENTIALS_STATUS_ON : CREDENTIALS_STATUS_OFF);
		credentialsImage.setTooltiptext(credentialsPresent ? Labels.getLabel("mqtt.button.credentials.ok") : Labels.getLabel("mqtt.button.credentials.no") );
	}
	
	/**
	 * Each text handler follows the same order: store the value, mark the button bar dirty, then
	 * refresh the widgets from the config.
	 */
	@ZkEvent(id = "telemetryTopicTextbox", event = "onChange")
	public void onChangeTelemetryTopicTextbox(){
		getServiceConfig().setTelemetryTopic(telemetryTopicTextbox.getValue());
		buttonBar.setDirty(true);
		
		updateUI();
	}
	
	/**
	 * Unlike the other handlers, this one does not call updateUI.
	 */
	@ZkEvent(id = "customStudiesQOSSpinner", event = "onChange")
	public void oncustomStudiesQOSSpinner(){
		buttonBar.setDirty(true);
		getServiceConfig().setQOS( customStudiesQOSSpinner.getValue() );
	}

	@ZkEvent(id = "alarmsTopicTextbox", event = "onChange")
	public void onChangeAlarmsTopicTextbox(){
		getServiceConfig().setAlarmsTopic(alarmsTopicTextbox.getValue());
		buttonBar.setDirty(true);
		
		updateUI();
	}
	
	@ZkEvent(id = "eventsTopicTextbox", event = "onChange")
	public void onChangeEventsTopicTextbox(){
		getServiceConfig().setEventsTopic(eventsTopicTextbox.getValue());
		buttonBar.setDirty(true);
		
		updateUI();
	}
	
	@ZkEvent(id = "receivedCommandsTopicTextbox", event = "onChange")
	public void onChangeReceivedCommandsTopicTextbox(){
		getServiceConfig().setReceivedCommandsTopic(receivedCommandsTopicTextbox.getValue());
		buttonBar.setDirty(true);
		
		updateUI();
	}
	
	@ZkEvent(id = "tenantIdTextbox", event = "onChange")
	public void onChangeTenantIdTextbox(){
		 getServiceConfig().setTenantId(tenantIdTextbox.getValue());
		buttonBar.setDirty(true);
		
		updateUI();
	}

	
	@ZkEvent(id = "deviceIdTextbox", event = "onChange")
	public void onChangeDeviceIdTextbox(){
		
		getServiceConfig().setDeviceId(deviceIdTextbox.getValue());
		buttonBar.setDirty(true);
		
		updateUI();
	}

	@ZkEvent(id = "endpointDeviceCredentialsStringTextbox", event = "onChange")
	public void onChangeEndpointDeviceCredentialsStringTextbox(){
		getServiceConfig().setEndpointDeviceCredentialsString(endpointDeviceCredentialsStringTextbox.getValue());
		buttonBar.setDirty(true);
		
		updateUI();
	}

	@Override
	protected Boolean checkCondition() {
		
		// A panel counts as complete only with a non-blank telemetry topic, a selected broker and
		// credentials found at the last refresh.
		return  !StringUtils.isBlank(telemetryTopicTextbox.getValue()) && 
				brokerCombobox.getSelectedItem() != null &&
				credentialsPresent;
	}
	
	@ZkEvent(id = "brokerCombobox", event = "onSelect")
	public void onSelectBroker(){
		
		// The item value is the port id set in init; it is parsed through toString, so a value of
		// 3 becomes "3" and then 3.
		Object brokerValue = brokerCombobox.getSelectedItem().getValue();
		
		getServiceConfig().setMqttPortId(brokerValue != null ? Integer.parseInt(brokerValue.toString()) : null);
		
		buttonBar.setDirty(true);
		
		updateUI();
	}
	
	@ZkEvent(id = "credentialsButton", event = "onClick")
	public void onCredentialsButton(){
		
		logger.error("onCredentialsButton");
		
		String sharedKey = hashedStringTextbox.getValue();

		// The error appears only when the key and the stored endpoint are both blank. With a blank
		// key and an endpoint set, control reaches the branch that shows the endpoint error with
		// the empty key.
		if(StringUtils.isBlank(sharedKey) && StringUtils.isBlank(getServiceConfig().getEndpointDeviceCredentialsString())){
			
			MessageBoxUtil.showError("mqtt.error.mandatory");
			
		}else{
			
			logger.error("sharedKey received");

			if(!StringUtils.isBlank(sharedKey)){
				
				// The request target is the endpoint from the config, not the textbox; that box
				// copies its text into the config on change. For endpoint E and key "abc" the
				// result is E followed by "?secret=abc".
				String endpointDeviceCredentialsString = getServiceConfig().getEndpointDeviceCredentialsString() + "?secret=" + sharedKey;
				
				logger.error("endpointDeviceCredentialsString=" + getServiceConfig().getEndpointDeviceCredentialsString());
				
				// A blank reply leads to an error naming the requested address.
				String credentials = LeonardoDncRequests.httpGetRequest(endpointDeviceCredentialsString);
				
				if(!StringUtils.isBlank(credentials)){
					logger.error("credentials OK");
					
					// Gson maps the JSON reply onto HonoUser, which supplies the user and password
					// read below.
					HonoUser honoUser = new Gson().fromJson(credentials, HonoUser.class);
					
					logger.error("honoUser OK");
					
					if(honoUser.getUser() == null){
						MessageBoxUtil.showErrorString("User not found!");
					}else{
						
						logger.error("honoUser=" + honoUser.getUser());
					
						// the user is in the form deviceId@tenantId
						String deviceId = honoUser.getUser().split("@")[0];
						// For example, "dev1@ten1" gives device id "dev1" and tenant id "ten1";
						// the full string stays as broker user, and the password is stored only in
						// encrypted form.
						String tenantId = honoUser.getUser().split("@")[1];
						
						getServiceConfig().setDeviceId(deviceId);
						getServiceConfig().setTenantId(tenantId);
						
						getServiceConfig().setBrokerUser(honoUser.getUser());
						getServiceConfig().setBrokerUserPassword(PropertiesEncryptor.getInstance().encrypt(honoUser.getPassword()));
					}
					
					logger.error("Password Crypted!");
					
					// This runs even when no user was found, so updateUI still refreshes the boxes
					// and the credentials icon.
					buttonBar.setDirty(true);
					updateUI();
					
					logger.error("updateUI");
					
				}else{
					MessageBoxUtil.showErrorString(Labels.getLabel("mqtt.error.endpoint") + "\n" + endpointDeviceCredentialsString);
				}
				
			}else{
				MessageBoxUtil.showErrorString(Labels.getLabel("mqtt.error.endpoint") + "\n" + sharedKey);
			}
			
		}
	}
	
	@ZkEvent(id = "selectVarRightsButton", event="onClick")
	public void onSelectVarRightsButtonPressed(){
		
		// The three rights popups differ only in their page; each passes ServiceType.HONO and the
		// same authorization set.
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetry.zul",
				ServiceType.HONO, serviceConfig.getAuthorizationSet(),
				variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
	}
	
	@ZkEvent(id = "selectCustomAlarmsRightsButton", event="onClick")
	public void onSelectCustomAlarmsRightsButtonPressed(){
		
		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul",
				ServiceType.HONO, serviceConfig.getAuthorizationSet(),
				variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
	}
	
	@ZkEvent(id = "selectEventsRightsButton", event="onClick")
	public void onSelectEventsRightsButtonPressed(){
		
		openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul",
				ServiceType.HONO, serviceConfig.getAuthorizationSet(),
				variablesRightsPopupCloseNotifier, BROKER_COMBOBOX_MSG);
	}
	
	@Override
	protected void setOtherCustomizeToOpenWindow(){

		// Copies the selected broker's port id into the config before a popup opens; a broker must
		// already be selected.
		getServiceConfig().setMqttPortId(Integer.parseInt(brokerCombobox.getSelectedItem().getValue().toString()));
	}
	
	@ZkEvent(id = "commandEnabledCheckbox", event = "onCheck")
	public void onCommandEnabledCheckbox(){
		
		getServiceConfig().setCommandTopicEnabled(commandEnabledCheckbox.isChecked());
		buttonBar.setDirty(true);
		
		updateUI();
	}
	
	
	
	@ZkEvent(id = "maxDailymessagesSpinner", event="onChange")
	public void onChangeMaxDailySpinner(){
		// The limit value and its enable flag are stored separately; updateUI then puts both back
		// into their widgets.
		getServiceConfig().setMaxDailyMessages(maxDailymessagesSpinner.getValue());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "maxDailyMessagesEnabled", event = "onCheck")
	public void onChangeMaxDailyMessagesEnabled(){
		getServiceConfig().setMaxDailyMessagesEnabled(maxDailyMessagesEnabled.isChecked());
		buttonBar.setDirty(true);
		updateUI();
	}
	
	@ZkEvent(id = "removeTabButton", event = "onClick")
	public void onRemoveButton(){
		
		// The tab is removed only when the dialog answers onOK; the notifier gets this panel's
		// index.
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", 
				new EventListener() {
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
	public void onRemoveQueueButton(){
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages2", 
				new EventListener() {
                @Override
                public void onEvent(Event event) throws Exception {
                	if(event.getName().equals("onOK")){
                		// The label is recounted after the delete so it shows what is left for
                		// this service id.
                		MqttDAO.deleteAllElementsByServiceId(serviceConfig.getServiceId());
                		try {
                			messagesOnDb.setValue(String.valueOf(MqttDAO.countElementsByServiceId(serviceConfig.getServiceId())));
                		} catch (SQLException e) {
                		}

                		updateUI();
                	}
                }
            });
	}
}
