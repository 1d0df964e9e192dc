/*
 * Wraps an ordered list of variable configurations; the constructor starts it empty, addVariable
 * appends, and the getter hands back the live list.
 */
package com.dranomex.weblogger.services.mongodb;

import java.util.ArrayList;
import java.util.List;

public class ConfigVariable {
	
	private List<Variables> variablesConfigList = new ArrayList<Variables>(); 
	
	/**
	 * The constructor replaces the field's initial list with a new empty one, so every instance
	 * starts with zero entries.
	 */
	public ConfigVariable(){
		this.variablesConfigList =  new ArrayList<Variables>();
	}
	
	public List<Variables> getVariablesConfigList() {
		return variablesConfigList;
	}
	
	public void addVariable(Variables d) {
		variablesConfigList.add(d);
	}
	
}
