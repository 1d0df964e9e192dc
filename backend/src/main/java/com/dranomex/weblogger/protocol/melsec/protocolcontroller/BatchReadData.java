/*
 * Holds the settings for one grouped PLC read: the memory area and data type its variables share,
 * the variable at the lowest address to start from, how many elements to request, and the
 * variables covered. MelsecBatchSplitter builds these, and the setters keep every field
 * changeable.
 */
package com.dranomex.weblogger.protocol.melsec.protocolcontroller;

import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecDataType;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecVariable;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.List;

public class BatchReadData {

	private String memArea;
	private MelsecDataType dataType;
	private MelsecVariable startVariable;
	/**
	 * MelsecBatchSplitter always sets this to its fixed 500, whatever the real address span of the
	 * variables.
	 */
	private short maxElementsToRead;
	/**
	 * As built by MelsecBatchSplitter, every entry is a MelsecVariable with this memArea and
	 * dataType, at an address at or above startVariable's.
	 */
	private List<Variable> variablesList;
	
	public BatchReadData(String memArea, MelsecDataType dataType, MelsecVariable startVariable, short maxElementsToRead, List<Variable> variablesList) {
		super();
		this.memArea = memArea;
		this.dataType = dataType;
		this.startVariable = startVariable;
		this.maxElementsToRead = maxElementsToRead;
		this.variablesList = variablesList;
	}
	
	public String getMemArea() {
		return memArea;
	}
	public void setMemArea(String memArea) {
		this.memArea = memArea;
	}
	public MelsecDataType getDataType() {
		return dataType;
	}
	public void setDataType(MelsecDataType dataType) {
		this.dataType = dataType;
	}
	public MelsecVariable getStartVariable() {
		return startVariable;
	}
	public void setStartVariable(MelsecVariable startVariable) {
		this.startVariable = startVariable;
	}
	public short getMaxElementsToRead() {
		return maxElementsToRead;
	}
	public void setMaxElementsToRead(short maxElementsToRead) {
		this.maxElementsToRead = maxElementsToRead;
	}
	public List<Variable> getVariablesList() {
		return variablesList;
	}
	public void setVariablesList(List<Variable> variablesList) {
		this.variablesList = variablesList;
	}
}
