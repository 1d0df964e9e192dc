/*
 * Plain mutable holder for one variable's row in a rights selection: its global id, its
 * description and three flags for readable, writable and alarmable rights. Each field is set
 * through the constructor and can be changed afterward with its setter, with no logic or
 * validation.
 */
package com.dranomex.weblogger.web.client.controller.config.varselector.data;

public class VariableRightsSelectorRow {
	
	private String globalId;
	private String description;
	private boolean readableRight;
	private boolean writableRight;
	private boolean alarmableRight;
	
	/**
	 * Arguments are stored as given; null id or description is accepted.
	 */
	public VariableRightsSelectorRow(String globalId, String description, boolean readableRight, boolean writableRight, boolean alarmableRight) {
		this.globalId = globalId;
		this.description = description;
		this.readableRight = readableRight;
		this.writableRight = writableRight;
		this.alarmableRight = alarmableRight;
	}
	
	public String getGlobalId() {
		return globalId;
	}
	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean isReadableRight() {
		return readableRight;
	}
	public void setReadableRight(boolean readableRight) {
		this.readableRight = readableRight;
	}

	public boolean isWritableRight() {
		return writableRight;
	}
	public void setWritableRight(boolean writableRight) {
		this.writableRight = writableRight;
	}

	public boolean isAlarmableRight() {
		return alarmableRight;
	}
	public void setAlarmableRight(boolean alarmableRight) {
		this.alarmableRight = alarmableRight;
	}

}
