/*
 * Serializable bean for one queued MongoDB document, made empty and filled by the setters, or all
 * at once by the three-argument constructor, which keeps the Date by reference.
 */
package com.dranomex.weblogger.services.mongodb;

import java.io.Serializable;
import java.util.Date;

/**
 * One message waiting in the MongoDB queue: the JSON document text of one service.
 */
public class MongodbMsg implements Serializable {

	/**
	 * Java serialization matches stored messages to this class by this value, so it must change
	 * when a field change makes older serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int serviceId;
	private String message;
	private Date creationDate;

	public MongodbMsg() {
	}

	public MongodbMsg(int serviceId, String message, Date creationDate) {
		this.serviceId = serviceId;
		this.message = message;
		this.creationDate = creationDate;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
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
}
