/*
 * Holds an immutable description of one table's export. It records the SQL that selects the rows,
 * the table name, the backup type, the highest row id covered (-1 from full-table selections) and
 * the time the selection was made.
 */
package com.dranomex.weblogger.backup.operations.db.dataselector;

import java.util.Date;

public class TableDataSelection {
	private final String selectionQuery;
	private final String tableName;
	private final long lastSelectedRowId;
	private final Date backupDate;
	private final short backupType;

	public TableDataSelection(short backupType,String tableName, String selectionQuery, long lastSelectedRowId, Date backupDate) {
		this.tableName = tableName;
		this.selectionQuery = selectionQuery;
		this.lastSelectedRowId = lastSelectedRowId;
		this.backupDate = backupDate;
		this.backupType = backupType;
	}

	public String getSelectionQuery() {
		return selectionQuery;
	}

	public String getTableName() {
		return tableName;
	}

	public long getLastSelectedRowId() {
		return lastSelectedRowId;
	}

	public Date getBackupDate() {
		return backupDate;
	}

	public short getBackupType() {
		return backupType;
	}
}
