package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.util.SystemUtils;

/**
 * Contiene la configurazione specifica per un servizio di tipo MQTT.
 * <p>
 * 		Con i valori di default, i topic usati sono {@code <system_name>/telemetry}, {@code <system_name>/alarms},
 * 		{@code <system_name>/events} e {@code <system_name>/commands}.
 */
public class MqttServiceConfiguration extends AdvancedServiceConfiguration {

	/**
	 * Null until set, and the two-argument constructor never sets it.
	 */
	protected Integer mqttPortId;
	protected String telemetryTopic;
	protected String alarmsTopic;
	protected String eventsTopic;
	protected String receivedCommandsTopic;
	protected boolean commandTopicEnabled = true;
	/**
	 * The two daily-message fields keep these defaults with either constructor and change only
	 * through their setters.
	 */
	protected boolean maxDailyMessagesEnabled = false;
	protected int maxDailyMessages = 1000;
	/**
	 * MQTT quality-of-service level, defaulting to 1. It is not range-checked, so values outside 0
	 * to 2 are stored as given.
	 */
	protected int QOS = 1;

	/**
	 * Crea un MqttServiceConfiguration con i valori di default.
	 * @param serviceId id del servizio
	 * @param serviceType tipo del servizio
	 */
	public MqttServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);

		// Topics are built from the system name at construction. For example, the system name
		// plant1 gives plant1/telemetry and plant1/commands. Changing the system name later does
		// not update them.
		this.telemetryTopic = SystemUtils.getSystemName() + "/telemetry";
		this.alarmsTopic = SystemUtils.getSystemName() + "/alarms";
		this.eventsTopic = SystemUtils.getSystemName() + "/events";
		this.receivedCommandsTopic = SystemUtils.getSystemName()+ "/commands";
	}

	/**
	 * Crea il MqttServiceConfiguration con i valori specificati.
	 * @param serviceId id del servizio
	 * @param serviceType tipo del servizio
	 * @param portId porta di connessione
	 * @param telemetryTopic topic telemetrie
	 * @param alarmsTopic topic allarmi
	 * @param eventsTopic topic eventi
	 * @param receivedCommandsTopic topic comandi
	 * @param commandTopicEnabled indica se il servizio abilita la gestione dei comandi ricevuti
	 * @param QOS Quality Of Service MQTT
	 */
	public MqttServiceConfiguration(int serviceId, ServiceType serviceType, Integer portId, String telemetryTopic, 
			String alarmsTopic, String eventsTopic, String receivedCommandsTopic, boolean commandTopicEnabled, int QOS) {
		// Values are stored exactly as given, so a null topic or portId does not fall back to a
		// default.
		super(serviceId, serviceType);

		this.mqttPortId = portId;
		this.telemetryTopic = telemetryTopic;
		this.alarmsTopic = alarmsTopic;
		this.eventsTopic = eventsTopic;
		this.receivedCommandsTopic = receivedCommandsTopic;
		this.commandTopicEnabled = commandTopicEnabled;
		this.QOS = QOS;
	}


	public Integer getMqttPortId() {
		return mqttPortId;
	}

	public void setMqttPortId(Integer mqttPortId) {
		this.mqttPortId = mqttPortId;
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
}
