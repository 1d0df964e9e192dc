/*
 * Holds a variable id and the value to write to it, both final once built. The value may be any
 * object, null included.
 */
package com.dranomex.weblogger.writer;

public class VariableWriteData {
	private final int variableId;
	private final Object variableValue;
	
	public VariableWriteData(int variableId, Object variableValue) {
		this.variableId = variableId;
		this.variableValue = variableValue;
	}
	public int getVariableId() {
		return variableId;
	}

	public Object getVariableValue() {
		return variableValue;
	}
}
