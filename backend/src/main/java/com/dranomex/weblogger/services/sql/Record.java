/*
 * Read-only holder for one row of values to write: the constructor sets all four fields and only
 * getters follow, so a Record never changes after it is built.
 */
package com.dranomex.weblogger.services.sql;

/**
 * One row of the external writable-values table: row id, device and variable ids and the value
 * to write, as read by SqlExternalDataReader.
 */
public class Record {

	private int id;
	private int devId;
	private int varId;
	private String value;

	public Record(int id, int devId, int varId, String value) {
		this.id = id;
		this.devId = devId;
		this.varId = varId;
		this.value = value;
	}

	public int getId() {
		return id;
	}

	public int getDevId() {
		return devId;
	}

	public int getVarId() {
		return varId;
	}

	public String getValue() {
		return value;
	}
}
