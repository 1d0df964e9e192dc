/*
 * Orders xmod variables by ascending variableId. VariableMapper uses it to sort a device's
 * variables before assigning gateway addresses.
 */
package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.schema.xmod.Variable;

import java.util.Comparator;

/**
 * Comparatore che confronta i variableId delle variabili.
 * 
 */
public class VariableIdComparator implements Comparator<Variable> {

	@Override
	public int compare(Variable o1, Variable o2) {
		return Integer.valueOf(o1.getVariableId()).compareTo(Integer.valueOf(o2.getVariableId()));
	}
}
