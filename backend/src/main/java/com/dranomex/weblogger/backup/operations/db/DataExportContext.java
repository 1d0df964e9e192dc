/*
 * Runs a database export: the selector supplies one selection per table, and the export strategy
 * writes each selection into the given directory. One BackupData is collected per selection, in
 * the selector's order.
 */
package com.dranomex.weblogger.backup.operations.db;

import com.dranomex.weblogger.backup.operations.db.dataselector.TableDataSelection;
import com.dranomex.weblogger.backup.operations.db.dataselector.TableDataSelector;
import com.dranomex.weblogger.backup.operations.db.exportformat.TableExportStrategy;
import com.dranomex.weblogger.model.entity.BackupData;

import java.util.ArrayList;
import java.util.List;

public class DataExportContext {
	private TableExportStrategy tableExportStrategy;
	private TableDataSelector tableDataSelector;

	public void setTableExportStrategy(TableExportStrategy tableExportStrategy){
		this.tableExportStrategy = tableExportStrategy;
	}

	public void setTableDataSelector(TableDataSelector tableDataSelector){
		this.tableDataSelector = tableDataSelector;
	}

	/**
	 * Both setters must be called before this method, since the fields start null. An empty
	 * selection list gives an empty result, and any failure from the selector or the strategy
	 * aborts the rest of the export.
	 */
	public List<BackupData> export(String exportDirPath) throws Exception{
		List<TableDataSelection> selectionQueries = tableDataSelector.selectData();
		List<BackupData> syncData = new ArrayList<BackupData>();
		for(TableDataSelection tableDataSelection:selectionQueries){
			syncData.add(tableExportStrategy.export(tableDataSelection, exportDirPath));
		}
		return syncData;
	}
}
