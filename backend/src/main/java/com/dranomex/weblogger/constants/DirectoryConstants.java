/*
 * Directory names for the application's file layout, mostly single relative names, plus two
 * classpath resource paths.
 */
package com.dranomex.weblogger.constants;

public abstract class DirectoryConstants {
	
	public static final String XMOD_DIR = "xmod";
	
	public static final String XMOD_DOCUMENTS_DIR = "xmod_documents";		// Files ausiliari per XMOD (e.g. manuale utente)
	
	public static final String XMOD_UPDATE_DIR = "xmod_update";		// Files per l'aggiornamento di XMOD (impostazioni + applicativo)
	
	public static final String CONF_DIR = "conf";			// Configuration
	
	public static final String DATA_DIR = "data";			// XVAR, XNTF, XLOG, XVVAR...
	
	public static final String CERT_DIR = "cert";
	
	public static final String LOGS = "logs";				// Logging dell'applicazione
	
	public static final String SIMULATOR_SOURCES = "Simulator Sources";	// Log dei dati generati da weblogger in modalità simulatore
	
	public static final String BACKUP_DIR = "backup";
	
	public static final String UPDATE_DIR = "update";		// Per l'auto aggiornamento
	
	/**
	 * Contains a slash, so it names a nested path rather than a single directory.
	 */
	public static final String USER_DATA_IMAGES = "userData/images";
	
	/**
	 * The leading slash makes this an absolute classpath resource path, not a directory name like
	 * the entries above.
	 */
	public static final String SCHEMAS_DIR = "/META-INF/schemas"; // path delle risorse dei files XSD
	
	public static final String PROTOCOL_CONFIG_DIR = "/META-INF/config";
}
