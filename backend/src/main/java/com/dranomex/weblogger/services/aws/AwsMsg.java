/*
 * Serializable bean for one queued AWS IoT message, built with the no-argument constructor and
 * filled through the setters.
 */
package com.dranomex.weblogger.services.aws;

import java.io.Serializable;
import java.util.Date;

/**
 * One message waiting in the AWS IoT queue: the JSON text, the topic it is published on,
 * and whether it answers a command (commands and telemetry are compressed under separate settings).
 */
public class AwsMsg implements Serializable {

	/**
	 * Java serialization matches stored messages to this class by this value, so it must change
	 * when a field change makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int serviceId;
	private String topic;
	private String message;
	/**
	 * Stored by reference, so later changes to the passed Date show up here.
	 */
	private Date creationDate;
	private boolean isCommand;

	public AwsMsg() {
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public boolean isCommand() {
		return isCommand;
	}

	/**
	 * Named setCommand so that, together with isCommand, the bean property is "command".
	 */
	public void setCommand(boolean isCommand) {
		this.isCommand = isCommand;
	}
}
