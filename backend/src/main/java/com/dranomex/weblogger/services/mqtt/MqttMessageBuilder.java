/*
 * Fluent builder for MqttMsg that rejects a message lacking a service id or topic and supplies
 * defaults for the other fields.
 */
package com.dranomex.weblogger.services.mqtt;

import java.util.Date;

public class MqttMessageBuilder {
	
	/**
	 * Boxed so that null can mark an id that was never set, which build() checks.
	 */
	private Integer serviceId;
	
	private String topic;
	
	/**
	 * Defaults are an empty body, the builder's creation time (not the time of build()), and not a
	 * command.
	 */
	private String message = "";
	
	private Date creationDate = new Date();
	
	private boolean isCommand = false;
	
	private MqttMessageBuilder(){
		//Default constructor is private
	}
	
	public static MqttMessageBuilder builder(){
		return new MqttMessageBuilder();
	}
	
	public MqttMessageBuilder setServiceId(int serviceId){
		this.serviceId = serviceId;
		return this;
	}
	
	public MqttMessageBuilder setTopic(String topic){
		this.topic = topic;
		return this;
	}
	
	public MqttMessageBuilder setMessage(String message){
		this.message = message;
		return this;
	}
	
	public MqttMessageBuilder setCreationDate(Date date){
		this.creationDate = date;
		return this;
	}
	
	public MqttMessageBuilder setIsCommand(boolean isCommand){
		this.isCommand = isCommand;
		return this;
	}
	
	/**
	 * Throws a plain Exception when serviceId or topic is unset; a null message or date passed
	 * through the setters is not checked.
	 */
	public MqttMsg build() throws Exception{
		if(serviceId == null || topic == null){
			throw new Exception("Essential info for creating mqtt message missing");
		}
		return new MqttMsg(serviceId.intValue(), topic, message, creationDate, isCommand);
	}
}
