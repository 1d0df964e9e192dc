/*
 * Fixed file names for the application's configuration, data, key and trust stores, license,
 * export and runtime check files. The values carry no directory part.
 */
package com.dranomex.weblogger.constants;

public abstract class FileConstants {
	
	/**
	 * Nome del file di informazione.
	 */
	public static final String INFO = "info.properties";
	
	/**
	 * Nome del file di configurazione della WEBCLIENT_USER
	 */
	public static final String WL_USER = "wl-webclient-user.properties";
	
	/**
	 * Nome del file di configurazione
	 */
	public static final String WL_CONFIG = "weblogger.properties";
	
	/**
	 * Nome del file di configurazione quartz di weblogger
	 */
	public static final String CRON = "cron.properties";
	
	/**
	 * Nome del keystore generato in fase di configurazione
	 */
	public static final String WL_KEYSTORE = "webloggerKeystore.p12";
	
	/**
	 * Nome del file di configurazione interna
	 */
	public static final String WL_INTERNAL_CONFIG = "weblogger-core.properties";
	
	/**
	 * The data files share the weblogger base name and differ only in extension, so the extension
	 * alone tells the file kinds apart.
	 */
	public static final String XVAR_FILE = "weblogger.xvar";
	
	public static final String XVVAR_FILE = "weblogger.xvvar";             
	
	public static final String AUTHORIZATION_FILE = "weblogger.auth";
	
	public static final String XLOG_FILE = "weblogger.xlog";
	
	public static final String XNTF_FILE = "weblogger.xntf";
		
	public static final String XCFG_FILE = "weblogger.xcfg";
		
	/**
	 * These stores use the .jceks extension, unlike the .p12 keystore above.
	 */
	public static final String KEYSTORE = "maxbox_keystore.jceks";
	
	public static final String TRUSTSTORE = "maxbox_truststore.jceks";
	
	public static final String AWSSTORE = "maxbox_awsstore.jceks";
	
	public static final String MQTTSTORE = "maxbox_mqttstore.jceks";
	
	public static final String OPC_UASTORE = "maxbox_opcuastore.jceks";
	
	/**
	 * Unlike the store files above, these two names have no extension.
	 */
	public static final String STORE_MQTT_TRUSTSTORE = "deviceTruststore";
	
	public static final String STORE_MQTT_KEYSTORE = "deviceKeystore";
	
	public static final String LICENSE = "license.lic";
	
	public static final String MODBUS_GW_MAPPING = "modbusGwMapping.xml";
	
	/**
	 * An extension without its dot, not a full file name.
	 */
	public static final String XMOD_FILETYPE = "xmod";
	
	public static final String SHUTDOWN_CHECK = "shutdownCheck.dat";
	
	public static final String IO_CHECK = "ioCheck.dat";
	
	public static final String GPS_PROPERTIES = "gps.properties";
	
	/**
	 * A zip name distinct from the config.zip used in the backup and XMOD constants.
	 */
	public static final String EXPORT_FILE = "config_export.zip";
}
