package com.dranomex.weblogger.beans;

import java.util.Date;

/**
 * Mutable holder for one variable sample. All fields are boxed types, so any may be null; the
 * no-argument constructor leaves every field null.
 */
public class VariableData implements VariableBean {

	private Integer devId;
	private Integer varId;
	private Object value;
	private Date date;
	private Boolean quality;

	public VariableData() {

	}

	public VariableData(Integer devId, Integer varId, Object value, Date date, Boolean quality) {
		this.devId = devId;
		this.varId = varId;
		this.value = value;
		this.date = date;
		this.quality = quality;
	}

	@Override
	public Integer getDevId() {
		return devId;
	}

	@Override
	public void setDevId(Integer id) {
		this.devId = id;
	}

	@Override
	public Integer getVarId() {
		return varId;
	}

	@Override
	public void setVarId(Integer id) {
		this.varId = id;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Date getDate() {
		return date;
	}

	@Override
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Returns a Boolean that may be null, so unboxing it straight into a boolean can throw
	 * NullPointerException.
	 */
	@Override
	public Boolean isQuality() {
		return quality;
	}

	@Override
	public void setQuality(Boolean quality) {
		this.quality = quality;
	}

}
