/*
 * Mutable holder for one parsed downlink command, filled through setters after the no-argument
 * constructor. The int fields default to 0 and the String fields to null until they are set.
 */
package com.dranomex.weblogger.cumulocity;

/**
 * One downlink command line received from Cumulocity: the command code (511 = write), the
 * machine and device it targets, and the variable and value to write.
 */
public class CumulocityCommandBean {

	private int command;
	private String machineId;
	private int deviceId;
	private int variableId;
	/**
	 * Held as text whatever the type of the target variable is.
	 */
	private String value;

	public CumulocityCommandBean() {
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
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

	public int getVariableId() {
		return variableId;
	}

	public void setVariableId(int variableId) {
		this.variableId = variableId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
