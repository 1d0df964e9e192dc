/*
 * Immutable record of one device alarm notification, pairing the device description with a short
 * alarm code instead of a text alarm description; all five fields are final and set once by the
 * constructor.
 */
package com.dranomex.weblogger.dao.bean;

import java.util.Date;

public class DeviceAlarmNotificationData
{
	private final long notificationId;
	private final String deviceDescription;
	private final short alarmCode;
	private final Date alarmDate;
	private final boolean alarmState;

	/**
	 * Arguments are stored unchecked, and the Date reference is kept as passed, so changing that
	 * Date object afterwards also changes what getAlarmDate returns.
	 */
	public DeviceAlarmNotificationData(long notificationId, String deviceDescription, short alarmCode, Date alarmDate, boolean alarmState)
	{
		super();
		this.notificationId = notificationId;
		this.deviceDescription = deviceDescription;
		this.alarmCode = alarmCode;
		this.alarmDate = alarmDate;
		this.alarmState = alarmState;
	}

	/**
	 * @return the notificationId
	 */
	public long getNotificationId()
	{
		return notificationId;
	}

	/**
	 * @return the deviceDescription
	 */
	public String getDeviceDescription()
	{
		return deviceDescription;
	}

	/**
	 * @return the alarmCode
	 */
	public short getAlarmCode()
	{
		return alarmCode;
	}

	/**
	 * @return the alarmDate
	 */
	public Date getAlarmDate()
	{
		return alarmDate;
	}

	/**
	 * @return the alarmState
	 */
	public boolean isAlarmState()
	{
		return alarmState;
	}

}
