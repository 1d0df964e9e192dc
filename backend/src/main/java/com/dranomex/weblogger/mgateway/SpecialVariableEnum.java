/*
 * Names two fixed variable ids, global quality and global alarm, each with a display name that
 * getName returns.
 */
package com.dranomex.weblogger.mgateway;

public enum SpecialVariableEnum {
	GLOBAL_DEVICE_QUALITY(10000000, "Global quality"), GLOBAL_DEVICE_ALARM(
			10000001, "Global alarm");

	private final String name;
	private final int variableId;

	private SpecialVariableEnum(int variableId, String name) {
		this.variableId = variableId;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getVariableId() {
		return variableId;
	}
}
