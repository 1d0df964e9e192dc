/*
 * A tree node for virtual variables, with a localized label and a list of variables filled by
 * callers; its size is the variable count.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.data;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.util.resource.Labels;

public class VirtualVariableCategoryData {

	/**
	 * Resolved from the ZK label resources under the key deviceTree.virtualVariables each time an
	 * instance is created.
	 */
	private final String label = Labels.getLabel("deviceTree.virtualVariables");
	
	private final List<VariableData> variableDatas = new ArrayList<VariableData>();

	public String getLabel() {
		return label;
	}
	
	public List<VariableData> getVariableDatas() {
		return variableDatas;
	}

	public int getVariableCount() {
		return variableDatas.size();
	}

	@Override
	public String toString() {
		return "VirtualVariableCategoryData [label=" + label
				+ ", variableDatasCount=" + variableDatas.size() + "]";
	}

}
