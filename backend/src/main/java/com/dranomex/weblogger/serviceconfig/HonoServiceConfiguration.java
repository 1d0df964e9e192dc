/*
 * Holds the settings of an MQTT-based service. It adds tenant, device, endpoint and broker strings
 * to the topics, port id, QoS and daily-limit fields inherited from MqttServiceConfiguration. Each
 * accessor only reads or writes a field, with no validation or derived value, so the object is
 * filled through constructors or setters and read back later. The overridden accessors act on the
 * same protected inherited fields as the base versions, so reading through either type gives the
 * same values.
 */
package com.dranomex.weblogger.serviceconfig;

public class HonoServiceConfiguration extends MqttServiceConfiguration {

	private String tenantId;
	private String deviceId;
	private String endpointHashedString;
	private String endpointDeviceCredentialsString;
	private String brokerAddress;
	private String brokerPort;
	private String brokerUser;
	private String brokerUserPassword;
	
	/**
	 * Sets the four topics to empty strings rather than leaving them null as the base two-argument
	 * constructor does. Port id, client id and every broker field stay null until their setters
	 * are called.
	 */
	public HonoServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
		this.telemetryTopic = "";
		this.alarmsTopic = "";
		this.eventsTopic = "";
		this.receivedCommandsTopic = "";
	}
	
	/**
	 * Assigns the same fields as the matching MqttServiceConfiguration constructor but calls only
	 * its two-argument form. So maxDailyMessagesEnabled stays false, maxDailyMessages stays 1000
	 * and clientId stays null.
	 */
	public HonoServiceConfiguration(int serviceId, ServiceType serviceType, Integer portId, String telemetryTopic,
			String alarmsTopic, String eventsTopic, String receivedCommandsTopic, boolean commandTopicEnabled, int QOS) {
		super(serviceId, serviceType);
		
		this.mqttPortId = portId;
		this.telemetryTopic = telemetryTopic;
		this.alarmsTopic = alarmsTopic;
		this.eventsTopic = eventsTopic;
		this.receivedCommandsTopic = receivedCommandsTopic;
		this.commandTopicEnabled = commandTopicEnabled;
		this.QOS = QOS;	
	}

	/**
	 * The overrides from here down to setQOS behave exactly like the base accessors. A change to
	 * one of them has no effect when the object is used through a MqttServiceConfiguration
	 * reference unless the base is changed too.
	 */
	@Override
	public Integer getMqttPortId() {
		return mqttPortId;
	}

	@Override
	public void setMqttPortId(Integer mqttPortId) {
		this.mqttPortId = mqttPortId;
	}

	@Override
	public String getTelemetryTopic() {
		return telemetryTopic;
	}

	@Override
	public void setTelemetryTopic(String telemetryTopic) {
		this.telemetryTopic = telemetryTopic;
	}

	@Override
	public String getAlarmsTopic() {
		return alarmsTopic;
	}

	@Override
	public void setAlarmsTopic(String alarmsTopic) {
		this.alarmsTopic = alarmsTopic;
	}

	@Override
	public String getEventsTopic() {
		return eventsTopic;
	}

	@Override
	public void setEventsTopic(String eventsTopic) {
		this.eventsTopic = eventsTopic;
	}

	@Override
	public String getReceivedCommandsTopic() {
		return receivedCommandsTopic;
	}

	@Override
	public void setReceivedCommandsTopic(String receivedCommandsTopic) {
		this.receivedCommandsTopic = receivedCommandsTopic;
	}

	@Override
	public boolean isCommandTopicEnabled() {
		return commandTopicEnabled;
	}

	@Override
	public void setCommandTopicEnabled(boolean commandTopicEnabled) {
		this.commandTopicEnabled = commandTopicEnabled;
	}

	@Override
	public boolean isMaxDailyMessagesEnabled() {
		return maxDailyMessagesEnabled;
	}

	@Override
	public void setMaxDailyMessagesEnabled(boolean maxDailyMessagesEnabled) {
		this.maxDailyMessagesEnabled = maxDailyMessagesEnabled;
	}

	@Override
	public int getMaxDailyMessages() {
		return maxDailyMessages;
	}

	@Override
	public void setMaxDailyMessages(int maxDailyMessages) {
		this.maxDailyMessages = maxDailyMessages;
	}

	@Override
	public int getQOS() {
		return QOS;
	}

	@Override
	public void setQOS(int QOS) {
		this.QOS = QOS;
	}
	
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}



	public String getEndpointHashedString() {
		return endpointHashedString;
	}

	public void setEndpointHashedString(String endpointHashedString) {
		this.endpointHashedString = endpointHashedString;
	}

	public String getEndpointDeviceCredentialsString() {
		return endpointDeviceCredentialsString;
	}

	public void setEndpointDeviceCredentialsString(String endpointDeviceCredentialsString) {
		this.endpointDeviceCredentialsString = endpointDeviceCredentialsString;
	}

	
	public String getBrokerAddress() {
		return brokerAddress;
	}

	public void setBrokerAddress(String brokerAddress) {
		this.brokerAddress = brokerAddress;
	}

	/**
	 * The port is kept as a String and is not parsed or range-checked here, so a non-numeric value
	 * is stored as given.
	 */
	public String getBrokerPort() {
		return brokerPort;
	}

	public void setBrokerPort(String brokerPort) {
		this.brokerPort = brokerPort;
	}

	public String getBrokerUser() {
		return brokerUser;
	}

	/**
	 * The password is returned exactly as it was stored by setBrokerUserPassword, or null if it
	 * was never set.
	 */
	public String getBrokerUserPassword() {
		return brokerUserPassword;
	}
	
	public void setBrokerUser(String brokerUser) {
		this.brokerUser = brokerUser;
	}
	public void setBrokerUserPassword(String brokerUserPassword) {
		this.brokerUserPassword = brokerUserPassword;
	}

}
