/*
 * Configures a device client for the Azure IoT Hub SDK. It holds two connection strings, the
 * transport protocol, a daily message cap with its own on/off flag, and a switch for receiving
 * commands. It inherits all sampling and telemetry options from AdvancedServiceConfiguration. Only
 * setConnectionProtocol does any work: it turns a protocol name into the SDK enum and falls back
 * to AMQPS for names it does not know.
 */
package com.dranomex.weblogger.serviceconfig;

import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;

public class IothubServiceConfiguration extends AdvancedServiceConfiguration {

	private String connectionString;
	/**
	 * Starts as AMQPS. setConnectionProtocol also ends up here for any name outside its five
	 * cases.
	 */
	private IotHubClientProtocol connectionProtocol = IotHubClientProtocol.AMQPS;
	private String connectionStringToHub;
	/**
	 * The flag and the cap below are stored separately, so setting one never changes the other.
	 */
	private boolean maxDailyMessagesSet = false;
	private int maxDailySendableMessages = 1000;
	/**
	 * Commands are enabled by default.
	 */
	private boolean receivedCommandsEnabled = true;



	/**
	 * Creates a IothubServiceConfiguration object with default settings
	 * @param serviceId unique integer identifying the service
	 * @param serviceType type of the service
	 */
	public IothubServiceConfiguration(int serviceId, ServiceType serviceType) {
		// The connection strings stay null until their setters are called.
		super(serviceId, serviceType);
	}


	/**
	 * Creates a IothubServiceConfiguration object with default settings
	 * @param serviceId unique integer identifying the service
	 * @param serviceType type of the service
	 * @param connectionString IoT Hub connection string
	 */
	public IothubServiceConfiguration(int serviceId, ServiceType serviceType, String connectionString) {
		super(serviceId, serviceType);

		this.connectionString = connectionString;
		// Stores 1, the value the parent's initializer already gave, so the result matches the
		// other constructor except for the connection string.
		setSamplingNumber(1);

	}


	public String getConnectionString() {
		return connectionString;
	}

	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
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
	 * Matching is exact and case-sensitive. "MQTT" selects MQTT, but "mqtt" matches no case and
	 * leaves AMQPS.
	 */
	public void setConnectionProtocol(String connectionProtocol) {
		IotHubClientProtocol iotHubClientProtocol = IotHubClientProtocol.AMQPS;
		// A switch on a null String throws NullPointerException before the assignment below, so
		// the earlier protocol is kept.
		switch(connectionProtocol){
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
		}
		// This is the only assignment, so an unknown name overwrites any earlier choice. For
		// example, setting "MQTT" and then "TCP" leaves AMQPS.
		this.connectionProtocol = iotHubClientProtocol;
	}


	public IotHubClientProtocol getConnectionProtocol() {
		return connectionProtocol;
	}


}
