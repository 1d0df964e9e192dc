/*
 * Restores a configuration backup from a file given at construction: the file is validated, then
 * restored, then deleted only if the restore reports success, and the outcome is returned as a
 * Boolean.
 */
package com.dranomex.weblogger.sitemanager.tasks;

import com.dranomex.weblogger.systemconfiguration.SystemConfigurationImportExport;

import java.io.File;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestoreBackupTask implements Callable<Boolean> {

	private final static Logger logger = LoggerFactory.getLogger(RestoreBackupTask.class);
	private File backupFile;

	
	public RestoreBackupTask( File toRestore ){
		this.backupFile = toRestore;
	}
	
	/**
	 * Returns false when no file was given or any step throws. Otherwise it returns the
	 * result of restoreBackup.
	 */
	@Override
	public Boolean call() throws Exception {
		
		try{
		
		logger.info("Request for restoring a backup");
		SystemConfigurationImportExport systemConfigurationImportExport = new SystemConfigurationImportExport();
		
		if( backupFile != null ){			
			logger.info("Restoring backup received");
			// Validation runs before the restore; if it throws, the catch below logs the message
			// and the task returns false without restoring.
			systemConfigurationImportExport.validateBackup( backupFile );
			boolean importWebloggerConfiguration = systemConfigurationImportExport.restoreBackup(backupFile);
			// The backup file stays on disk when the restore reports false.
			if( importWebloggerConfiguration ){
				//Rimuovo file
				backupFile.delete();
			}
				
			logger.info(importWebloggerConfiguration ? "Backup restored" : "Backup not restored");
			
			return importWebloggerConfiguration;
			
		}		
		
		}catch( Exception e){
			logger.error("Error restoring backup: " + e.getMessage());
		}
		
		return false;
		
	}
	

}
