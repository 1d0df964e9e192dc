/*
 * Holds the details of a current alarm: its start time, alarm id and event id. Instances cannot
 * change after construction, and equality and hashing use all three fields.
 */
package com.dranomex.weblogger.alarm.xvar;

import java.io.Serializable;
import java.util.Date;

/**
 * Classe rappresentante il dettaglio di un allarme corrente
 *
 */
public class AlarmDetail implements Serializable
{
	private final Date alarmDate;
	private final int alarmId;
	private final long alarmEventId;
	
	public AlarmDetail(Date alarmDate, int alarmId, long alarmEventId)
	{
		super();
		this.alarmDate = alarmDate;
		this.alarmId = alarmId;
		this.alarmEventId = alarmEventId;
	}
	
	/**
	 * Timestamp di inizio allarme
	 * 
	 * @return the alarmDate
	 */
	public Date getAlarmDate()
	{
		// Returns a copy, so callers cannot change the stored start time through the getter.
		return (Date) alarmDate.clone();
	}
	/**
	 * Id dell'allarme
	 * 
	 * @return the alarmId
	 */
	public int getAlarmId()
	{
		return alarmId;
	}
	
	/**
	 * Id evento dell'allarme
	 * 
	 * @return the alarmEventId
	 */
	public long getAlarmEventId()
	{
		return alarmEventId;
	}

	@Override
	public String toString()
	{
		return "AlarmDetail [alarmDate=" + alarmDate + ", alarmId=" + alarmId + ", alarmEventId=" + alarmEventId + "]";
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alarmDate == null) ? 0 : alarmDate.hashCode());
		// Folds the long into an int by xoring its high and low 32 bits. For example, an event id
		// of 1L<<32 has high word 1 and low word 0, so it contributes 1.
		result = prime * result + (int) (alarmEventId ^ (alarmEventId >>> 32));
		result = prime * result + alarmId;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals an AlarmDetail.
		if (getClass() != obj.getClass())
			return false;
		AlarmDetail other = (AlarmDetail) obj;
		if (alarmDate == null)
		{
			if (other.alarmDate != null)
				return false;
		}
		else if (!alarmDate.equals(other.alarmDate))
			return false;
		if (alarmEventId != other.alarmEventId)
			return false;
		if (alarmId != other.alarmId)
			return false;
		return true;
	}

}
