/*
 * Outgoing message carrying variable values as VariableBean entries, serialized by the inherited
 * toJson under variablesList along with the base system name and timestamp fields.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class VariablesDataMessage extends ASendableMessage {

	private List<VariableBean> variablesList;

	public VariablesDataMessage() {
		super();
	}
	
	public VariablesDataMessage(List<VariableBean> variablesList) {
		super();
		// The list is kept as passed; if it is null, the field is left out of the JSON.
		this.variablesList = variablesList;
	}

	public List<VariableBean> getVariablesList() {
		return variablesList;
	}

	public void setVariablesList(List<VariableBean> variablesList) {
		this.variablesList = variablesList;
	}
	
}
