/*
 * Outgoing message carrying variable configuration as VariableBean entries, serialized by the
 * inherited toJson under varConfigList together with the base name and timestamp.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.List;

public class VariablesConfigurationMessage extends ASendableMessage {

	private List<VariableBean> varConfigList;

	public VariablesConfigurationMessage() {
		super();
	}

	public VariablesConfigurationMessage(List<VariableBean> varConfigList) {
		super();
		// The list reference is stored as given, so later changes by the caller show up in the
		// JSON.
		this.varConfigList = varConfigList;
	}

	public List<VariableBean> getVarConfigList() {
		return varConfigList;
	}

	public void setVarConfigList(List<VariableBean> varConfigList) {
		this.varConfigList = varConfigList;
	}

}
