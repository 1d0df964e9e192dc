/*
 * Sorts parent rows by label with case-sensitive String.compareTo, so uppercase letters sort
 * first.
 */
package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import java.util.Comparator;

class ParentVariableRowSorter implements Comparator<ParentVariableRow> {
	public int compare(ParentVariableRow r1, ParentVariableRow r2) {
		return r1.getLabel().compareTo(r2.getLabel());
	}
}
