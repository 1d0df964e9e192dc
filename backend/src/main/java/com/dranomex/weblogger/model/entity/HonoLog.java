/*
 * Holds one logged message. Every value is given at once to the six-argument constructor and later
 * read through the getters. There is no no-argument constructor, so each instance has to start
 * from that constructor. The setters only overwrite single fields.
 */
package com.dranomex.weblogger.model.entity;

import java.util.Date;

/**
 * Plain value holder (not a JPA entity) for one row of the Hono message log: service, message id,
 * port, topic, payload and timestamp.
 */
public class HonoLog {

	private int serviceId;
	private int messageId;
	private int portId;
	private String topic;
	private String payload;
	/**
	 * Date is mutable and kept by reference, so changing the caller's Date object later also
	 * changes this log entry.
	 */
	private Date timestamp;

	/**
	 * serviceId, messageId and portId are all int. Passing them in the wrong order still compiles
	 * and silently mislabels the entry.
	 */
	public HonoLog(int serviceId, int messageId, int portId, String topic, String payload, Date timestamp) {
		this.serviceId = serviceId;
		this.messageId = messageId;
		this.portId = portId;
		this.topic = topic;
		this.payload = payload;
		this.timestamp = timestamp;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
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
