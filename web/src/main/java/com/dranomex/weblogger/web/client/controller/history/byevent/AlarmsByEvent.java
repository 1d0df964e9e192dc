/*
 * Row model for one alarm event in the history view. The constructor copies the fixed fields from
 * an AllAlarmEvents entity. The mutable fields are filled afterwards: the data retriever sets the
 * alarm value, variable id and measure map, and the notifications handler adds notifications and
 * their first ON and OFF dates. The renderer then reads all of them to build a grid row.
 */
package com.dranomex.weblogger.web.client.controller.history.byevent;

import com.dranomex.weblogger.model.entity.AllAlarmEvents;
import com.dranomex.weblogger.web.client.controller.history.NotificationBean;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AlarmsByEvent {
	private final String alarmDescOrCode;
	private final long alarmEventId;
	/**
	 * Boxed because it can be null; the notifications handler only fetches OFF notifications when
	 * it is set.
	 */
	private final Long alarmPkOff;
	private final long alarmPkOn;
	private final Date alarmTimestampOff;
	private final Date alarmTimestampOn;
	private final String deviceBlock;
	private final String deviceDesc;
	private final String type;
	
	private Date notificationTimestampOff;
	private Date notificationTimestampOn;
	/**
	 * Created once and never replaced; getNotifications returns this same list, which the renderer
	 * checks for emptiness and hands to the detail window.
	 */
	private final List<NotificationBean> notifications = Lists.newArrayList();
	/**
	 * Stays null unless an active VarAlarms record is found for this event; the renderer shows
	 * null or an empty map as two blank cells.
	 */
	private HashMap<String, Object> measureValues;
	private String alarmValue;
	private Short xvarAlarmId;
	
	/**
	 * Both the event id and the type are read from the entity's composite id, so getId() must not
	 * return null.
	 */
	public AlarmsByEvent(AllAlarmEvents alarmEvents) {
		this.alarmDescOrCode = alarmEvents.getAlarmDescOrCode();
		this.alarmEventId = alarmEvents.getId().getAlarmEventId();
		this.alarmPkOff = alarmEvents.getAlarmPkOff();
		this.alarmPkOn = alarmEvents.getAlarmPkOn();
		this.alarmTimestampOff = alarmEvents.getAlarmTimestampOff();
		this.alarmTimestampOn = alarmEvents.getAlarmTimestampOn();
		this.deviceBlock = alarmEvents.getDeviceBlock();
		this.deviceDesc = alarmEvents.getDeviceDesc();
		// The type drives both the label decoding in AlarmUIDecoder and which notification table
		// the handler queries.
		this.type = alarmEvents.getId().getType();
	}

	public String getAlarmDescOrCode() {
		return alarmDescOrCode;
	}

	public long getAlarmEventId() {
		return alarmEventId;
	}

	public Long getAlarmPkOff() {
		return alarmPkOff;
	}

	public long getAlarmPkOn() {
		return alarmPkOn;
	}

	public Date getAlarmTimestampOff() {
		return alarmTimestampOff;
	}

	public Date getAlarmTimestampOn() {
		return alarmTimestampOn;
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

	public Date getNotificationTimestampOff() {
		return notificationTimestampOff;
	}

	public Date getNotificationTimestampOn() {
		return notificationTimestampOn;
	}

	public void setNotificationTimestampOff(Date notificationTimestampOff) {
		this.notificationTimestampOff = notificationTimestampOff;
	}

	public void setNotificationTimestampOn(Date notificationTimestampOn) {
		this.notificationTimestampOn = notificationTimestampOn;
	}

	public List<NotificationBean> getNotifications() {
		return notifications;
	}
	/**
	 * The handler appends all ON notifications before any OFF ones, so the list keeps that order.
	 */
	public void addNotification(NotificationBean notification) {
		notifications.add(notification);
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
