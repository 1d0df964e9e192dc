package com.dranomex.weblogger.commonbeans;

import java.util.Date;

/**
 * Display current value
 *
 */
public class H2Log {
	
	/** Device unique identifier */
	private int deviceId;
	
	/** Variable unique identifier */
	private int variableId;

	/** Request date */
	private Date logDate;

	/** Variable server quality */
	private boolean quality;

	/** Variable compiled value */
	private Object value;

	/** Primary key of the pending alarm */
	private Long alarmPk;

	/** Primary key of the event */
	private Long eventPk;
	
	

	/**
	 * All fields are stored as given. The Date is kept by reference, so later changes to the
	 * caller's Date show here. alarmPk and eventPk are boxed so they can be null. value can hold
	 * any type.
	 */
	public H2Log(int deviceId, int variableId, Date logDate,
			boolean quality, Object value, Long alarmPk,
			Long eventPk) {
		this.deviceId = deviceId;
		this.variableId = variableId;
		this.logDate = logDate;
		this.quality = quality;
		this.value = value;
		this.alarmPk = alarmPk;
		this.eventPk = eventPk;
	}

	/**
	 * Return the value of deviceId.
	 *
	 * @return int
	 */
	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * Set the value of deviceId.
	 *
	 * @param deviceId The value to assign.
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Return the value of variableId.
	 *
	 * @return int
	 */
	public int getVariableId() {
		return variableId;
	}

	/**
	 * Set the value of variableId.
	 *
	 * @param variableId The value to assign.
	 */
	public void setVariableId(int variableId) {
		this.variableId = variableId;
	}

	/**
	 * Return the value of logDate.
	 *
	 * @return Date
	 */
	public Date getLogDate() {
		return logDate;
	}

	/**
	 * Set the value of logDate.
	 *
	 * @param logDate The value to assign.
	 */
	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	/**
	 * Return the value of quality.
	 *
	 * @return boolean
	 */
	public boolean isQuality() {
		return quality;
	}

	/**
	 * Set the value of quality.
	 *
	 * @param quality The value to assign.
	 */
	public void setQuality(boolean quality) {
		this.quality = quality;
	}

	/**
	 * Return the value of value.
	 *
	 * @return Object
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Set the value of value.
	 *
	 * @param value The value to assign.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Return the value of alarmPk.
	 *
	 * @return Long
	 */
	public Long getAlarmPk() {
		return alarmPk;
	}

	/**
	 * Set the value of alarmPk.
	 *
	 * @param alarmPk The value to assign.
	 */
	public void setAlarmPk(Long alarmPk) {
		this.alarmPk = alarmPk;
	}

	/**
	 * Return the value of eventPk.
	 *
	 * @return Long
	 */
	public Long getEventPk() {
		return eventPk;
	}

	/**
	 * Set the value of eventPk.
	 *
	 * @param eventPk The value to assign.
	 */
	public void setEventPk(Long eventPk) {
		this.eventPk = eventPk;
	}
	

}
