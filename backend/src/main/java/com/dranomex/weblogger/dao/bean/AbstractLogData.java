package com.dranomex.weblogger.dao.bean;

import java.util.Date;

/**
 * Fields shared by log records, with local and UTC timestamps stored separately. Dates are kept by
 * reference, so mutating a returned Date changes this bean.
 */
public abstract class AbstractLogData
{

	private Date logTimestamp;
	private Date logTimestampUTC;
	private int deviceId;
	private int variableId;
	private boolean quality;
	/**
	 * Boxed so it can be null, unlike deviceId and variableId, which default to 0 when never set.
	 */
	private Long alarmPk;


	/**
	 * @return the logTimestamp
	 */
	public Date getLogTimestamp()
	{
		return logTimestamp;
	}

	/**
	 * @param logTimestamp the logTimestamp to set
	 */
	public void setLogTimestamp(Date logTimestamp)
	{
		// No copy is taken; later changes to the caller's Date show through here.
		this.logTimestamp = logTimestamp;
	}

	/**
	 * @return the logTimestampUTC
	 */
	public Date getLogTimestampUTC()
	{
		return logTimestampUTC;
	}

	/**
	 * @param logTimestampUTC the logTimestampUTC to set
	 */
	public void setLogTimestampUTC(Date logTimestampUTC)
	{
		this.logTimestampUTC = logTimestampUTC;
	}

	/**
	 * @return the variableId
	 */
	public int getVariableId()
	{
		return variableId;
	}

	/**
	 * @param variableId the variableId to set
	 */
	public void setVariableId(int variableId)
	{
		this.variableId = variableId;
	}

	/**
	 * @return the deviceId
	 */
	public int getDeviceId()
	{
		return deviceId;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}

	/**
	 * @return the quality
	 */
	public boolean isQuality()
	{
		return quality;
	}

	/**
	 * @param quality the quality to set
	 */
	public void setQuality(boolean quality)
	{
		this.quality = quality;
	}

	/**
	 * @return the alarmPk
	 */
	public Long getAlarmPk()
	{
		return alarmPk;
	}

	/**
	 * @param alarmPk the alarmPk to set
	 */
	public void setAlarmPk(Long alarmPk)
	{
		this.alarmPk = alarmPk;
	}

	@Override
	public String toString()
	{
		return "AbstractLogData [logTimestamp=" + logTimestamp + ", logTimestampUTC=" + logTimestampUTC + ", deviceId="
				+ deviceId + ", variableId=" + variableId + ", quality=" + quality + "]";
	}

}
