/*
 * Describes one planned FINS read: the memory area and data type shared by a group of variables,
 * the variable at the lowest address where the read starts, an element count, and the variables
 * the read covers. FinsBatchSplitter builds these and passes its batch-size limit as the count in
 * every case, not the span the group actually needs.
 */
package com.dranomex.weblogger.protocol.fins.protocolcontroller;

import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsDataType;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsVariable;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.List;

public class BatchReadData {

	/**
	 * FinsBatchSplitter takes the area and type from the first variable of a group whose members
	 * all share both values.
	 */
	private String memArea;
	private FinsDataType dataType;
	private FinsVariable startVariable;
	/**
	 * This is a short, so values above 32767 cannot be held. The splitter passes 500.
	 */
	private short maxElementsToRead;
	private List<Variable> variablesList;
	
	public BatchReadData(	String memArea, 
							FinsDataType dataType, 
							FinsVariable startVariable,
							short maxElementsToRead,
							List<Variable> variablesList	) {
		
		this.memArea = memArea;
		this.dataType = dataType;
		this.startVariable = startVariable;
		this.maxElementsToRead = maxElementsToRead;
		// The list reference is stored as given, so later changes made through the caller's list
		// show up in getVariablesList.
		this.variablesList = variablesList;
	}

	public String getMemArea() {
		return memArea;
	}

	public void setMemArea(String memArea) {
		this.memArea = memArea;
	}

	public FinsDataType getDataType() {
		return dataType;
	}

	public void setDataType(FinsDataType dataType) {
		this.dataType = dataType;
	}

	public FinsVariable getStartVariable() {
		return startVariable;
	}

	public void setStartVariable(FinsVariable startVariable) {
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
