/*
 * Holds the connection settings of an Azure IoT Hub service: connection strings, device id, client
 * protocol, a daily message cap and whether received commands are accepted. Every constructor
 * gives the service a new empty AuthorizationSet and a sampling number of 1. Only the
 * three-argument constructor also stores a connection string and takes the device id from
 * SystemUtils.getSystemName(). The protocol is set from text and read back as the SDK's
 * IotHubClientProtocol enum.
 */
package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.util.SystemUtils;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;

// This class contains the configuration for the cloud Azure IoT Hub.
public class IothubServiceConfiguration extends AdvancedServiceConfiguration {
	
	// Azure connection string
	private String connectionString;

	// protocol chosen for the connection
	private IotHubClientProtocol connectionProtocol = IotHubClientProtocol.AMQPS;

	// Id of the device 
	private String deviceId;

	// Connection string to the Azure IoT Hub
	private String connectionStringToHub;

	// Max number of messages possible to send daily.
	private boolean maxDailyMessagesSet = false;
	/**
	 * Defaults to 1000, while maxDailyMessagesSet starts false. The two are changed by separate
	 * setters, and nothing here ties one to the other or rejects a zero or negative cap.
	 */
	private int maxDailySendableMessages = 1000;
	
	// Whether received commands are enabled.
	private boolean receivedCommandsEnabled = true;

	// Service Id derived from the current time.
	public IothubServiceConfiguration() {
		// The id comes from System.nanoTime() cut to an int by intValue(), which keeps only the
		// low 32 bits. For example, a time of 4294967297 ns becomes 1, and larger times can give a
		// negative id.
		super(new Long(System.nanoTime()).intValue(), ServiceType.IOTHUB);
		setAuthorizationSet(new AuthorizationSet());
		setSamplingNumber(1);
	}
	
	public IothubServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
		setAuthorizationSet(new AuthorizationSet());
		setSamplingNumber(1);
	}
	
	public IothubServiceConfiguration(int serviceId, ServiceType serviceType, String connectionString) {
		super(serviceId, serviceType);

		this.connectionString = connectionString;
		setAuthorizationSet(new AuthorizationSet());
		setSamplingNumber(1);
		// Only this constructor fills deviceId; the other two leave it null until setDeviceId is
		// called.
		this.deviceId = SystemUtils.getSystemName();
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getConnectionStringToHub() {
		return connectionStringToHub;
	}

	public void setConnectionStringToHub(String connectionStringToHub) {
		this.connectionStringToHub = connectionStringToHub;
	}
	
	public int getMaxDailySendableMessages() {
		return maxDailySendableMessages;
	}

	public void setMaxDailySendableMessages(int maxSendableMessages) {
		this.maxDailySendableMessages = maxSendableMessages;
	}

	public boolean isMaxDailyMessagesSet() {
		return maxDailyMessagesSet;
	}

	public void setMaxDailyMessagesSet(boolean maxDailyMessagesSet) {
		this.maxDailyMessagesSet = maxDailyMessagesSet;
	}

	public boolean isReceivedCommandsEnabled() {
		return receivedCommandsEnabled;
	}

	public void setReceivedCommandsEnabled(boolean receivedCommandsEnabled) {
		this.receivedCommandsEnabled = receivedCommandsEnabled;
	}

	/**
	 * Maps a protocol name to the SDK enum by exact, case-sensitive match. Any other text, such as
	 * "mqtt" in lower case, falls to default and leaves AMQPS. A null argument throws
	 * NullPointerException, because switching on a null String does.
	 */
	public void setConnectionProtocol(String connectionProtocol) {
		
		IotHubClientProtocol iotHubClientProtocol = IotHubClientProtocol.AMQPS;
		switch (connectionProtocol) {
			case "AMQPS":
				iotHubClientProtocol = IotHubClientProtocol.AMQPS;
				break;
			case "AMQPS_WS":
				iotHubClientProtocol = IotHubClientProtocol.AMQPS_WS;
				break;
			case "HTTPS":
				iotHubClientProtocol = IotHubClientProtocol.HTTPS;
				break;
			case "MQTT":
				iotHubClientProtocol = IotHubClientProtocol.MQTT;
				break;
			case "MQTT_WS":
				iotHubClientProtocol = IotHubClientProtocol.MQTT_WS;
				break;	
				
			default:
				break;		
		}

		// Assigns unconditionally, so an unknown name also resets an earlier choice back to AMQPS.
		this.connectionProtocol = iotHubClientProtocol;
	}
	
	public IotHubClientProtocol getConnectionProtocol() {
		return connectionProtocol;
	}

}
