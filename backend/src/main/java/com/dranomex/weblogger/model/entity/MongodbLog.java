package com.dranomex.weblogger.model.entity;

import java.util.Date;

/**
 * Plain value holder, not a JPA entity. There is no no-argument constructor, so every instance is
 * built through the full constructor. Without equals or hashCode overrides, two instances compare
 * by identity.
 */
public class MongodbLog {

	private int serviceId;
	private int messageId;
	private int portId;
	private String topic;
	private String payload;
	private Date timestamp;

	public MongodbLog(int serviceId, int messageId, int portId, String topic, String payload, Date timestamp) {
		super();
		this.serviceId = serviceId;
		this.messageId = messageId;
		this.portId = portId;
		this.topic = topic;
		this.payload = payload;
		this.timestamp = timestamp;
	}

	/**
	 * @return the serviceId
	 */
	public int getServiceId() {
		return serviceId;
	}

	/**
	 * @param serviceId the serviceId to set
	 */
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * @return the messageId
	 */
	public int getMessageId() {
		return messageId;
	}

	/**
	 * @param messageId the messageId to set
	 */
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/**
	 * @return the portId
	 */
	public int getPortId() {
		return portId;
	}

	/**
	 * @param portId the portId to set
	 */
	public void setPortId(int portId) {
		this.portId = portId;
	}

	/**
	 * @return the topic
	 */
	public String getTopic() {
		return topic;
	}

	/**
	 * @param topic the topic to set
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * @return the payload
	 */
	public String getPayload() {
		return payload;
	}

	/**
	 * @param payload the payload to set
	 */
	public void setPayload(String payload) {
		this.payload = payload;
	}

	/**
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}
