/*
 * Collects Variables in a list created empty by the constructor. addVariable appends, and the
 * getter returns that same mutable list.
 */
package com.dranomex.weblogger.mongodb;

import java.util.ArrayList;
import java.util.List;

public class ConfigVariable
{
	private List<Variables> variablesConfigList;
	
	public ConfigVariable() {
		variablesConfigList = new ArrayList<Variables>();
	}
	public List<Variables> getVariablesConfigList() {
		return variablesConfigList;
	}

	public void addVariable(Variables d)
	{
		variablesConfigList.add(d);
	}
	
}
