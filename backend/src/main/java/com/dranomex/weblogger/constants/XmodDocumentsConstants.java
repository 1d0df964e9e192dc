/*
 * Short codes for auxiliary document kinds, plus file names and a password for an additional
 * configuration archive.
 */
package com.dranomex.weblogger.constants;

public abstract class XmodDocumentsConstants {
	
	public static final short USER_MANUAL = 1;
	
	public static final short INSTALL_GUIDE = 2;
	
	public static final short BRIDGES_FILE = 3;
	
	public static final String ADDITIONAL_CONFIG_FILENAME = "config.zip";
	
	public static final String ADDITIONAL_CONFIG_FILE_PASSWORD = "<ADDITIONAL_CONFIG_FILE_PASSWORD>";
	
	public static final String BRIDGE_PORTS_FILENAME = "bridge.config";
}
