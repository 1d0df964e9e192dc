package com.dranomex.weblogger.backup.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementa la logica comune di trasferimento dei file di backup
 * 
 */
public abstract class BackupTransferTask {

	private static final Logger logger = LoggerFactory
			.getLogger(BackupTransferTask.class);

	/**
	 * Trasferisce il singolo file
	 */
	protected abstract void transfer(File file) throws Exception;

	/**
	 * Trasferimento dei file sul supporto
	 * 
	 * @param files
	 *            i file da trasferire
	 */
	protected void transferFiles(Collection<File> files) throws Exception {

		// il trasferimento dei file avviene in ordine di dimensione
		// decrescente

		List<File> orderedFiles = orderByLengthDesc(files);

		Exception error = null;
		for (File file : orderedFiles) {
			try {
				logger.debug("Trasferimento del file {}", file.getName());
				// trasferisce il singolo file
				transfer(file);
			} catch (Exception e) {
				// logga e prosegue con gli altri file; il primo errore è propagato al chiamante
				logger.error(e.getMessage());
				if (error == null) {
					error = e;
				}
			}
		}
		if (error != null) {
			throw error;
		}
	}

	/**
	 * Rimuove i file indicati
	 */
	protected void deleteQuietly(Collection<File> files) {
		for (File file : files) {
			logger.debug("Rimozione file {}", file.getAbsolutePath());
			FileUtils.deleteQuietly(file);
		}
	}

	/**
	 * Restituisce la lista dei file all'interno della directory di backup
	 */
	protected Collection<File> getBackupDirFiles() {
		File backupDir = new File(getBackupDir());
		// A null directory filter means subdirectories are not searched: only files directly
		// inside the backup directory are returned.
		return FileUtils.listFiles(backupDir, TrueFileFilter.INSTANCE, null);
	}

	/**
	 * Ordina i file per lunghezza decrescente
	 * 
	 * @param files
	 *            i file da ordinare
	 * @return la lista (clone) dei file ordinata
	 */
	private List<File> orderByLengthDesc(Collection<File> files) {
		// clona la lista originale di file per preservare quella originale
		List<File> orderedFiles = new ArrayList<File>(files);
		Collections.sort(orderedFiles, new Comparator<File>() {
			public int compare(File f1, File f2) {
				// Largest first: a 10 MB file is sent before a 2 KB one. Collections.sort is
				// stable, so files of equal size keep the listing order.
				return new Long(f2.length()).compareTo(f1.length());
			}
		});
		return orderedFiles;
	}

	/**
	 * Restituisce il percorso assoluto alla directory di installazione del
	 * Weblogger
	 * 
	 * @return il percorso della directory di installazione
	 */
	protected String getHomeDir() {
		// Read from the JVM system property WEBLOGGER_HOME, not from an environment variable.
		return System.getProperty("WEBLOGGER_HOME");
	}

	/**
	 * Restituisce il percorso assoluto alla directory di backup del Weblogger
	 * 
	 * @return il percorso della directory di backup
	 */
	protected String getBackupDir() {
		// With home "/opt/wl" on Unix this gives "/opt/wl/backup".
		return getHomeDir() + File.separator
				+ "backup";
	}

	/**
	 * Indica se il file va trasferito in modalità binaria (estensione zip)
	 * 
	 * @param file
	 *            il file da inviare
	 * @return true se il file è binario
	 */
	protected boolean isBinary(File file) {
		// The match is case-sensitive: "data.zip" counts as binary, "data.ZIP" does not.
		return FilenameUtils.isExtension(file.getName(), "zip");
	}
}
