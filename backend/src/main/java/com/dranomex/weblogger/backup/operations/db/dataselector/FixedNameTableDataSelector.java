/*
 * Finds table DAOs by scanning the classpath under the WebLogger package for implementations of
 * IncrementallyExportable and FullyExportable, and creates each one through its no-argument
 * constructor. Each DAO is turned into a TableDataSelection tagged with this selector's backup
 * type. Incremental tables select only the rows after the last record id recorded in
 * BackupDataDAO, up to the current last id. Full tables are selected whole whenever they hold
 * rows. Tables with nothing to export are left out, so the list may be empty, and incremental
 * selections come before full ones.
 */
package com.dranomex.weblogger.backup.operations.db.dataselector;

import com.dranomex.weblogger.WebLogger;
import com.dranomex.weblogger.dao.BackupDataDAO;
import com.dranomex.weblogger.dao.backup.FullyExportable;
import com.dranomex.weblogger.dao.backup.IncrementallyExportable;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FixedNameTableDataSelector implements TableDataSelector {
	private static final Logger logger = LoggerFactory.getLogger(FixedNameTableDataSelector.class);
	private final short backupType;

	public FixedNameTableDataSelector(short backupType){
		this.backupType = backupType;
	}

	@Override
	public List<TableDataSelection> selectData() throws Exception {
		List<TableDataSelection> selectionList = new ArrayList<>();

		logger.debug("Selezione dati da tabelle sempre presenti");
		Set<URL> urlsToScan = ClasspathHelper.forClassLoader();
		if (urlsToScan.isEmpty()) {
			// From Java 9 the application class loader is no URLClassLoader: use java.class.path
			urlsToScan = ClasspathHelper.forManifest(ClasspathHelper.forJavaClassPath());
		}
		// Only inputs under the WebLogger package name are scanned, which keeps library classes
		// out of the subtype lookup. SubTypesScanner is the only scanner that getSubTypesOf needs.
		Reflections reflections = new Reflections(new ConfigurationBuilder()
			.filterInputsBy(new FilterBuilder().include(FilterBuilder.prefix(WebLogger.class.getPackage().getName())))
			.setUrls(urlsToScan)
			.setScanners(new SubTypesScanner()));
		// TABELLE CON ESPORTAZIONE INCREMENTALE
		logger.debug("Selezione dati da tabelle con esportazione incrementale");
		Set<Class<? extends IncrementallyExportable>> incExportClasses = reflections.getSubTypesOf(IncrementallyExportable.class);
		for(Class<? extends IncrementallyExportable> exportClass:incExportClasses){
			logger.debug("Trovato DAO tabella da esportare incrementalmente: {}",exportClass.getName());
			// newInstance needs an accessible no-argument constructor. If instantiation fails, the
			// exception propagates and aborts the whole selection.
			IncrementallyExportable obj = exportClass.newInstance();
			TableDataSelection selectionData = createSelectionData(obj);
			if(selectionData!=null)
				selectionList.add(selectionData);
		}

		// TABELLE CON ESPORTAZIONE TOTALE
		logger.debug("Selezione dati da tabelle con esportazione totale");
		Set<Class<? extends FullyExportable>> exportClasses = reflections.getSubTypesOf(FullyExportable.class);
		for(Class<? extends FullyExportable> exportClass:exportClasses){
			logger.debug("Trovato DAO tabella da esportare totalmente: {}",exportClass.getName());
			FullyExportable obj = exportClass.newInstance();
			TableDataSelection selectionData = createSelectionData(obj);
			if(selectionData!=null)
				selectionList.add(selectionData);
		}
		return selectionList;
	}

	/**
	 * Full export: the DAO's query covers the whole table. It is used only when the table is
	 * non-empty, and -1 is passed as the last selected row id because no range bound applies.
	 */
	private TableDataSelection createSelectionData(FullyExportable dao) throws SQLException {
		String tableName = dao.getTableName();
		logger.debug("Selezione dati tabella {}",tableName);
		if(!dao.isEmpty()){
			return new TableDataSelection(backupType,tableName,dao.getDataSelectionQuery(),-1,new Date());
		}
		else{
			logger.debug("La tabella {} NON contiene record, non devo esportare",tableName);
		}
		return null;
	}

	/**
	 * Incremental export. For example, with a current last id of 120 and a last backed-up id of
	 * 100, the query covers 101 to 120 and 120 is carried as the last selected row id. If nothing
	 * was ever backed up, the query runs up to 120. If the last backed-up id is 120 or more, null
	 * is returned.
	 */
	private TableDataSelection createSelectionData(IncrementallyExportable dao) throws SQLException {
		String tableName = dao.getTableName();
		logger.debug("Selezione dati tabella {}",tableName);
		Long lastId = dao.getLastRecordId();
		if(lastId!=null){
			logger.debug("La tabella {} contiene record, controllo se devo esportare",tableName);
			// The lookup is keyed by both backup type and table name, so each backup type tracks
			// its own progress on the same table.
			Long lastBackuppedId = BackupDataDAO.getLastBackuppedRecordId(backupType, tableName);
			String selectionQuery = null;
			if(lastBackuppedId==null){
				logger.debug("La tabella {} non è mai stata esportata, esporto fino all'ultimo record",tableName);
				selectionQuery = dao.getDataSelectionQuery(lastId);
			}
			// Altrimenti se lastId > lastBackuppedId => 
			// estraggo i dati tra (lastBackuppedRecordId + 1) e lastId
			else if(lastId>lastBackuppedId){
				logger.debug("La tabella {} è stata precedentemente esportata, esporto un intervallo di dati",tableName);
				selectionQuery = dao.getDataSelectionQuery(lastBackuppedId+1,lastId);
			}
			else{
				logger.debug("La tabella {} non contiene nuovi dati da esportare",tableName);
			}
			if(selectionQuery!=null){
				// Carries lastId, the upper bound just selected, regardless of which of the two
				// queries was built.
				return new TableDataSelection(backupType,tableName,selectionQuery,lastId,new Date());
			}
		}
		else{
			logger.debug("La tabella {} NON contiene record, non devo esportare",tableName);
		}
		return null;
	}
}
