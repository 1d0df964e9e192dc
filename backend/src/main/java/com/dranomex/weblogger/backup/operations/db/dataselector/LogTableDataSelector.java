package com.dranomex.weblogger.backup.operations.db.dataselector;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.constants.BackupTypes;
import com.dranomex.weblogger.dao.BackupDataDAO;
import com.dranomex.weblogger.dao.LogDataDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects at most one batch of LOG_DATA rows per run, capped by ftpBackup.maxRecords (default
 * 500000). Each batch continues after the last row id stored for the backup type.
 */
public class LogTableDataSelector implements TableDataSelector {
	private static final Logger logger = LoggerFactory.getLogger(LogTableDataSelector.class);
	private final short backupType;
	private final long maxTotalRecordsToExport;

	public LogTableDataSelector(short backupType) {
		this.backupType = backupType;
		// The cap is read once here, so later config changes are not seen by this instance.
		maxTotalRecordsToExport = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("ftpBackup.maxRecords",500000L);
	}

	@Override
	public List<TableDataSelection> selectData() throws SQLException {
		logger.debug("Selezione dati da tabelle di logging");
		List<TableDataSelection> selectionList = new ArrayList<>();

		logger.debug("Calcolo dei rowId minimo e massimo della tabella di log dati");
		TableRowIds tableRowIds = getTableRowIds();
		long unbackuppedRecords = getNumRecordsToBackup(tableRowIds);
		logger.debug("Record mai esportati prima: {}", unbackuppedRecords);
		logger.debug("Numero totale massimo di record esportabili: {}", maxTotalRecordsToExport);
		// E.g. 1200000 unexported rows with the default cap give 500000.
		long recordsToBackup = (maxTotalRecordsToExport > unbackuppedRecords) ? unbackuppedRecords:maxTotalRecordsToExport;
		logger.debug("Numero totale di record che saranno esportati: {}", recordsToBackup);
		TableDataSelection query = createSelectionQuery(tableRowIds, recordsToBackup);
		if(query!=null){
			selectionList.add(query);
		}
		return selectionList;
	}

	private TableDataSelection createSelectionQuery(TableRowIds tableRowIds, long maxRecords) throws SQLException {
		// leggo dalla configurazione l'ultimo rowId esportato per la tabella dei dati di log;
		// in mancanza lo ricavo dalla tabella dei dati di backup
		Long lastRowIdBackupped = null;
		// Types 1, 2 and 3 read the ftp, dropbox and onedrive keys. Any other type leaves the id
		// null, and selection starts at the table's first row. If the read throws, the id is
		// the one before the first LOG_DATA row at or after that type's start time.
		try {
			if (backupType == BackupTypes.FTP) {
				lastRowIdBackupped = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
						.getLong("remoteBackup.ftp.lastRowIdBackupped");
			} else if (backupType == BackupTypes.DBX) {
				lastRowIdBackupped = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
						.getLong("remoteBackup.dropbox.lastRowIdBackupped");
			} else if (backupType == BackupTypes.ONEDRIVE_BUSINESS) {
				lastRowIdBackupped = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
						.getLong("remoteBackup.onedrive.lastRowIdBackupped");
			}
		}catch(Exception e){
			long dateMillis = 0;
			if(backupType==BackupTypes.FTP) {
				dateMillis = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("remoteBackup.ftp.starttime");
			} else if(backupType==BackupTypes.DBX){
				dateMillis  = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("remoteBackup.dropbox.starttime");
			} else if(backupType==BackupTypes.ONEDRIVE_BUSINESS){
				dateMillis  = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("remoteBackup.onedrive.starttime");
			}
			// the first row at or after the start time is still to back up: the last one backed up is the one before
			Long firstRowIdToBackup = BackupDataDAO.getFirstRecordIdToBackup(backupType,"LOG_DATA",dateMillis);
			lastRowIdBackupped = (firstRowIdToBackup==null) ? null : firstRowIdToBackup-1;
		}

		logger.debug("Seleziono un intervallo di dati della tabella di log dati fino al massimo consentito");
		if(lastRowIdBackupped==null){
			logger.debug("La tabella dati di log non è mai stata esportata");
		}
		// E.g. stored id 999, cap 500 and max row 5000 give rows 1000 to 1499.
		long startSelection = (lastRowIdBackupped==null) ? tableRowIds.getMinRowId():lastRowIdBackupped+1;
		long endSelection = (tableRowIds.getMaxRowId()-startSelection+1<=maxRecords) ? tableRowIds.getMaxRowId():startSelection+maxRecords-1;

		// end < start when nothing follows the stored id, e.g. max 1499 and start 1500. A cap of 0
		// gives end = start - 1; both cases return null.
		if(endSelection>=startSelection){
			logger.debug("Saranno esportati {} records",(endSelection-startSelection+1));
			String selectionQuery = LogDataDAO.getDataSelectionQuery(startSelection, endSelection);
			return new TableDataSelection(backupType,"LOG_DATA",selectionQuery,endSelection,new Date());
		}
		else{
			logger.debug("Nessun nuovo record da esportare");
			storeLastRowIdBackupped(backupType, endSelection);
		}
		return null;
	}

