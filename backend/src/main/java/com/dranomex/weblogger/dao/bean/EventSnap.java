/*
 * Flat row holder filled field by field through setters, with one instance for each event and
 * recorded variable. An event with several variables therefore spans several objects that share
 * eventId, eventPk, state and timestamps, and callers group them by those fields.
 */
package com.dranomex.weblogger.dao.bean;

import java.util.Date;

/**
 * One row of the event snapshot query: the event (id, primary key, state, timestamps) and one
 * variable value recorded with it.
 */
public class EventSnap
{
	private int eventId;
	private long eventPk;
	private boolean state;
	private Date timestamp;
	/**
	 * The second timestamp of the event; toString prints timestamp but not this one.
	 */
	private Date timestampUTC;
	private int devId;
	private int varId;
	/**
	 * Typed as Object so one field can carry whatever type the variable has, which leaves casting
	 * to the caller.
	 */
	private Object value;
	/**
	 * Defaults to false when it is never set.
	 */
	private boolean quality;

	public int getEventId()
	{
		return eventId;
	}

	public void setEventId(int eventId)
	{
		this.eventId = eventId;
	}

	public long getEventPk()
	{
		return eventPk;
	}

	public void setEventPk(long eventPk)
	{
		this.eventPk = eventPk;
	}

	public boolean isState()
	{
		return state;
	}

	public void setState(boolean state)
	{
		this.state = state;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public Date getTimestampUTC()
	{
		return timestampUTC;
	}

	public void setTimestampUTC(Date timestampUTC)
	{
		this.timestampUTC = timestampUTC;
	}

	public int getDevId()
	{
		return devId;
	}

	public void setDevId(int devId)
	{
		this.devId = devId;
	}

	public int getVarId()
	{
		return varId;
	}

	public void setVarId(int varId)
	{
		this.varId = varId;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public boolean isQuality()
	{
		return quality;
	}

	public void setQuality(boolean quality)
	{
		this.quality = quality;
	}

	@Override
	public String toString()
	{
		return "EventSnap [eventId=" + eventId + ", eventPk=" + eventPk + ", state=" + state + ", timestamp=" + timestamp
				+ ", devId=" + devId + ", varId=" + varId + ", value=" + value + ", quality=" + quality + "]";
	}
}
