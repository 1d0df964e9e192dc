/*
 * Collects the fields of one MqttMsg through chained setters and creates the message in build(),
 * which rejects a message without a service id or topic.
 */
package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.mqtt.beans.MqttMsg;

import java.util.Date;

public class CumulocityMessageBuilder {

	/**
	 * Boxed so that build() can tell an unset service id (null) from zero.
	 */
	private Integer serviceId;
	private String topic;
	private String message = "";
	/**
	 * Defaults to the moment the builder is created, not the moment build() runs.
	 */
	private Date creationDate = new Date();
	private boolean isCommand = false;

	/**
	 * Instances come only from builder().
	 */
	private CumulocityMessageBuilder() {}


    public static CumulocityMessageBuilder builder() {
    	return new CumulocityMessageBuilder();
    }


    public CumulocityMessageBuilder setServiceId(int serviceId) {
    	this.serviceId = serviceId;
    	return this;
	}
    

    public CumulocityMessageBuilder setTopic(String topic) {
    	this.topic = topic;
    	return this;
	}
    
    
    public CumulocityMessageBuilder setMessage(String message) {
    	this.message = message;
    	return this;
	}


    public CumulocityMessageBuilder setCreationDate(Date creationDate) {
    	this.creationDate = creationDate;
    	return this;
	}

    
    public CumulocityMessageBuilder setIsCommand(boolean isCommand) {
    	this.isCommand = isCommand;
    	return this;
	}
    
	
	/**
	 * The message text defaults to an empty string and isCommand to false, so only the service id
	 * and topic are required.
	 */
	public MqttMsg build() throws Exception {

		// Some basic validation
		if (serviceId == null || topic == null) {
			throw new Exception("Essential info for creating mqtt message missing");
		}
		return new MqttMsg(serviceId, topic, message, creationDate, isCommand);
		
	}
}
