/*
 * Holds the shared settings of an MQTT-based service: port id, client id, four topic names,
 * whether the command topic is used, a daily message cap and the QoS level. The fields are
 * protected so subclasses such as HonoServiceConfiguration can assign them directly. By default
 * the command topic is on, the daily cap is off at 1000 messages, and QoS is 1.
 */
package com.dranomex.weblogger.serviceconfig;

public class MqttServiceConfiguration extends AdvancedServiceConfiguration {
	protected Integer mqttPortId;
	protected String clientId;
	protected String telemetryTopic;
	protected String alarmsTopic;
	protected String eventsTopic;
	protected String receivedCommandsTopic;

	protected boolean commandTopicEnabled = true;

	// Max daily number of messages.
	protected boolean maxDailyMessagesEnabled = false;
	/**
	 * The cap and its enable flag are independent fields. Nothing here checks one against the
	 * other or rejects a zero or negative cap.
	 */
	protected int maxDailyMessages = 1000;

	/**
	 * QoS is stored as given with no range check, although MQTT defines only levels 0, 1 and 2.
	 */
	protected int QOS = 1;

	public Integer getMqttPortId() {
		return mqttPortId;
	}

	public void setMqttPortId(Integer mqttPortId) {
		this.mqttPortId = mqttPortId;
	}
	
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getTelemetryTopic() {
		return telemetryTopic;
	}

	public void setTelemetryTopic(String telemetryTopic) {
		this.telemetryTopic = telemetryTopic;
	}
	
	public String getAlarmsTopic() {
		return alarmsTopic;
	}

	public void setAlarmsTopic(String alarmsTopic) {
		this.alarmsTopic = alarmsTopic;
	}
	
	public String getEventsTopic() {
		return eventsTopic;
	}

	public void setEventsTopic(String eventsTopic) {
		this.eventsTopic = eventsTopic;
	}
	
	public String getReceivedCommandsTopic() {
		return receivedCommandsTopic;
	}

	public void setReceivedCommandsTopic(String receivedCommandsTopic) {
		this.receivedCommandsTopic = receivedCommandsTopic;
	}
	
	public boolean isCommandTopicEnabled() {
		return commandTopicEnabled;
	}

	public void setCommandTopicEnabled(boolean commandTopicEnabled) {
		this.commandTopicEnabled = commandTopicEnabled;
	}

	public boolean isMaxDailyMessagesEnabled() {
		return maxDailyMessagesEnabled;
	}

	public void setMaxDailyMessagesEnabled(boolean maxDailyMessagesEnabled) {
		this.maxDailyMessagesEnabled = maxDailyMessagesEnabled;
	}

	public int getMaxDailyMessages() {
		return maxDailyMessages;
	}

	public void setMaxDailyMessages(int maxDailyMessages) {
		this.maxDailyMessages = maxDailyMessages;
	}
	
	public int getQOS() {
		return QOS;
	}

	public void setQOS(int QOS) {
		this.QOS = QOS;
	}


	/**
	 * Leaves port id, client id and all four topics null; only the field initialisers above apply.
	 */
	public MqttServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}
	
	/**
	 * Sets every field except clientId and the two daily-cap fields, which keep their defaults of
	 * null, false and 1000.
	 */
	public MqttServiceConfiguration(int serviceId, ServiceType serviceType, Integer portId, String telemetryTopic,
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

}
