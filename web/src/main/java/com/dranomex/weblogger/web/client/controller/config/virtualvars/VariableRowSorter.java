/*
 * Sorts variable rows by label with case-sensitive String.compareTo.
 */
package com.dranomex.weblogger.web.client.controller.config.virtualvars;

import java.util.Comparator;

class VariableRowSorter implements Comparator<VariableRow> { 
	public int compare(VariableRow r1, VariableRow r2) {
		return r1.getLabel().compareTo(r2.getLabel());
	}
}
