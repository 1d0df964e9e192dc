/*
 * Mutable record of one timestamped reading for a device variable: ids, an untyped value, a date
 * and a quality flag, all nullable wrapper types set through the full constructor or the setters.
 */
package com.dranomex.weblogger.beans;

import java.util.Date;

public class VariableData implements VariableBean {

	private Integer devId;
	private Integer varId;
	private Object value;
	private Date date;
	private Boolean quality;

	/**
	 * Leaves every field null until a setter is called.
	 */
	public VariableData() {

	}

	public VariableData(Integer devId, Integer varId, Object value, Date date, Boolean quality) {
		this.devId = devId;
		this.varId = varId;
		this.value = value;
		this.date = date;
		this.quality = quality;
	}

	public Integer getDevId() {
		return devId;
	}

	public void setDevId(Integer id) {
		this.devId = id;
	}

	public Integer getVarId() {
		return varId;
	}

	public void setVarId(Integer id) {
		this.varId = id;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Returns the wrapper, which stays null unless set, so unboxing it into a boolean would throw.
	 */
	public Boolean isQuality() {
		return quality;
	}

	public void setQuality(Boolean quality) {
		this.quality = quality;
	}

}
