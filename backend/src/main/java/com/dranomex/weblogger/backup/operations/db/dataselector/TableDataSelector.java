/*
 * Contract for producing the per-table selections that DataExportContext exports in list order.
 */
package com.dranomex.weblogger.backup.operations.db.dataselector;

import java.util.List;

public interface TableDataSelector {
	public List<TableDataSelection> selectData() throws Exception;
}
