/*
 * Mutable settings of one service keyed by UUID, with a topic list that only grows. Until changed,
 * the daily cap is off and set to 1000 messages, QOS is 0 and status is false.
 */
package com.dranomex.weblogger.serviceconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Urbana IoT service settings, identified by UUID: the xcfg MQTT port of the broker, the QoS, the
 * topics (one per device of the readable variables), the daily message cap and whether the
 * service is running.
 */
public class UrbanaIoTServiceConfiguration extends AdvancedServiceConfiguration {

	private Integer mqttPortId;
	private int QOS;
	/**
	 * addtopic does not check for duplicates, so callers use containstopic first when each topic
	 * must appear once; matching is exact, case-sensitive String equality.
	 */
	private List<String> topics = new ArrayList<String>();
	private boolean maxDailyMessagesEnabled = false;
	private int maxDailyMessages = 1000;
	private boolean status;

	public UrbanaIoTServiceConfiguration(UUID serviceUUID, ServiceType serviceType) {
		super(serviceUUID, serviceType);
	}

	public Integer getMqttPortId() {
		return mqttPortId;
	}

	public void setMqttPortId(Integer mqttPortId) {
		this.mqttPortId = mqttPortId;
	}

	public int getQOS() {
		return QOS;
	}

	public boolean containstopic(String topic) {
		return topics.contains(topic);
	}

	public void addtopic(String topic) {
		topics.add(topic);
	}

	public boolean isMaxDailyMessagesEnabled() {
		return maxDailyMessagesEnabled;
	}

	public int getMaxDailyMessages() {
		return maxDailyMessages;
	}

	public void setstatus(boolean status) {
		this.status = status;
	}

	/**
	 * Both spellings write the same field.
	 */
	public void setStatus(boolean status) {
		setstatus(status);
	}
}
