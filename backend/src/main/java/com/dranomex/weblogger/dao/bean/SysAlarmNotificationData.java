/*
 * Immutable system alarm notification holding an id, a short alarm code, a message text and the
 * alarm date, with no device or variable attached; all four fields are final and set once by the
 * constructor.
 */
package com.dranomex.weblogger.dao.bean;

import java.util.Date;

public class SysAlarmNotificationData
{
	private final long notificationId;
	private final short alarmCode;
	private final String alarmMsg;
	private final Date alarmDate;

	/**
	 * Stores arguments without checks, so a null message or date comes back as null from its
	 * getter.
	 */
	public SysAlarmNotificationData(long notificationId, short alarmCode, String alarmMsg, Date alarmDate)
	{
		super();
		this.notificationId = notificationId;
		this.alarmCode = alarmCode;
		this.alarmMsg = alarmMsg;
		this.alarmDate = alarmDate;
	}

	/**
	 * @return the notificationId
	 */
	public long getNotificationId()
	{
		return notificationId;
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
	 * @return the alarmMsg
	 */
	public String getAlarmMsg()
	{
		return alarmMsg;
	}

}
