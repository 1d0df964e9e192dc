/*
 * Fluent builder for MongodbMsg: the message text defaults to empty and the creation date to the
 * moment the builder was created. build refuses to produce a message until a service id is set.
 */
package com.dranomex.weblogger.services.mongodb;

import java.util.Date;

public class MongodbMessageBuilder
{
	/**
	 * Boxed so that an unset id stays null; setServiceId takes an int, so once it is set the id
	 * can never be null.
	 */
	private Integer serviceId;
	private String message = "";
	private Date creationDate = new Date();

	private MongodbMessageBuilder()
	{	
	}
	
	public static MongodbMessageBuilder builder()
	{
		return new MongodbMessageBuilder();
	}
	
	public MongodbMessageBuilder setServiceId(int serviceId) 
	{
		this.serviceId = serviceId;
		return this;
	}

	public MongodbMessageBuilder setMessage(String message) 
	{
		this.message = message;
		return this;
	}

	public MongodbMessageBuilder setCreationDate(Date creationDate) 
	{
		this.creationDate = creationDate;
		return this;
	}

	/**
	 * Throws when setServiceId was never called; the message text and the date always have values.
	 */
	public MongodbMsg build() throws Exception
	{
		if ( serviceId == null ) 
		{
			throw new Exception("Essential info for creating Mongodb message missing");
		}
		return new MongodbMsg(serviceId, message, creationDate);
	}
}
