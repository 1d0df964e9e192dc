/*
 * Fluent builder for HonoMsg: each setter stores one field and returns the same builder so calls
 * chain, and build passes the fields to the HonoMsg constructor.
 */
package com.dranomex.weblogger.services.hono;

import java.util.Date;

public class HonoMessageBuilder {
	
	private Integer serviceId;
	private String topic;
	private String message;
	private Date creationDate;
	private boolean isCommand;

	/**
	 * Defaults are an empty message, the construction time as creation date and not a command,
	 * while service id and topic start null.
	 */
	private HonoMessageBuilder(){
		this.message = "";
		this.creationDate = new Date();
		this.isCommand = false;
	}
	
	public static HonoMessageBuilder builder(){
		return new HonoMessageBuilder();
	}
	
	public HonoMessageBuilder setServiceId(int serviceId){
		this.serviceId = serviceId;
		return this;
	}
	
	public HonoMessageBuilder setTopic(String topic){
		this.topic = topic;
		return this;
	}
	
	public HonoMessageBuilder setMessage(String message){
		this.message = message;
		return this;
	}
	
	public HonoMessageBuilder setCreationDate(Date creationDate){
		this.creationDate = creationDate;
		return this;
	}
	
	public HonoMessageBuilder setIsCommand(boolean isCommand){
		this.isCommand = isCommand;
		return this;
	}
	
	public HonoMsg build() throws Exception{
		// Service id and topic have no defaults, so build throws unless both setters were called.
		if (serviceId == null || topic == null){
			throw new Exception("Essential info for creating Hono message missing");
		}
		return new HonoMsg(serviceId.intValue(), topic, message, creationDate, isCommand);
	}
}
