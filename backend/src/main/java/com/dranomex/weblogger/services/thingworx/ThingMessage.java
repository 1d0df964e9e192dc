/*
 * Mutable bean for one queued outgoing message, filled either by the four-argument constructor or
 * field by field through the setters after the no-argument one.
 */
package com.dranomex.weblogger.services.thingworx;

import java.io.Serializable;
import java.util.Date;

/**
 * One message waiting in the ThingWorx queue: the JSON text whose variables the things receive,
 * with the message id and whether it carries an alarm.
 */
public class ThingMessage implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private int serviceId;
	private String messageId;
	private String message;
	private Date creationDate;
	/**
	 * Left false by both constructors; setAlarm is the only way to raise it.
	 */
	private boolean alarm;

	public ThingMessage() {
	}

	public ThingMessage(int serviceId, String messageId, String message, Date creationDate) {
		this.serviceId = serviceId;
		this.messageId = messageId;
		this.message = message;
		// The Date is kept by reference, so later changes to it show in the message.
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

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}
}
