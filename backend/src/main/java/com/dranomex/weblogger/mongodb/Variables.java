/*
 * Mutable bean describing one variable: its machine, device id and block, category, numeric id and
 * name, engineering unit, enabled flag and decode string.
 */
package com.dranomex.weblogger.mongodb;

public class Variables {
	private String machineId;
	private int deviceId;
	private String deviceBlock;
	private String category;
	private int variableId;
	private String variableName;
	private String engUnit;
	/**
	 * Plain flag with no effect inside this class; any filtering on it happens in the code that
	 * reads it.
	 */
	private boolean enabled;
	private String decode;
	
	// Costruttore
	public Variables(String machineId, int deviceId, String deviceBlock, String category, int variableId,
			String variableName, String engUnit, boolean enabled, String decode) {
		this.machineId = machineId;
		this.deviceId = deviceId;
		this.deviceBlock = deviceBlock;
		this.category = category;
		this.variableId = variableId;
		this.variableName = variableName;
		this.engUnit = engUnit;
		this.enabled = enabled;
		this.decode = decode;
	}
	
	public String getMachineId() {
		return machineId;
	}
	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceBlock() {
		return deviceBlock;
	}
	public void setDeviceBlock(String deviceBlock) {
		this.deviceBlock = deviceBlock;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getVariableId() {
		return variableId;
	}
	public void setVariableId(int variableId) {
		this.variableId = variableId;
	}
	public String getVariableName() {
		return variableName;
	}
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
	public String getEngUnit() {
		return engUnit;
	}
	public void setEngUnit(String engUnit) {
		this.engUnit = engUnit;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getDecode() {
		return decode;
	}
	public void setDecode(String decode) {
		this.decode = decode;
	}

		
}
