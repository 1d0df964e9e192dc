/*
 * Holds one notification row for the detail grid: timestamp, notifier type, alarm state, whether
 * it was notified and the send count, all as plain getters and setters that
 * NotificationDetailRenderer reads.
 */
package com.dranomex.weblogger.web.client.controller.history;

import java.util.Date;

/**
 * Bean contenente i dati da mostrare nella grid di visualizzazione
 */
public class NotificationBean {

	private Date notificationTimestamp;
	private String notifierType;
	private boolean alarmState;
	private boolean notified;
	/**
	 * Number of sends, which the renderer shows as text in the last cell of the row.
	 */
	private int numSend;

	public Date getNotificationTimestamp() {
		return notificationTimestamp;
	}

	public void setNotificationTimestamp(Date notificationTimestamp) {
		this.notificationTimestamp = notificationTimestamp;
	}

	public String getNotifierType() {
		return notifierType;
	}

	public void setNotifierType(String notifierType) {
		this.notifierType = notifierType;
	}

	public boolean isAlarmState() {
		return alarmState;
	}

	public void setAlarmState(boolean alarmState) {
		this.alarmState = alarmState;
	}

	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	public int getNumSend() {
		return numSend;
	}

	public void setNumSend(int numSend) {
		this.numSend = numSend;
	}
}
