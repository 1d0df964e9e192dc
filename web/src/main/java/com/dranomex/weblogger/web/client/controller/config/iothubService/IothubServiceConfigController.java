/*
 * Drives one IoT Hub service tab in the cloud configuration page. The page passes in the tab
 * index, button bar, service configuration and remove notifier, and this controller binds that
 * configuration to the widgets. Each change handler writes the new value back into the shared
 * configuration, marks the button bar dirty and calls updateUI to redraw. The tab has two states,
 * chosen by whether a device connection string to the hub is stored. Without one, the user enters
 * a connection string and creates an identity; with one, the identity is shown and can be removed.
 */
package com.dranomex.weblogger.web.client.controller.config.iothubService;

import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.iothub.IothubIdentityManager;
import com.dranomex.weblogger.services.iothub.IothubSender;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.RemoveTabNotifier;
import com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.service.registry.Device;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;

@Controller
@ZkController(name = "iothubServiceConfigCtl")
public class IothubServiceConfigController extends ServiceConfigControllerMqttIotHub {
	
	/**
	 * Label key passed to each rights popup as the message for an empty connection string.
	 */
	private final String EMPTY_CONNECTION_STRING = "azure.error.emptyConnectionString";

	@ZkComponent
	Textbox connectionStringTextbox;
	@ZkComponent
	Textbox deviceIdTextbox;
	
	@ZkComponent
	Button createIdentityButton;
	
	@ZkComponent
	Button removeIdentityButton;
	
	@ZkComponent
	Label deviceLabel;
	@ZkComponent
	Label identitylabel;
	@ZkComponent
	Label hostLabel;
	@ZkComponent
	Vlayout deviceRegInputComponents;
	@ZkComponent
	Combobox protocol;


	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");

