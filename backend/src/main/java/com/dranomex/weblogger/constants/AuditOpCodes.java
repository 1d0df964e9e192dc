/*
 * Short numeric codes for audited backup operations, one pair per destination: the backup itself
 * and its upload.
 */
package com.dranomex.weblogger.constants;

public abstract class AuditOpCodes {
	
	public static final short BACKUP_FTP = 1;
	
	public static final short BACKUP_FTP_UPLOAD = 2;

	public static final short BACKUP_DBX = 3;
	
	public static final short BACKUP_DBX_UPLOAD = 4;

	public static final short BACKUP_ONEDRIVE_BUSINESS = 5;
	
	public static final short BACKUP_ONEDRIVE_BUSINESS_UPLOAD = 6;
}
