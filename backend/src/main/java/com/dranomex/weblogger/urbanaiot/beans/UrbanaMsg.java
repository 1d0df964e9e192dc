/*
 * Holder for one queued outgoing message, keyed by a UUID rather than a numeric id; it has getters
 * but no setters, so values come from the five-argument constructor or from reflection-based
 * deserialization after the empty one.
 */
package com.dranomex.weblogger.urbanaiot.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Messaggio in coda verso il broker Urbana IoT: il servizio (UUID), il topic, il testo JSON, la data
 * di creazione e se risponde a un comando. La coda e' salvata su file con Gson e su db (UrbanaMsgDAO).
 */
public class UrbanaMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID serviceUUID;
	private String topic;
	private String message;
	/**
	 * Kept by reference, so changing the passed Date later changes the message.
	 */
	private Date creationDate;
	private boolean isCommand;

	public UrbanaMsg() {
	}

	public UrbanaMsg(UUID serviceUUID, String topic, String message, Date creationDate, boolean isCommand) {
		this.serviceUUID = serviceUUID;
		this.topic = topic;
		this.message = message;
		this.creationDate = creationDate;
		this.isCommand = isCommand;
	}

	public UUID getServiceUUID() {
		return serviceUUID;
	}

	public String getTopic() {
		return topic;
	}

	public String getMessage() {
		return message;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public boolean isCommand() {
		return isCommand;
	}
}
