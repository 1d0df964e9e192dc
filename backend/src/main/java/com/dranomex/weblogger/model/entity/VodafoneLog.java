/*
 * Holds one log row. The constructor sets all four values, and the getters read them back. There
 * is no no-argument constructor.
 */
package com.dranomex.weblogger.model.entity;

import java.util.Date;

/**
 * Plain value holder (not a JPA entity) for one row of the Vodafone message log: message id,
 * account (service) id, payload and timestamp.
 */
public class VodafoneLog {

	/**
	 * A String, unlike the int message ids of the MQTT and Hono logs.
	 */
	private String messageId;
	private int accountId;
	private String payload;
	private Date timestamp;

	/**
	 * The arguments go in the order message id, account id, payload, timestamp. The Date is stored
	 * by reference.
	 */
	public VodafoneLog(String messageId, int accountId, String payload, Date timestamp) {
		this.messageId = messageId;
		this.accountId = accountId;
		this.payload = payload;
		this.timestamp = timestamp;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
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