		// The argument map comes from the page that created this tab; the "iothub" keys below must
		// match the ones it sets.
		Map<String, Object> args = (Map<String, Object>) Executions.getCurrent().getArg();
		this.idx = (Integer) args.get("iothubTabId");
		this.buttonBar = (ButtonBar) args.get("iothubButtonBar");
		this.serviceConfig = (IothubServiceConfiguration) args.get("iothubServiceConfig");
		setStatusLabel();
		this.messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));
		this.removeNotifier = (RemoveTabNotifier) args.get("iothubRemoveNotifier");

		// A missing flag counts as an existing panel rather than a new one.
		isNew = args.get("iothubNewPanel") != null ? (Boolean) args.get("iothubNewPanel") : false;

		init();
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub#init()
	 */
	@Override
	protected void init() {
		super.init();
		// Runs alongside the onChange handler bound by annotation below. The three rights buttons
		// stay disabled while the connection string is empty, which matches checkCondition.
		connectionStringTextbox.addEventListener("onChange", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				buttonBar.setDirty(true);
				selectVarRightsButton.setDisabled(StringUtils.isEmpty(connectionStringTextbox.getValue()));
				selectCustomAlarmsRightsButton.setDisabled(StringUtils.isEmpty(connectionStringTextbox.getValue()));
				selectEventsRightsButton.setDisabled(StringUtils.isEmpty(connectionStringTextbox.getValue()));
			}
		});
		// When the configuration has no device id yet, the system name is offered as the default.
		deviceIdTextbox.setValue(!StringUtils.isEmpty(((IothubServiceConfiguration) serviceConfig).getDeviceId()) ? ((IothubServiceConfiguration) serviceConfig).getDeviceId() : SystemUtils.getSystemName());
		this.messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));
		updateUI();
	}

	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub#getStatusString()
	 */
	@Override
	protected String getStatusString() {
		// Builds a status key per service, so service id 3 gives "IOTHUB_STATUS_3".
		return "IOTHUB_STATUS_" + this.serviceConfig.getServiceId();
	}

	private IothubServiceConfiguration getServiceConfig() {
		return (IothubServiceConfiguration) serviceConfig;
	}
	/* (non-Javadoc)
	 * @see com.dranomex.weblogger.web.client.controller.config.cloudServices.ServiceConfigControllerMqttIotHub#updateUI()
	 */
	@Override
	protected void updateUI() {
		super.updateUI();
		commandEnabledCheckbox.setChecked(getServiceConfig().isReceivedCommandsEnabled());
		maxDailyMessagesEnabled.setChecked(getServiceConfig().isMaxDailyMessagesSet());
		maxDailymessagesSpinner.setValue(getServiceConfig().getMaxDailySendableMessages());
		connectionStringTextbox.setValue(getServiceConfig().getConnectionString());
		protocol.setValue(getServiceConfig().getConnectionProtocol().toString());
		// True means no device connection string is stored yet, so the tab is in registration
		// mode. In that mode the connection string box and create button are shown, remove is
		// hidden, and the service can't be enabled.
		Boolean checkVisibility = StringUtils.isEmpty(getServiceConfig().getConnectionStringToHub());
		connectionStringTextbox.setDisabled(!checkVisibility);
		connectionStringTextbox.setVisible(checkVisibility);
		createIdentityButton.setDisabled(!checkVisibility);
		createIdentityButton.setVisible(checkVisibility);
		removeIdentityButton.setDisabled(checkVisibility);
		removeIdentityButton.setVisible(!checkVisibility);
		enableServiceCheckbox.setDisabled(checkVisibility);
		if (!checkVisibility) {
			setDeviceLabel(getServiceConfig().getConnectionStringToHub());
		} else {
			enableServiceCheckbox.setChecked(false);
			// Registration mode also forces the service off in the configuration, not only in the
			// checkbox.
			getServiceConfig().setServiceEnabled(false);
		}
		// The identity labels and the registration inputs swap visibility with the remove button,
		// so only one group shows at a time.
		deviceLabel.setVisible(removeIdentityButton.isVisible());
		hostLabel.setVisible(removeIdentityButton.isVisible());
		identitylabel.setVisible(removeIdentityButton.isVisible());
		deviceRegInputComponents.setVisible(!removeIdentityButton.isVisible());
	}


	private void setDeviceLabel(String connectionStringToHub) {
		try {
			// Splits "HostName=h;DeviceId=d;SharedAccessKey=k;" into pairs at the first "=". Keys
			// ending in "=" keep their padding this way, and split drops the empty trailing
			// segment. The example sets hostLabel to "HostName=h " and deviceLabel to "DeviceId=d
			// ". A segment with no "=" makes substring throw, which the catch absorbs.
			String[] props = connectionStringToHub.trim().split(";");
			Map<String, String> connectionStringProps = new HashMap<String, String>();
			for (String str : props) {
				connectionStringProps.put(str.substring(0, str.indexOf("=")), str.substring(str.indexOf("=") + 1));
			}
			String hostName = connectionStringProps.containsKey("HostName") ? "HostName=" + connectionStringProps.get("HostName") + " " : "";
			String devId = connectionStringProps.containsKey("DeviceId") ? "DeviceId=" + connectionStringProps.get("DeviceId") + " " : "";
			hostLabel.setValue(hostName);
			deviceLabel.setValue(devId);

		} catch (Exception e) {
			// a malformed connection string leaves the labels as they are
		}

	}

	@ZkEvent(id = "protocol", event = "onChange")
	public void onChangeProtocol() {
		// Stores the selected item's value, not the displayed text. updateUI then writes the
		// protocol back into the combobox.
		getServiceConfig().setConnectionProtocol(protocol.getSelectedItem().getValue().toString());
		this.buttonBar.setDirty(true);
		updateUI();
	}
	@ZkEvent(id = "deviceIdTextbox", event = "onChange")
	public void onChangeDeviceIdTextbox() {
		getServiceConfig().setDeviceId(deviceIdTextbox.getValue());
		this.buttonBar.setDirty(true);
		updateUI();
	}
	@ZkEvent(id = "connectionStringTextbox", event = "onChange")
	public void onChangeConnectionStringTextbox() {
		getServiceConfig().setConnectionString(connectionStringTextbox.getValue());
		this.buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "maxDailymessagesSpinner", event = "onChange")
	public void onChangeMaxDailymessagesSpinner() {
		getServiceConfig().setMaxDailySendableMessages(maxDailymessagesSpinner.getValue());
		this.buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "commandEnabledCheckbox", event = "onCheck")
	public void onCommandEnabledCheckbox() {
		getServiceConfig().setReceivedCommandsEnabled(commandEnabledCheckbox.isChecked());
		this.buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "maxDailyMessagesEnabled", event = "onCheck")
	public void onChangeMaxDailyMessagesEnabled() {
		getServiceConfig().setMaxDailyMessagesSet(maxDailyMessagesEnabled.isChecked());
		this.buttonBar.setDirty(true);
		updateUI();
	}

	@ZkEvent(id = "removeTabButton", event = "onClick")
	public void onRemoveButton() {
		// Removal runs only on the OK answer. It tells the parent which tab index to drop, then
		// removes the hub identity as the remove-identity button would.
		MessageBoxUtil.showWarningQuestion("azure.notifyDeleteMessages", new EventListener() {
			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals("onOK")) {
					removeNotifier.tabIdToRemove(idx);
					onRemoveIdentityButtonPressed();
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
				if (event.getName().equals("onOK")) {
					// The queue is cleared only when the scheduler has a task for this service id.
					// The count is re-read either way.
					if (ISCServiceSchedulator.get().existsTask(serviceConfig.getServiceId())) {
						ISCTask tsk = ISCServiceSchedulator.get().getISCTask(serviceConfig.getServiceId());
						((IothubSender) (Object) tsk).deleteQueue();
					}
					messagesOnDb.setValue(String.valueOf(ISCTaskHelper.getQueueLengthAttribute(serviceConfig.getServiceId())));
					updateUI();
				}
			}
		});

	}

	@Override
	protected Boolean checkCondition() {
		// Tells the base class whether a connection string has been typed, judged from the textbox
		// rather than the stored configuration.
		return !StringUtils.isEmpty(connectionStringTextbox.getValue()) ? true : false;
	}

	@ZkEvent(id = "selectVarRightsButton", event = "onClick")
	public void onSelectVarRightsButtonPressed() {

		// Each rights selector opens the same way with the IOTHUB type and this service's
		// authorization set. Only the popup page differs.
		openModalWindow("/config/cloud/variablesRightsSelectorPopupTelemetry.zul", ServiceType.IOTHUB, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, EMPTY_CONNECTION_STRING);


	}

	@ZkEvent(id = "selectCustomAlarmsRightsButton", event = "onClick")
	public void onSelectCustomAlarmsRightsButtonPressed() {

		openModalWindow("/config/cloud/variablesRightsSelectorPopupAlarms.zul", ServiceType.IOTHUB, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, EMPTY_CONNECTION_STRING);


	}

	@ZkEvent(id = "selectEventsRightsButton", event = "onClick")
	public void onSelectEventsRightsButtonPressed() {

		openModalWindow("/config/cloud/variablesRightsSelectorPopupEvents.zul", ServiceType.IOTHUB, serviceConfig.getAuthorizationSet(), variablesRightsPopupCloseNotifier, EMPTY_CONNECTION_STRING);


	}



	@ZkEvent(id ="createIdentityButton", event = "onClick")
	public void onCreateIdentityButtonPressed() {
		// Needs a typed connection string; otherwise only an error box is shown.
		if (!StringUtils.isEmpty(connectionStringTextbox.getValue())) {
			IothubIdentityManager identityManager = new IothubIdentityManager(connectionStringTextbox.getValue().trim());

			Device dev = null;
			// Checks over HTTPS, with the typed connection string, whether a device already
			// exists. If one does, that string is itself used as the device connection string.
			boolean deviceExists = identityManager.checkDeviceExists(IotHubClientProtocol.HTTPS);

			if (!deviceExists) {
				try {
					// Registers a device under the typed device id. The stored connection string
					// is then built from the hub's host name plus the new device's id and primary
					// key.
					dev = identityManager.deviceRegister(deviceIdTextbox.getValue());
					String hostName = parseHostNameFromConnectionString(connectionStringTextbox.getValue().trim());
					StringBuilder connectionStringToHu = new StringBuilder("HostName=").append(hostName).append(";DeviceId=").append(dev.getDeviceId()).append(";SharedAccessKey=").append(dev.getPrimaryKey()).append(";");
					getServiceConfig().setConnectionStringToHub(connectionStringToHu.toString());
					setDeviceLabel(getServiceConfig().getConnectionStringToHub());
					connectionStringTextbox.setDisabled(true);
					createIdentityButton.setDisabled(true);
					removeIdentityButton.setDisabled(false);
					this.buttonBar.setDirty(true);
					updateUI();
				} catch (Exception e1) {
					// On a failed registration, the hub error text is appended to the localized
					// message and the tab state is left unchanged.
					MessageBoxUtil.showErrorString(Labels.getLabel("azure.error.impossibleToConnectIotHub") + " - " + e1.getMessage());
					return;
				}

			} else {
				// For an existing device, the typed string is stored trimmed as the hub connection
				// string, so the tab switches to the registered state on updateUI.
				getServiceConfig().setConnectionStringToHub(connectionStringTextbox.getValue().trim());
				connectionStringTextbox.setDisabled(true);
				deviceRegInputComponents.setVisible(false);
				createIdentityButton.setDisabled(true);
				removeIdentityButton.setDisabled(false);
				this.buttonBar.setDirty(true);
				updateUI();

			}
		} else {
			MessageBoxUtil.showError("azure.error.emptyConnectionString");
		}

	}

	@ZkEvent(id ="removeIdentityButton", event = "onClick")
	public void onRemoveIdentityButtonPressed() {

		if (!StringUtils.isEmpty(connectionStringTextbox.getValue())) {
			// The manager is built before the configuration's strings are cleared, so removeDevice
			// still gets the old connection string. The UI is reset first, and a failure in
			// removeDevice is only logged.
			IothubIdentityManager identityManager = new IothubIdentityManager(connectionStringTextbox.getValue());
			try {
				getServiceConfig().setConnectionStringToHub(null);
				getServiceConfig().setConnectionString(null);
				deviceLabel.setValue("");
				hostLabel.setValue("");
				connectionStringTextbox.setDisabled(false);
				deviceRegInputComponents.setVisible(true);
				createIdentityButton.setDisabled(false);
				removeIdentityButton.setDisabled(true);
				this.buttonBar.setDirty(true);
				updateUI();
				identityManager.removeDevice();
			} catch (Exception e) {
				logger.warn("Errore durante la rimozione dell'identità dall'hub:" + e.getMessage());
			}
		}
	}

	private String parseHostNameFromConnectionString(String connectionString) {

		if (!StringUtils.isEmpty(connectionString)) {
			// Returns null when the key is absent or the input is empty.
			int hostNameStartIdx = connectionString.indexOf("HostName=");
			if (hostNameStartIdx==-1) return null;
			// the host name ends at the next separator after it, or at the end of the string
			int hostNameEndIdx = connectionString.indexOf(";", hostNameStartIdx);
			// With "HostName=myhub.host;DeviceId=d" the end index is the first ";", so the slice
			// is "HostName=myhub.host" and the method returns "myhub.host". With no ";" after it,
			// the rest of the string is the host name.
			if (hostNameEndIdx == -1) hostNameEndIdx = connectionString.length();
			String temp = connectionString.substring(hostNameStartIdx, hostNameEndIdx);
			String hostName = temp.substring(temp.indexOf("=") + 1);
			return hostName;
		} else {
			return null;
		}

	}

}
