package com.dranomex.weblogger.web.client.controller.config;

import java.util.Comparator;

/**
 * Il comparator dell'oggetto {@link ParentVariableRow}; separato dalla classe per non creare una
 * nuova istanza ad ogni oggetto {@link VariableRow} istanziato.<br/>
 * E' usata per ordinare le righe delle variabili.<br/>
 * 
 * 
 *
 */
class ParentVariableRowSorter implements Comparator<ParentVariableRow> {
	/**
	 * Natural, case-sensitive String order on labels; both labels must be non-null.
	 */
	@Override
	public int compare(ParentVariableRow r1, ParentVariableRow r2) {
		return r1.getLabel().compareTo(r2.getLabel());
	}
}
