/*
 * Holds one notification result in final fields set once by a constructor and read only through
 * getters, so an instance never changes after it is built; the device description is the only
 * field that can be left out, and then it stays null.
 */
package com.dranomex.weblogger.dao.bean;

import java.util.Date;

/**
 * Bean used to map the results of the warning/alarm notification query.
 */
public class AlarmNotificationData
{
	private final long notificationId;
	private final String deviceDescription;
	private final String variableDescription;
	private final String alarmDescription;
	private final Date alarmDate;
	private final boolean alarmState;


	/**
	 * Constructor for results without a device: deviceDescription is fixed to null here, so anyone
	 * calling getDeviceDescription on such an object must handle null.
	 */
	public AlarmNotificationData(long notificationId, String variableDescription, String alarmDescription, Date alarmDate, boolean alarmState)
	{
		super();
		this.notificationId = notificationId;
		this.deviceDescription = null;
		this.variableDescription = variableDescription;
		this.alarmDescription = alarmDescription;
		this.alarmDate = alarmDate;
		this.alarmState = alarmState;
	}

	/**
	 * Full constructor; all arguments are stored as given with no null or range checks, and the
	 * Date reference is kept rather than copied.
	 */
	public AlarmNotificationData(long notificationId, String deviceDescription, String variableDescription,
			String alarmDescription, Date alarmDate, boolean alarmState)
	{
		super();
		this.notificationId = notificationId;
		this.deviceDescription = deviceDescription;
		this.variableDescription = variableDescription;
		this.alarmDescription = alarmDescription;
		this.alarmDate = alarmDate;
		this.alarmState = alarmState;
	}

	public long getNotificationId()
	{
		return notificationId;
	}

	public String getVariableDescription()
	{
		return variableDescription;
	}

	public String getAlarmDescription()
	{
		return alarmDescription;
	}

	public Date getAlarmDate()
	{
		return alarmDate;
	}

	public boolean isAlarmState()
	{
		return alarmState;
	}

	/**
	 * Returns null for objects built with the five-argument constructor.
	 */
	public String getDeviceDescription()
	{
		return deviceDescription;
	}
}
