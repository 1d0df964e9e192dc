/*
 * Holds one logged message. All six values come from the constructor, and the getters read them
 * back. The service is identified by a UUID rather than an int, so it cannot be mixed up with the
 * int ids.
 */
package com.dranomex.weblogger.model.entity;

import java.util.Date;
import java.util.UUID;

/**
 * Plain value holder (not a JPA entity) for one row of the UrbanaIoT message log: service UUID,
 * message id, port, topic, payload and timestamp.
 */
public class UrbanaLog {

	/**
	 * A UUID, unlike the int service ids of the MQTT and Hono logs. It can be null if null is
	 * passed in.
	 */
	private UUID serviceUUID;
	private int messageId;
	private int portId;
	private String topic;
	private String payload;
	private Date timestamp;

	/**
	 * messageId and portId are both int, so swapping them compiles without warning.
	 */
	public UrbanaLog(UUID serviceUUID, int messageId, int portId, String topic, String payload, Date timestamp) {
		this.serviceUUID = serviceUUID;
		this.messageId = messageId;
		this.portId = portId;
		this.topic = topic;
		this.payload = payload;
		this.timestamp = timestamp;
	}

	public UUID getServiceUUID() {
		return serviceUUID;
	}

	public void setServiceUUID(UUID serviceUUID) {
		this.serviceUUID = serviceUUID;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getPortId() {
		return portId;
	}

	public void setPortId(int portId) {
		this.portId = portId;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
