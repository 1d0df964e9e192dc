/*
 * Orders Variable objects by the natural ordering of their getDescription values; a null
 * description throws.
 */
package com.dranomex.weblogger.util;

import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.Comparator;

public class VariableNameComparator implements Comparator<Variable> {

	@Override
	public int compare(Variable o1, Variable o2) {
		return o1.getDescription().compareTo(o2.getDescription());
	}
}
