/*
 * Holds one row of the time-ordered alarm history. The constructor copies the key, event time,
 * device, type, state and description or code from an AllAlarms record into final fields. The
 * variable-alarm id, alarm value, measure values, notifications and first notification time start
 * empty. AlarmsByTimeDataRetriever and AlarmsByTimeNotificationsHandler fill them later through
 * the setters and addNotification, and AlarmsByTimeRenderer reads them back for display.
 */
package com.dranomex.weblogger.web.client.controller.history.bytime;

import com.dranomex.weblogger.model.entity.AllAlarms;
import com.dranomex.weblogger.web.client.controller.history.NotificationBean;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AlarmsByTime {
	
	private final String alarmDescOrCode;
	private final long alarmPk;
	private final Date eventTimestamp;
	private final String deviceBlock;
	private final String deviceDesc;
	private final String type;
	private final boolean alarmState;
	/**
	 * Stays null unless a matching active VarAlarms record was found, as with alarmValue and
	 * measureValues below.
	 */
	private Short xvarAlarmId;
	private Date notificationTimestamp;
	/**
	 * Created empty per instance and filled only through addNotification; the renderer shows the
	 * detail button only when it is non-empty.
	 */
	private final List<NotificationBean> notifications = Lists.newArrayList();
	private HashMap<String, Object> measureValues;
	private String alarmValue;

	/**
	 * Calls alarm.getId() twice, so both the alarm and its id must be non-null.
	 */
	public AlarmsByTime(AllAlarms alarm) {
		this.alarmPk = alarm.getId().getAlarmPk();
		this.eventTimestamp = alarm.getEventTimestamp();
		this.deviceDesc = alarm.getDeviceDesc();
		this.deviceBlock = alarm.getDeviceBlock();
		this.type = alarm.getId().getType();
		this.alarmState = alarm.isAlarmState();
		this.alarmDescOrCode = alarm.getAlarmDescOrCode();
	}

	public Date getNotificationTimestamp() {
		return notificationTimestamp;
	}

	public void setNotificationTimestamp(Date notificationTimestamp) {
		this.notificationTimestamp = notificationTimestamp;
	}
	
	public String getAlarmDescOrCode() {
		return alarmDescOrCode;
	}

	public long getAlarmPk() {
		return alarmPk;
	}

	public Date getEventTimestamp() {
		return eventTimestamp;
	}

	public String getDeviceBlock() {
		return deviceBlock;
	}

	public String getDeviceDesc() {
		return deviceDesc;
	}

	public String getType() {
		return type;
	}

	public boolean isAlarmState() {
		return alarmState;
	}

	/**
	 * Returns the live list rather than a copy, so the renderer's click handler sees notifications
	 * added after rendering.
	 */
	public List<NotificationBean> getNotifications() {
		return notifications;
	}

	public void addNotification(NotificationBean notification) {
		this.notifications.add(notification);
	}
	
	public Short getXvarAlarmId() {
		return xvarAlarmId;
	}

	public void setXvarAlarmId(Short xvarAlarmId) {
		this.xvarAlarmId = xvarAlarmId;
	}

	public String getAlarmValue() {
		return alarmValue;
	}

	public HashMap<String, Object> getMeasureValues() {
		return measureValues;
	}

	public void setAlarmValue(String alarmValue) {
		this.alarmValue = alarmValue;
	}

	public void setMeasureValues(HashMap<String, Object> measureValues) {
		this.measureValues = measureValues;
	}
	
}
