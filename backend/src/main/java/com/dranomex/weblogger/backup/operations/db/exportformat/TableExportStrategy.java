package com.dranomex.weblogger.backup.operations.db.exportformat;

import com.dranomex.weblogger.backup.operations.db.dataselector.TableDataSelection;
import com.dranomex.weblogger.model.entity.BackupData;

/**
 * Interfaccia con l'astrazione della tecnica per l'esportazione dei dati di
 * una tabella
 * 
 * 
 */
public interface TableExportStrategy {

	/**
	 * Esegue l'esportazione dei dati di una tabella
	 * 
	 * @param dataSelection
	 *            la selezione dei dati della tabella
	 * @param exportDirPath
	 *            il percorso della directory di output
	 * @return i dati del backup eseguito
	 * @throws Exception
	 *             in caso di errore durante l'esportazione
	 */
	public BackupData export(TableDataSelection dataSelection,
			String exportDirPath) throws Exception;
}
