package com.dranomex.weblogger.sitemanager.tasks;

import com.dranomex.weblogger.systemconfiguration.SystemConfigurationImportExport;
import com.dranomex.weblogger.util.SystemUtils;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task per la creazione di un backup.
 * Il file contenente il backup viene restituito in caso di successo, un valore
 * nullo in caso di errore.
 */
public class BackupTask implements Callable<File> {

	private final static Logger logger = LoggerFactory.getLogger(BackupTask.class);

	
	/**
	 * Returns the exported zip, or null on any failure. Only the exception message is logged, so
	 * callers must treat null as failure.
	 */
	@Override
	public File call() throws Exception {
		File zipfile;
		try {
			logger.info("SiteManager requests for a backup");
			SystemConfigurationImportExport systemConfigurationImportExport = new SystemConfigurationImportExport();
			final String nomeFile="backup_";
			logger.info("Creating configuration backup for gateway " +  SystemUtils.getSystemName());
			// The archive name is "backup_" plus the system name; for example, system name gw01
			// gives "backup_gw01.zip".
			zipfile = systemConfigurationImportExport.exportWebloggerConfigurationFile(SystemUtils.getSystemName(), nomeFile + SystemUtils.getSystemName() + ".zip");
			logger.info("Backup created. Sending it to SiteManager");
			
			return zipfile;

		} catch (Exception e) {
			logger.error("Error creating backup: " + e.getMessage());
			return null;
		}
	}
	

}
