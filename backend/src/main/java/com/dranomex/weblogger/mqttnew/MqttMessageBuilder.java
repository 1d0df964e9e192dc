/*
 * Fluent builder for MqttMsg. Unset fields default to an empty message, the builder's creation
 * time and a non-command flag. Service id and topic must be set, or build throws.
 */
package com.dranomex.weblogger.mqttnew;

import com.dranomex.weblogger.services.mqtt.MqttMsg;

import java.util.Date;

public class MqttMessageBuilder {
	/**
	 * Boxed so that null means the service id was never set.
	 */
	private Integer serviceId;
	private String topic;
	private String message;
	private Date creationDate;
	private boolean isCommand;
	
	private MqttMessageBuilder() {
		message = "";
		// The default timestamp is when builder() was called, not when build() runs.
		creationDate = new Date();
		isCommand = false;
	}
	
	public static MqttMessageBuilder builder() {
		return new MqttMessageBuilder();
	}
		
	public MqttMessageBuilder setServiceId(int serviceId) {
		this.serviceId = serviceId;
		return this;
	}
	
	public MqttMessageBuilder setTopic(String topic) {
		this.topic = topic;
		return this;
	}
	
	public MqttMessageBuilder setMessage(String message) {
		this.message = message;
		return this;
	}
	
	public MqttMessageBuilder setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}
	
	public MqttMessageBuilder setIsCommand(boolean isCommand) {
		this.isCommand = isCommand;
		return this;
	}
	
	public MqttMsg build() throws Exception {
		// A checked Exception, so every caller must catch it or declare it.
		if(serviceId == null || topic == null)
			 throw new Exception("Essential info for creating mqtt message missing");
		return new MqttMsg(serviceId, topic, message, creationDate, isCommand);
	}
	
	
}
