/*
 * Backs one Cumulocity MQTT service tab. It takes the service configuration, button bar, tab id
 * and remove notifier that the parent controller passes as creation arguments, and it lists the
 * MQTT ports as brokers. Each user edit is written straight into that shared configuration, and
 * the button bar is marked dirty. Most handlers finish with updateUI, which rebuilds the broker
 * selection, auth button, serial label and daily-limit widgets from the configuration. The auth
 * button tests a short MQTT connection to the chosen broker, and two confirm dialogs either hand
 * the tab to the parent for removal or purge this service's stored messages.
 */
package com.dranomex.weblogger.web.client.controller.config.cumulocityMqttService;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.CumulocityMqttDAO;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.mqtt.MqttSslUtil;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;

@Controller
@ZkController(name = "cumulocityMqttServiceConfigCtl")
public class CumulocityMqttServiceConfigController extends ServiceConfigControllerMqttIotHub {

	/**
	 * Message key passed to every rights popup opened below.
	 */
	private static final String BROKER_COMBOBOX_MSG = "mqtt.error.selectBroker";
	
	@ZkComponent
	Combobox brokerCombobox;
	@ZkComponent
	Button authButton;
	@ZkComponent
	Row rowAuthButton;
	@ZkComponent
	Label serial;
	
	/**
	 * Decrypts the stored broker password for the test connection in onAuthButton.
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);

		// These keys match the map the parent controller builds in addTabPanel. The configuration
		// is the same instance the parent keeps in its save map, so edits made here are what it
		// saves.
		Map<String, Object> args = Executions.getCurrent().getArg();
		idx = (Integer) args.get("cumulocityMqttTabId");
		buttonBar = (ButtonBar) args.get("cumulocityMqttButtonBar");
		serviceConfig = (CumulocityMqttServiceConfiguration) args.get("cumulocityMqttServiceConfig");
		
		// First count of queued messages, taken through the JPA repository, where a null count
		// shows as 0. init sets the label again from the DAO count.
		Long messages = WebLoggerRegistry.get(JPARepositoryRegistry.class).getCumulocityMqttMessagesRepository().countByServiceId(this.serviceConfig.getServiceId()); 
		messagesOnDb.setValue(messages != null ? messages.toString() : "0");
		
		removeNotifier = (RemoveTabNotifier) args.get("cumulocityMqttRemoveNotifier");
		// A missing flag counts as an existing service, so init preselects its stored broker.
		this.isNew = args.get("cumulocityMqttNewPanel") != null ? (Boolean) args.get("cumulocityMqttNewPanel") : false;

		// init fills the broker list and calls updateUI. updateAuth then shows or hides the auth
		// row for the stored port.
		init();
		updateAuth();
	}
	
	@Override
	protected void init()
	{
		super.init();

		// Only MQTT ports become broker entries. Each item shows the broker name and carries the
		// port id as its value, which onSelectBroker parses back into the configuration.
		List<Port> ports = this.xcfgService.getPorts();
		for(Port p : ports)
		{
			if(p instanceof MqttPort)
			{
				MqttPort mqttPort = (MqttPort) p;
				Comboitem item = new Comboitem(mqttPort.getBrokerName());
				item.setValue(p.getPortId());
				this.brokerCombobox.appendChild(item);
				// For an existing service, the item whose port id matches the stored one is
				// preselected. New services start with no selection.
				if(!this.isNew && this.getServiceConfig().getMqttPortId() != null && this.getServiceConfig().getMqttPortId() == mqttPort.getPortId())
					this.brokerCombobox.setSelectedItem(item);
			}
		}

		try
		{
			// If the count query throws SQLException, the label keeps the repository count set in
			// doAfterCompose.
			messagesOnDb.setValue(String.valueOf(CumulocityMqttDAO.countElementsByServiceId(serviceConfig.getServiceId())));
		}
		catch(SQLException e){}

		updateUI();
	}

	@Override
	protected String getStatusString() {
		// Gives each service its own key; for example, service 3 gives CUMULOCITY_MQTT_STATUS_3.
		return "CUMULOCITY_MQTT_STATUS_" + this.serviceConfig.getServiceId();
	}
	
	private CumulocityMqttServiceConfiguration getServiceConfig()
	{
		return (CumulocityMqttServiceConfiguration) this.serviceConfig;
	}

	@Override
	protected void updateUI()
	{
		super.updateUI();

		// Re-selects the item whose value equals the stored port id, so the list follows the
		// configuration after any edit. With no stored port, the current selection is left
		// unchanged.
		if(this.getServiceConfig().getMqttPortId() != null)
		{
			for(Object elemn : this.brokerCombobox.getItems())
			{
				Comboitem item = (Comboitem) elemn;
				if(this.getServiceConfig().getMqttPortId().equals(item.getValue()))
				{
					this.brokerCombobox.setSelectedItem(item);
					break;
				}
			}
		}

		// The auth button is usable only when a broker is selected and the authorization set has
		// at least one custom-study actual-value entry. A null list counts as empty.
		this.authButton.setDisabled(this.brokerCombobox.getSelectedItem() == null ||
				(this.getServiceConfig().getAuthorizationSet().getCustomStudiesActualValueEnabledList() == null ||
				 this.getServiceConfig().getAuthorizationSet().getCustomStudiesActualValueEnabledList().isEmpty()));
		// The serial is the system name, an underscore and the service id; for example, service 3
		// gives "<system name>_3". It is blank whenever the button is disabled.
		this.serial.setValue(this.authButton.isDisabled() ? "" : SystemUtils.getSystemName() + "_" + this.serviceConfig.getServiceId());
		
		// The daily-limit widgets are redrawn from the configuration, so their handlers only write
		// the new value and then call this method.
		this.maxDailyMessagesEnabled.setChecked(this.getServiceConfig().isMaxDailyMessagesEnabled());
		this.maxDailymessagesSpinner.setValue(this.getServiceConfig().getMaxDailyMessages());
	}
	  
	@ZkEvent(id="brokerCombobox", event="onSelect")
	public void onSelectBroker()
	{
		// The item value is the port id stored by init. It is parsed from its text form, and a
		// null value clears the port id.
		Object value = this.brokerCombobox.getSelectedItem().getValue();
		this.getServiceConfig().setMqttPortId(value != null ? Integer.parseInt(value.toString()) : null );

		this.buttonBar.setDirty(true);

		// updateAuth refreshes the auth row for the new port, then updateUI recomputes the button
		// and serial.
		this.updateAuth();
		this.updateUI();
	}
	
	/**
	 * Keeps the auth row visible unless the selected port has a certificate. With no
	 * configuration, no port id, or a port id that resolves to no port, the row stays visible. A
	 * port with a non-blank selected certificate hides it.
	 */
	private void updateAuth()
	{
		Boolean visible = true;
		if(this.getServiceConfig() != null && this.getServiceConfig().getMqttPortId() != null)
		{
			MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(this.getServiceConfig().getMqttPortId());
			visible = port != null ? StringUtils.isBlank(port.getCertificateselected()) : visible;
		}
		
		this.rowAuthButton.setVisible(visible);
	}
	
