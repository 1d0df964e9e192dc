/*
 * Fixed names and extensions for backup archives and their companion files. Extensions are stored
 * without a leading dot, so whoever builds a file name must add it.
 */
package com.dranomex.weblogger.constants;

public abstract class BackupConstants {
	
	/**
	 * Nome del file .zip contenente la configurazione di sistema (inclusi i parametri di 
	 * configurazione dell'applicativo).
	 */
	public static final String CONFIG_BACKUP_FILE_NAME = "config.zip";
	
	public static final String BACKUP_FILE_PREFIX = "backup_";
	
	public static final String BACKUP_FILE_EXTENSION = "zip";
	
	public static final String SIGNATURE_FILE_EXTENSION = "sig";
	
	public static final String CHECKSUM_FILE_EXTENSION = "md5";
	
	public static final String CATALOG_FILE_NAME = "catalog.xml";
	
	public static final String DATA_DESCRIPTION_FILE_NAME = "dataDescription.xlsx";
}
