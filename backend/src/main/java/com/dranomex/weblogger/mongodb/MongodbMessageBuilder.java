/*
 * A fluent builder for MongodbMsgDAO: builder() starts with an empty message and the current time,
 * the setters override fields, and build requires a service id.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.model.entity.MongodbMsgDAO;

import java.util.Date;

public class MongodbMessageBuilder
{
	private Integer serviceId;
	private String message;
	private Date creationDate;
	
	private MongodbMessageBuilder() {
		this.message="";
		this.creationDate = new Date();
	}
	
	public static MongodbMessageBuilder builder() {
		return new MongodbMessageBuilder();
	}

	public MongodbMessageBuilder setServiceId(int serviceId) {
		this.serviceId = serviceId;
		return this;
	}
	public MongodbMessageBuilder setMessage(String message) {
		this.message = message;
		return this;
	}
	public MongodbMessageBuilder setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}		
	
	/**
	 * Only the service id is required; without setServiceId this throws, while the message and
	 * date fall back to an empty string and the builder's creation time.
	 */
	public MongodbMsgDAO build() throws Exception {
		if (this.serviceId == null)
			throw new Exception("Essential info for creating Mongodb message missing");
		return new MongodbMsgDAO(this.serviceId, this.message, this.creationDate); 
	}
}
