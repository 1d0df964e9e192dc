package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.services.hono.HonoMsg;

import java.util.Date;

/**
 * The Class HonoMessageBuilder to create an Hono message.
 */
public class HonoMessageBuilder {

	/** The service id */
	private Integer serviceId;

	/** The topic */
	private String topic;

	/** The message */
	private String message;

	/** The creation date */
	private Date creationDate;

	/** Command or event flag */
	private boolean isCommand;

	/**
	 * Instantiates a new hono message builder.
	 */
	private HonoMessageBuilder() {
		// Defaults are an empty message, the current time and an event (not a command). Service id
		// and topic have no default.
		super();
		this.message = "";
		this.creationDate = new Date(); 
		this.isCommand = false;		
	}

	/**
	 * Builder.
	 *
	 * @return the hono message builder
	 */
	public static HonoMessageBuilder builder() {
		// The constructor is private, so each chain starts from a fresh builder with the defaults
		// above.
		return new HonoMessageBuilder();
	}


	/**
	 * Sets the service id.
	 *
	 * @param serviceId the service id
	 * @return the hono message builder
	 */
	public HonoMessageBuilder setServiceId(int serviceId) {
		// Stored in a boxed Integer so that null can mean "never set", which build checks.
		this.serviceId = serviceId;
		return this;
	}

	
	/**
	 * Sets the topic.
	 *
	 * @param topic the topic
	 * @return the hono message builder
	 */
	public HonoMessageBuilder setTopic(String topic) {
		this.topic = topic;
		return this;
	}

	/**
	 * Sets the message.
	 *
	 * @param message the message
	 * @return the hono message builder
	 */
	public HonoMessageBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * Sets the creation date.
	 *
	 * @param creationDate the creation date
	 * @return the hono message builder
	 */
	public HonoMessageBuilder setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}

	/**
	 * Sets the command flag.
	 *
	 * @param isCommand the is command
	 * @return the hono message builder
	 */
	public HonoMessageBuilder setIsCommand(boolean isCommand) {
		this.isCommand = isCommand;
		return this;
	}

	/**
	 * Builds the Hono message.
	 *
	 * @return the hono message
	 * @throws Exception the exception
	 */
	public HonoMsg build() throws Exception {
		// Only service id and topic are required. A message or date explicitly set to null still
		// passes.
		if(serviceId == null || topic == null) {
			throw new Exception("Essential info for creating Hono message missing");
		}

		return new HonoMsg(serviceId.intValue(), topic, message, creationDate, isCommand);
	}

}
