/*
 * One row of the active alarm grid, a plain bean that ActiveAlarmController fills through its
 * setters. The strings it holds are descriptions that have already been resolved, and several
 * fields are "|"-joined lists built from the variables the alarm condition references. Device,
 * block and variable descriptions are filled only for alarms that depend on a single variable, so
 * they may be null.
 */
package com.dranomex.weblogger.web.client.controller.alarm;

import java.util.Date;

public class ActiveAlarmDetail {
	// Data allarme
	private Date alarmDate;
	// Nome device
	private String deviceDesc;
	// Descrizione variabile
	private String variableDesc;
	// Descrizione allarme
	private String alarmDesc;
	// Nome blocco
	private String blockName;
	// Stato di allarme
	private boolean alarmState;
	// Id dell'evento di allarme
	private long alarmEventId;
	
	// Global id delle variabili
	private String globalId;
	// Valori delle variabili
	private String measureValues;
	// Valore dell'allarme
	private Object alarmValue;
	
	public Date getAlarmDate() {
		return alarmDate;
	}

	public void setAlarmDate(Date alarmDate) {
		this.alarmDate = alarmDate;
	}

	public String getDeviceDesc() {
		return deviceDesc;
	}

	public void setDeviceDesc(String deviceDesc) {
		this.deviceDesc = deviceDesc;
	}

	public String getAlarmDesc() {
		return alarmDesc;
	}

	public void setAlarmDesc(String alarmDesc) {
		this.alarmDesc = alarmDesc;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public boolean isAlarmState() {
		return alarmState;
	}

	public void setAlarmState(boolean alarmState) {
		this.alarmState = alarmState;
	}

	public String getVariableDesc() {
		return variableDesc;
	}

	public void setVariableDesc(String variableDesc) {
		this.variableDesc = variableDesc;
	}

	public long getAlarmEventId() {
		return alarmEventId;
	}

	public void setAlarmEventId(long alarmEventId) {
		this.alarmEventId = alarmEventId;
	}

	/**
	 * Global ids of the variables in the alarm condition, joined with "|".
	 */
	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	/**
	 * Current values of those variables, joined with "|" in the same order as getGlobalId.
	 */
	public String getMeasureValues() {
		return measureValues;
	}

	public void setMeasureValues(String measureValues) {
		this.measureValues = measureValues;
	}

	/**
	 * Result of evaluating the alarm condition when the row was built.
	 */
	public Object getAlarmValue() {
		return alarmValue;
	}

	public void setAlarmValue(Object alarmValue) {
		this.alarmValue = alarmValue;
	}
}