	@ZkEvent(id="authButton", event="onClick")
	public void onAuthButton()
	{
		try
		{
			// Any failure below, including a port id that resolves to no port, ends in the catch
			// at the bottom and shows a single error message.
			MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(this.getServiceConfig().getMqttPortId());
			Boolean hasSSLCertificate = !StringUtils.isBlank(port.getCertificateselected());
			
			// A client id set on the port takes precedence. Otherwise the same
			// system-name_service-id string shown in the serial label is used.
			String mqttClientId = !StringUtils.isBlank(port.getClientId()) ? port.getClientId() : SystemUtils.getSystemName() + "_" + this.serviceConfig.getServiceId();
			// The certificate flag selects the address form built by MqttSslUtil. Memory
			// persistence is used because this client connects only once.
			MqttClient broker = new MqttClient(MqttSslUtil.createBrokerAddress(port.getTcpAddress(), port.getServicePort(), hasSSLCertificate), mqttClientId, new MemoryPersistence());
			// Paho waits at most 5000 ms for each blocking action of this client.
			broker.setTimeToWait(5000);
			
			MqttConnectOptions opt = new MqttConnectOptions();
			// Clean session, no automatic reconnect, a 15 s keep-alive and a 30 s connect timeout
			// fit a one-shot check.
			opt.setCleanSession(true);
			opt.setAutomaticReconnect(false);
			opt.setKeepAliveInterval(15);
			opt.setConnectionTimeout(30);

			// Set up the connection.
			// Username & Password
			if(!StringUtils.isEmpty(port.getUserName()))
			{
				opt.setUserName(port.getUserName());
				if(!StringUtils.isEmpty(port.getPassword()))
				{
					// The password is stored encrypted and is decrypted before it goes to Paho. It
					// is set only when a user name is also present.
					opt.setPassword(this.crypter.decrypt(port.getPassword()).toCharArray());
				}
			}
			
			if(hasSSLCertificate)
			{
				try 
				{
					// With a certificate, the keep-alive rises to 30 s and the socket factory is
					// built from the port's TLS settings. If building the factory fails, the error
					// is only logged and the connection is still attempted with the options set so
					// far.
					opt.setKeepAliveInterval(30);
					opt.setSocketFactory(MqttSslUtil.getSocketFactory(port));
				} 
				catch (Exception e)
				{
					this.logger.error("Error during generating Socket Factory: " + e.getMessage());
				}
			}

			// Connecting, then disconnecting and closing, is the whole test. Reaching the info
			// message means the broker accepted these settings.
			broker.connect(opt);
			broker.disconnect();
			broker.close();

			MessageBoxUtil.showInfo("cumulocity.mqtt.confirm");
		}
		catch(Exception e)
		{
			this.logger.error("Error during auth button: " + e.getMessage());
			MessageBoxUtil.showError("cumulocity.mqtt.error");
		}

		// Runs after both success and failure, so the form matches the configuration either way.
		this.updateUI();
	}
	  
