/*
 * Short codes for backup destinations; the private constructor prevents instantiation.
 */
package com.dranomex.weblogger.constants;

public class BackupTypes {
	
	public static final short FTP = 1;
	public static final short DBX = 2;
	public static final short ONEDRIVE_BUSINESS = 3;
	
	private BackupTypes() {
		// Utility class
	}
}
