/*
 * Composite key for LogData, pairing UTC timestamp, device and variable; equals and hashCode use
 * exactly these three values, so two entities with equal fields here map to the same row identity.
 */
package com.dranomex.weblogger.model.entity;

import java.io.Serializable;
import java.util.Date;

public class LogDataId implements Serializable {

	private Date logTimestampUTC;
	private int deviceId;
	private int variableId;

	public LogDataId() {
	}

	/**
	 * The timestamp is stored as given, not copied, so changing that Date later changes this key.
	 */
	public LogDataId(Date logTimestampUTC, int deviceId, int variableId) {
		this.logTimestampUTC = logTimestampUTC;
		this.deviceId = deviceId;
		this.variableId = variableId;
	}

	/**
	 * @return the logTimestampUTC
	 */
	public Date getLogTimestampUTC() {
		return logTimestampUTC;
	}

	/**
	 * @return the variableId
	 */
	public int getVariableId() {
		return variableId;
	}

	/**
	 * @return the deviceId
	 */
	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * For deviceId 2, null timestamp and variableId 7: 31 + 2 = 33, then 33 × 31 + 0 = 1023, then
	 * 1023 × 31 + 7 = 31720.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + deviceId;
		result = prime * result + ((logTimestampUTC == null) ? 0 : logTimestampUTC.hashCode());
		result = prime * result + variableId;
		return result;
	}

	/**
	 * Two keys with null timestamps are equal when both ids match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LogDataId other = (LogDataId) obj;
		if (deviceId != other.deviceId)
			return false;
		if (logTimestampUTC == null) {
			if (other.logTimestampUTC != null)
				return false;
		} else if (!logTimestampUTC.equals(other.logTimestampUTC))
			return false;
		if (variableId != other.variableId)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "LogDataId [logTimestampUTC=" + logTimestampUTC + ", deviceId=" + deviceId + ", variableId=" + variableId + "]";
	}

}
