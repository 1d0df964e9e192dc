package com.dranomex.weblogger.dao.backup;

import java.sql.SQLException;

/**
 * Exported in a single pass. isEmpty lets the caller skip an empty table, and
 * getDataSelectionQuery covers the whole extraction.
 */
public interface FullyExportable {

	/**
	 * Check if the table to be exported contains rows.
	 * @return true if the table is empty, false otherwise.
	 * @throws SQLException In case of query execution failed.
	 */
	boolean isEmpty() throws SQLException;

	/**
	 * Get table name in DB
	 * @return String The name of the table
	 */
	String getTableName();

	/**
	 * Get the query to select data to be exported
	 * @return String The query performing the extraction.
	 */
	String getDataSelectionQuery();
}