	@Override
	protected Boolean checkCondition() {
		// True only when a broker entry is selected in the list.
		return this.brokerCombobox.getSelectedItem() != null;
	}
	
	@ZkEvent(id="selectVarRightsButton", event="onClick")
	public void onSelectVarRightsButtonPressed() {
		// Each rights button opens a popup on this service's authorization set with the shared
		// notifier, which writes the edited set back on OK.
		this.openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetrySingleColumn.zul", ServiceType.CUMULOCITY, serviceConfig.getAuthorizationSet(), notifier, this.BROKER_COMBOBOX_MSG);
	}
	
	@ZkEvent(id="selectCustomAlarmsRightsButton", event="onClick")
	public void onSelectCustomAlarmsRightsButtonPressed() {
		this.openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.CUMULOCITY, serviceConfig.getAuthorizationSet(), notifier, this.BROKER_COMBOBOX_MSG);
	}
	
	@ZkEvent(id="selectEventsRightsButton", event="onClick")
	public void onSelectEventsRightsButtonPressed() {
		this.openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul", ServiceType.CUMULOCITY, serviceConfig.getAuthorizationSet(), notifier, this.BROKER_COMBOBOX_MSG);
	}

	@ZkEvent(id="maxDailymessagesSpinner", event="onChange")
	public void onChangeMaxDailySpinner()
	{
		// The spinner value is copied into the configuration before updateUI reads it back; in the
		// other order, the redraw would reset the widget.
		this.getServiceConfig().setMaxDailyMessages(this.maxDailymessagesSpinner.getValue());
		this.buttonBar.setDirty(true);
		this.updateUI();
	}

	@ZkEvent(id="maxDailyMessagesEnabled", event="onCheck")
	public void onChangeMaxDailyMessagesEnabled()
	{
		this.getServiceConfig().setMaxDailyMessagesEnabled(this.maxDailyMessagesEnabled.isChecked());
		this.buttonBar.setDirty(true);
		this.updateUI();
	}
	
	@ZkEvent(id="removeTabButton", event="onClick")
	public void onRemoveButton() {
		// Only the OK choice acts. The parent notifier then moves this service's configuration
		// from its save map to its remove map and drops the tab. Nothing is removed from storage
		// until the parent saves.
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				if(event.getName().equals("onOK")) {
					removeNotifier.tabIdToRemove(idx);
					buttonBar.setDirty(true);
					updateUI();
				}
			}
		});
	}
	
	@ZkEvent(id="removeQueueOnDb", event="onClick")
	public void onRemoveQueueButton() {
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages2", new EventListener() {
			
			@Override
			public void onEvent(Event event) throws Exception {
				if(event.getName().equals("onOK")) {
					// Stored messages are deleted right away, not at save time. The label is then
					// recounted and keeps its old text if the count fails.
					CumulocityMqttDAO.deleteAllElementsByServiceId(serviceConfig.getServiceId());
					try
					{
						messagesOnDb.setValue(String.valueOf(CumulocityMqttDAO.countElementsByServiceId(serviceConfig.getServiceId())));
					}
					catch(SQLException e){}
					updateUI();
				}
			}
		});
	}
	
	/**
	 * Created with the controller and shared by all three rights popups.
	 */
	private PopupCloseNotifier notifier = new PopupCloseNotifier() {
		
		@Override
		public void onOkPressed(Map<String, Object> returnParams) {
			// On OK, the popup's return parameters become a new authorization set that replaces
			// the configuration's set. The other callbacks are empty, so cancelling leaves the
			// configuration untouched.
			AuthorizationSet editedSet = changeValueToSelectVarRightsButton(returnParams, false);
			serviceConfig.setAuthorizationSet(editedSet);
			
			buttonBar.setDirty(true);
			updateUI();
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
