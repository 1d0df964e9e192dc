package com.dranomex.weblogger.dao.bean;

/**
 * Class to map the db extraction used to decode the records columns ID to logical
 * variable description (CSV header)
 */
public class LogDecodeRecord
{

	private final String columnName;
	private final String deviceDesc;
	private final String columnDesc;
	/**
	 * Boxed so the two-argument constructor can leave it null.
	 */
	private final Integer deviceId;

	/**
	 * Constructor used IAW the case of variables table record.
	 * @param columnName
	 * @param columnDesc
	 */
	public LogDecodeRecord(String columnName, String columnDesc)
	{
		// Variables-only records keep deviceDesc and deviceId null, so consumers must treat both
		// as optional.
		this.columnName = columnName;
		this.deviceDesc = null;
		this.deviceId = null;
		this.columnDesc = columnDesc;
	}

	/**
	 * Constructor used IAW the case of variables and logdecode records.
	 * @param columnName
	 * @param deviceId
	 * @param deviceDesc
	 * @param columnDesc
	 */
	public LogDecodeRecord(String columnName, Integer deviceId, String deviceDesc, String columnDesc)
	{
		// No null checks; deviceId and deviceDesc may still arrive null here.
		this.columnName = columnName;
		this.deviceId = deviceId;
		this.deviceDesc = deviceDesc;
		this.columnDesc = columnDesc;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName()
	{
		return columnName;
	}

	/**
	 * @return the deviceDesc
	 */
	public String getDeviceDesc()
	{
		return deviceDesc;
	}

	/**
	 * @return the columnDesc
	 */
	public String getColumnDesc()
	{
		return columnDesc;
	}

	/**
	 * @return the deviceId
	 */
	public Integer getDeviceId()
	{
		return deviceId;
	}
}
