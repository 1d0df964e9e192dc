/*
 * Mutable pair of one LogData entry and a boolean event state, filled through setters; toString
 * prints both under the label Snapshots.
 */
package com.dranomex.weblogger.dao.bean;

import com.dranomex.weblogger.model.entity.LogData;

import java.io.Serializable;

public class EventSnapshotData implements Serializable
{
	/**
	 * Null until setLogData is called; toString then prints null.
	 */
	private LogData logData;
	private boolean eventState;

	public LogData getLogData()
	{
		return logData;
	}

	public void setLogData(LogData logData)
	{
		this.logData = logData;
	}

	public boolean isEventState()
	{
		return eventState;
	}

	public void setEventState(boolean eventState)
	{
		this.eventState = eventState;
	}

	@Override
	public String toString()
	{
		return "Snapshots [logData=" + logData + ", eventState=" + eventState + "]";
	}
}
