/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * last value of one variable.
 */

package com.dranomex.remotecomm.mqtt.payloads.beans;

import com.dranomex.remotecomm.costants.ReturnDataType;
import java.math.BigDecimal;
import java.util.Set;

public class TelemetryBeanV1 implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Integer devId;
	private Integer varId;
	private String devAlias;
	private boolean quality;
	private Long ts;
	private Object value;
	private String decodedValue;
	private Set<String> category;
	private String group;
	private String description;
	private String engUnit;
	private BigDecimal minimum;
	private BigDecimal maximum;
	private ReturnDataType dataType;
	private String deviceDescription;
	private boolean writable;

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

	public String getDevAlias() {
		return devAlias;
	}

	public void setDevAlias(String devAlias) {
		this.devAlias = devAlias;
	}

	public boolean isQuality() {
		return quality;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}

	public Long getTs() {
		return ts;
	}

	public void setTs(Long ts) {
		this.ts = ts;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getDecodedValue() {
		return decodedValue;
	}

	public void setDecodedValue(String decodedValue) {
		this.decodedValue = decodedValue;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public ReturnDataType getDataType() {
		return dataType;
	}

	public void setDataType(ReturnDataType dataType) {
		this.dataType = dataType;
	}

	public String getDeviceDescription() {
		return deviceDescription;
	}

	public void setDeviceDescription(String deviceDescription) {
		this.deviceDescription = deviceDescription;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

}
