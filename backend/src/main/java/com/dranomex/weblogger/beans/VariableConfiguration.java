/*
 * Mutable bean with a variable's configuration: device and variable ids, type, unit, limits, xmod
 * categories and block, plus alarm and write flags. Everything is set through setters after the
 * empty constructor.
 */
package com.dranomex.weblogger.beans;

import java.util.Set;

/**
 * Il bean che modella la configurazione di una variabile
 * 
 */
public class VariableConfiguration implements VariableBean {

	/**
	 * devId and varId are Integer and stay null until set.
	 */
	private Integer devId;

	private Integer varId;

	private String description;

	/**
	 * dataType is a String here, unlike the ReturnDataType used by CompleteTelemetry.
	 */
	private String dataType;

	private String engUnit;

	/**
	 * Limits are held as text, so numeric comparison needs parsing, and an unset limit is null.
	 */
	private String maximum;

	private String minimum;

	/** Le categorie xmod della variabile */
	private Set<String> category;

	/** Il nome del blocco xmod della variabile */
	private String section;

	/** true se la variabile ha una definizione di allarme */
	private boolean alarmable;

	/**
	 * writable, like alarmable, is primitive and defaults to false.
	 */
	private boolean writable;

	public VariableConfiguration() {
	}

	public Integer getDevId() {
		return devId;
	}

	public void setDevId(Integer devId) {
		this.devId = devId;
	}

	public Integer getVarId() {
		return varId;
	}

	public void setVarId(Integer varId) {
		this.varId = varId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getEngUnit() {
		return engUnit;
	}

	public void setEngUnit(String engUnit) {
		this.engUnit = engUnit;
	}

	public String getMaximum() {
		return maximum;
	}

	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}

	public String getMinimum() {
		return minimum;
	}

	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public Set<String> getCategory() {
		return category;
	}

	/**
	 * Stores the given Set itself; passing null leaves the category null.
	 */
	public void setCategory(Set<String> category) {
		this.category = category;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public boolean isAlarmable() {
		return alarmable;
	}

	public void setAlarmable(boolean alarmable) {
		this.alarmable = alarmable;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}
}
