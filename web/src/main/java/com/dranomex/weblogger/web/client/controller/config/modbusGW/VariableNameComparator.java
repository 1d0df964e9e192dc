/*
 * Compares the two names with String.compareTo, so the order is case-sensitive. A null name sorts
 * after any non-null one, two nulls compare equal, and both variables themselves must be non-null.
 */
package com.dranomex.weblogger.web.client.controller.config.modbusGW;

import com.dranomex.weblogger.schema.modbusgw.Variable;

import java.util.Comparator;

/**
 * Ordina le variabili del gateway Modbus per nome (ordine naturale, i nomi null in fondo).
 */
public class VariableNameComparator implements Comparator<Variable> {

	@Override
	public int compare(Variable o1, Variable o2) {
		final String n1 = o1.getName();
		final String n2 = o2.getName();
		if (n1 == null) {
			return (n2 == null) ? 0 : 1;
		}
		if (n2 == null) {
			return -1;
		}
		return n1.compareTo(n2);
	}
}
