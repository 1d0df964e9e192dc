package com.dranomex.weblogger.dao.backup;

import java.sql.SQLException;

/**
 * Exported piecewise by row id, either one id at a time or a window of numberOfRows rows starting
 * at rowId. getLastRecordId returns a boxed Long.
 */
public interface IncrementallyExportable {

	/**
	 * Get table name in DB
	 * @return String The name of the table
	 */
	String getTableName();

	/**
	 * Get the last recordId of the table
	 * @return Long The last Id of the table
	 */
	Long getLastRecordId() throws SQLException;

	/**
	 * Get query to extract data delimited by continuous integer (same number)
	 * @param rowId
	 * @return String The query performing the extraction.
	 */
	String getDataSelectionQuery(long rowId);

	/**
	 * Get query to extract data starting to the row id passed for number of rows.
	 * @param rowId
	 * @param numberOfRows
	 * @return String The query performing the extraction.
	 */
	String getDataSelectionQuery(long rowId, long numberOfRows);
}
