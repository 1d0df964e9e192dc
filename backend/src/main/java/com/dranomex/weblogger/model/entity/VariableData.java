package com.dranomex.weblogger.model.entity;

import java.io.Serializable;

/**
 * Plain value holder, not a JPA entity: the value of one variable (device id, variable id) taken
 * as snapshot of an event, with its quality.
 */
public class VariableData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int devId;
	private int varId;
	private Object value;
	private boolean quality;

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public int getVarId() {
		return varId;
	}

	public void setVarId(int varId) {
		this.varId = varId;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isQuality() {
		return quality;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}
}
