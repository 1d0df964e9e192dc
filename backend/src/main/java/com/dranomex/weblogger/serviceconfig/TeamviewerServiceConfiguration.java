/*
 * Holds per-service settings for a topic-based connection: a port id, a client id, a version, one
 * topic each for telemetry, alarms, events and received commands, a QOS level and daily message
 * limits. Besides plain accessors, fillListTopic groups the readable variable ids from the
 * inherited authorization set by device description. getClientId and getVersion turn a blank value
 * into an empty string, so neither ever returns null.
 */
package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.xml.VariableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TeamviewerServiceConfiguration extends AdvancedServiceConfiguration {
	private Integer teamviewerPortId;
	private String clientId;
	private String version;
	private String telemetryTopic;
	private String alarmsTopic;
	private String eventsTopic;
	private String receivedCommandsTopic;
	/**
	 * Off by default, and the full constructor sets it from its argument.
	 */
	private boolean commandTopicEnabled = false; 
	private boolean maxDailyMessagesEnabled = false;
	private int maxDailyMessages = 1000;
	/**
	 * The default of 1 holds only after the short constructor, because the full constructor and
	 * setQOS overwrite it.
	 */
	private int QOS = 1;
	
	public TeamviewerServiceConfiguration(int serviceId, ServiceType serviceType) {
		super(serviceId, serviceType);
	}
	
	/**
	 * Sets every field except the two daily message limit fields, which keep their defaults
	 * (disabled, 1000).
	 */
	public TeamviewerServiceConfiguration(int serviceId, ServiceType serviceType, Integer portId, String telemetryTopic, String alarmsTopic, String eventsTopic, String receivedCommandsTopic, boolean commandTopicEnabled, int QOS, String clientId, String version) {
		super(serviceId, serviceType);
		this.teamviewerPortId = portId;
		this.telemetryTopic = telemetryTopic;
		this.alarmsTopic = alarmsTopic;
		this.eventsTopic = eventsTopic;
		this.receivedCommandsTopic = receivedCommandsTopic;
		this.commandTopicEnabled = commandTopicEnabled;
		this.QOS = QOS;
		this.clientId = clientId;
		this.version = version;
	}
	
	public Integer getTeamviewerPortId() {
		return this.teamviewerPortId;
	}
	
	public void setTeamviewerPortId(Integer portId) {
		this.teamviewerPortId = portId;
	}
	
	public String getTelemetryTopic() {
		return this.telemetryTopic;
	}
	
	public void setTelemetryTopic(String telemetryTopic) {
		this.telemetryTopic = telemetryTopic;
	}
	
	public String getAlarmsTopic() {
		return this.alarmsTopic;
	}
	
	public void setAlarmsTopic(String alarmsTopic) {
		this.alarmsTopic = alarmsTopic;
	}
	
	public String getEventsTopic() {
		return this.eventsTopic;
	}
	
	public void setEventsTopic(String eventsTopic) {
		this.eventsTopic = eventsTopic;
	}
	
	public String getReceivedCommandsTopic() {
		return this.receivedCommandsTopic;
	}
	
	public void setReceivedCommandsTopic(String receivedCommandsTopic) {
		this.receivedCommandsTopic = receivedCommandsTopic;
	}
	
	public boolean isCommandTopicEnabled() {
		return this.commandTopicEnabled;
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
		return this.QOS;
	}
	
	public void setQOS(int QOS) {
		this.QOS = QOS;
	}
	
	/**
	 * Builds a map from device description to the readable global ids of that device, with each
	 * list in the order the readables list gives the ids.
	 */
	public HashMap<String, List<String>> fillListTopic() {
		HashMap<String, List<String>> listTelemetry = new HashMap<String, List<String>>();
		String deviceDescription;
		String globalId;
		
		// Returns an empty map when there is no authorization set or when its readables list is
		// null or empty.
		if(this.getAuthorizationSet() != null && this.getAuthorizationSet().getReadablesList() != null && !this.getAuthorizationSet().getReadablesList().isEmpty()) {
			for(String s: this.getAuthorizationSet().getReadablesList()) {
				globalId = s;
				// The description is trimmed and each remaining space becomes a hyphen, so "
				// Boiler room " gives "Boiler-room". Descriptions that differ only in that way
				// therefore share one key.
				deviceDescription = VariableUtil.getDeviceDescription(globalId).trim().replaceAll(" ", "-");
				if(!listTelemetry.containsKey(deviceDescription)) {
					listTelemetry.put(deviceDescription, new ArrayList<String>());
				}
				// Skips an id already in the list, so a repeated readable appears only once. The
				// contains check makes each insertion linear in the list size.
				if(!listTelemetry.get(deviceDescription).contains(globalId)) {
					listTelemetry.get(deviceDescription).add(globalId);
				}
			}
		}
		
		return listTelemetry;
	}

	public String getClientId() {
		// A null, empty or whitespace-only client id reads as an empty string, and the stored
		// field is left as it was.
		return StringUtils.isBlank(this.clientId) ? "" : this.clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public String getVersion() {
		// Same blank-to-empty rule as the client id.
		return StringUtils.isBlank(this.version) ? "" : this.version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
}
