/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * configuration of one variable of a device.
 */

package com.dranomex.remotecomm.mqtt.payloads.beans;

import java.math.BigDecimal;
import java.util.Set;

public class VariableConfigurationBean implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private int devId;
	private int varId;
	private String description;
	private String dataType;
	private String engUnit;
	private BigDecimal minimum;
	private BigDecimal maximum;
	private Set<String> category;
	private String group;
	private boolean alarmable;
	private boolean writable;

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

	public BigDecimal getMinimum() {
		return minimum;
	}

	public void setMinimum(BigDecimal minimum) {
		this.minimum = minimum;
	}

	public BigDecimal getMaximum() {
		return maximum;
	}

	public void setMaximum(BigDecimal maximum) {
		this.maximum = maximum;
	}

	public Set<String> getCategory() {
		return category;
	}

	public void setCategory(Set<String> category) {
		this.category = category;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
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