	/**
	 * Stores the last LOG_DATA row id backed up for the backup type, where the next selection
	 * starts after it. A selected range is stored only once its backup is uploaded
	 * (RemoteBackupJob), so a failed export or upload selects the same rows again.
	 */
	public static void storeLastRowIdBackupped(short backupType, long endSelection) {
		if(backupType==BackupTypes.FTP) {
			WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("remoteBackup.ftp.lastRowIdBackupped", endSelection);
		} else if(backupType==BackupTypes.DBX){
			WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("remoteBackup.dropbox.lastRowIdBackupped", endSelection);
		} else if(backupType==BackupTypes.ONEDRIVE_BUSINESS){
			WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("remoteBackup.onedrive.lastRowIdBackupped", endSelection);
		}
	}

	/**
	 * Repeats the stored-id lookup of createSelectionQuery. Both must read the same keys, or the
	 * cap and the selected range disagree.
	 */
	private long getNumRecordsToBackup(TableRowIds tableRowIds) throws SQLException {
		logger.debug("Calcolo del numero totale di record da esportare nella tabella di log");
		Long lastRowIdBackupped = null;
		try {
		if (backupType == BackupTypes.FTP) {
			lastRowIdBackupped = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
					.getLong("remoteBackup.ftp.lastRowIdBackupped");
		} else if (backupType == BackupTypes.DBX) {
			lastRowIdBackupped = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
					.getLong("remoteBackup.dropbox.lastRowIdBackupped");
		}else if (backupType == BackupTypes.ONEDRIVE_BUSINESS) {
			lastRowIdBackupped = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties")
					.getLong("remoteBackup.onedrive.lastRowIdBackupped");
		}

		}catch(Exception e){
			long dateMillis = 0;
			if(backupType==BackupTypes.FTP) {
				dateMillis = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("remoteBackup.ftp.starttime");
			} else if(backupType==BackupTypes.DBX){
				dateMillis  = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("remoteBackup.dropbox.starttime");
			} else if(backupType==BackupTypes.ONEDRIVE_BUSINESS){
				dateMillis  = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getLong("remoteBackup.onedrive.starttime");
			}
			// the first row at or after the start time is still to back up: the last one backed up is the one before
			Long firstRowIdToBackup = BackupDataDAO.getFirstRecordIdToBackup(backupType,"LOG_DATA",dateMillis);
			lastRowIdBackupped = (firstRowIdToBackup==null) ? null : firstRowIdToBackup-1;
		}
		if(lastRowIdBackupped==null){
			long numRecord = tableRowIds.getMaxRowId()-tableRowIds.getMinRowId()+1;
			logger.debug("La tabella non è mai stata esportata, aggiungo tutti i record ({}) al conteggio",numRecord);
			return numRecord;
		}
		// No +1, since the stored id itself is already exported. E.g. max 1500 and stored 999 give
		// 501.
		long numRecord = tableRowIds.getMaxRowId()-lastRowIdBackupped;
		logger.debug("La tabella è stata precedentemente esportata, aggiungo al conteggio solo i {} record ancora non esportati",numRecord);
		return numRecord;
	}

	private TableRowIds getTableRowIds() throws SQLException {
		Long firstId = LogDataDAO.getFirstRecordRowId();
		Long lastId = LogDataDAO.getLastRecordRowId();
		// A missing first or last id becomes 0.
		return new TableRowIds(((firstId!=null)?firstId:0),((lastId!=null)?lastId:0));
	}
}
