/*
 * Holds one variable's configuration row as built by copyVarsEventsDevicesConfig. Gson serializes
 * its fields by name, so renaming a field changes the key written to MongoDB.
 */
package com.dranomex.weblogger.services.mongodb;

public class Variables {
	private String machineId;
	private int deviceId;
	/**
	 * Block name from XvarService.getVariableBlockName, looked up by global id; null when that id
	 * had no entry.
	 */
	private String deviceBlock;
	/**
	 * Comma-joined categories, or "" when the variable has none.
	 */
	private String category;
	private int variableId; 
	/**
	 * Filled from the variable's description.
	 */
	private String variableName;
	private String engUnit;
	private boolean enabled;
	/**
	 * in=out pairs joined by commas, or null when the variable has no decode table.
	 */
	private String decode;

	public Variables(String machineId, int deviceId, String deviceBlock, String category, int variableId, String variableName, String engUnit, boolean enabled, String decode) {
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
