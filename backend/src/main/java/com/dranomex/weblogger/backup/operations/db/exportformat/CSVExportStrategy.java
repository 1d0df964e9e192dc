/*
 * Writes one table's selected rows to a CSV file using the database's CSVWRITE procedure. It then
 * returns a BackupData record built from the selection's own metadata. The file is UTF-8, uses '|'
 * between fields, and has an empty field delimiter.
 */
package com.dranomex.weblogger.backup.operations.db.exportformat;

import com.dranomex.weblogger.backup.operations.db.dataselector.TableDataSelection;
import com.dranomex.weblogger.dao.BaseDAO;
import com.dranomex.weblogger.model.entity.BackupData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione per l'esportazione della tabella in formato csv
 * 
 * 
 */
public class CSVExportStrategy implements TableExportStrategy {

	private static final Logger logger = LoggerFactory
			.getLogger(CSVExportStrategy.class);

	/**
	 * The output path is the plain concatenation of exportDirPath, the table name and ".csv", so
	 * exportDirPath must already end with a separator: "/data/backup/" with table LOGS gives
	 * "/data/backup/LOGS.csv".
	 */
	public BackupData export(TableDataSelection dataSelection,
			String exportDirPath) throws Exception {

		logger.debug("Esportazione tabella {} in formato CSV",
				dataSelection.getTableName());
		logger.debug("Query di selezione dati: {}",
				dataSelection.getSelectionQuery());

		// The selection query is inserted between single quotes inside the SQL call, so its text
		// must not contain an undoubled single quote.
		BaseDAO
				.exec("CALL CSVWRITE('"
						+ exportDirPath
						+ dataSelection.getTableName()
						+ ".csv', '"
						+ dataSelection.getSelectionQuery()
						+ "', 'charset=UTF-8 fieldSeparator=| fieldDelimiter=')");

		// Every field of the result is copied from the selection, not read back from the written
		// file, including the id of the last selected row.
		BackupData bData = new BackupData();
		bData.setBackupType(dataSelection.getBackupType());
		bData.setTableName(dataSelection.getTableName());
		bData.setRecordId(dataSelection.getLastSelectedRowId());
		bData.setBackupDate(dataSelection.getBackupDate());

		return bData;
	}
}
