/*
 * Serializable bean for one queued IoT Hub message, created empty or through the four-argument
 * constructor and completed by the setters.
 */
package com.dranomex.weblogger.services.iothub;

import java.io.Serializable;
import java.util.Date;

/**
 * One message waiting in the IoT Hub queue: the JSON text, the message id given to the hub,
 * and whether it answers a command.
 */
public class IothubMessage implements Serializable {

	/**
	 * Java serialization matches stored messages to this class by this value, so it must change
	 * when a field change makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int serviceId;
	private String messageId;
	private String message;
	private Date creationDate;
	private boolean isCommand;

	public IothubMessage() {
	}

	/**
	 * Leaves isCommand at its default of false, so a command reply must call setCommand(true)
	 * after construction; the Date is kept by reference.
	 */
	public IothubMessage(int serviceId, String messageId, String message, Date creationDate) {
		this.serviceId = serviceId;
		this.messageId = messageId;
		this.message = message;
		this.creationDate = creationDate;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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

	public void setCommand(boolean isCommand) {
		this.isCommand = isCommand;
	}
}
