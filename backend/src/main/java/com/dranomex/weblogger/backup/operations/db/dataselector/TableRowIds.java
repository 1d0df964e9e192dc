/*
 * Immutable pair holding a table's row id range, set once in the constructor and read through two
 * getters.
 */
package com.dranomex.weblogger.backup.operations.db.dataselector;

/**
 * Lowest and highest row id of a table, 0 when the table is empty.
 */
public class TableRowIds {
	private final long minRowId;
	private final long maxRowId;

	public TableRowIds(long minRowId, long maxRowId) {
		this.minRowId = minRowId;
		this.maxRowId = maxRowId;
	}

	public long getMinRowId() {
		return minRowId;
	}

	public long getMaxRowId() {
		return maxRowId;
	}
}
