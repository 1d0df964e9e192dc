/*
 * Plain holder that pairs a LogData with an alarm flag. toString concatenates both, and so calls
 * LogData's own toString.
 */
package com.dranomex.weblogger.dao.bean;

import com.dranomex.weblogger.model.entity.LogData;

import java.io.Serializable;

/**
 * A logged value taken as snapshot of an alarm, with the alarm state (on/off) of that snapshot.
 * Serializable only if the LogData it holds is serializable too.
 */
public class AlarmSnapshotData implements Serializable
{
	private LogData logData;
	/**
	 * Defaults to false until it is set.
	 */
	private boolean alarmState;

	public LogData getLogData()
	{
		return logData;
	}

	public void setLogData(LogData logData)
	{
		this.logData = logData;
	}

	public boolean isAlarmState()
	{
		return alarmState;
	}

	public void setAlarmState(boolean alarmState)
	{
		this.alarmState = alarmState;
	}

	@Override
	public String toString()
	{
		return "Snapshots [logData=" + logData + ", alarmState=" + alarmState + "]";
	}
}
