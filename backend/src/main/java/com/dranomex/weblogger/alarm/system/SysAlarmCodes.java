/*
 * Defines the numeric codes of system alarms, 1 to 16, and maps each one to an i18n message key.
 * getDescMessage turns a code into a localized description, filling in any parameters, and returns
 * an empty string for codes without a key.
 */
package com.dranomex.weblogger.alarm.system;

import com.dranomex.weblogger.util.I18nMessages;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public abstract class SysAlarmCodes
{
	
	public final static short NOTIFICATION_ERROR = 1;
	public final static short LICENSE_EXPIRATION_WARNING = 2;
	public final static short LICENSE_EXPIRATION_ERROR = 3;
	public final static short APPLICATION_ERROR = 4;
	public final static short BACKUP_BUILD_ERROR = 5;
	public final static short FTP_BACKUP_UPLOAD_ERROR = 6;
	public final static short DBX_BACKUP_UPLOAD_ERROR = 7;
	public final static short IRREGULAR_SHUTDOWN_DETECTED = 8;
	public final static short GSM_MODEM_INIT_ERROR = 9;
	public final static short GSM_MODEM_LOW_SIGNAL = 10;
	public final static short ONEDRIVE_BUSINESS_BACKUP_UPLOAD_ERROR = 11;
	public final static short SQL_TIMEOUT = 12;
	public final static short SQL_INSERT_ERROR = 13;
	public final static short SQL_CONNECTION_RECOVERED = 14;
	
	// evento di cancellazione log data
	public final static short DELETE_LOG_DATA_EVENT = 15;
	
	public final static short CANNOT_ACTIVATE_BRIDGE = 16;
	
	/**
	 * Holds one key per code; Guava's ImmutableMap builder throws on a duplicate key, so adding a
	 * code twice fails when the class is initialized. A new code needs an entry here, or its
	 * description is empty.
	 */
	private final static Map<Short, String> decodeMap = ImmutableMap.<Short, String> builder()
			.put(NOTIFICATION_ERROR, "sysAlarm.notificationError")
			.put(LICENSE_EXPIRATION_WARNING, "sysAlarm.licenseExpWarning")
			.put(LICENSE_EXPIRATION_ERROR, "sysAlarm.licenseExpError")
			.put(APPLICATION_ERROR, "sysAlarm.appError")
			.put(BACKUP_BUILD_ERROR, "sysAlarm.backupBuild")
			.put(FTP_BACKUP_UPLOAD_ERROR, "sysAlarm.ftpBackup")
			.put(DBX_BACKUP_UPLOAD_ERROR, "sysAlarm.dbxBackup")
			.put(ONEDRIVE_BUSINESS_BACKUP_UPLOAD_ERROR, "sysAlarm.oneDriveBusinessBackup")
			.put(IRREGULAR_SHUTDOWN_DETECTED, "sysAlarm.irregularShutdown")
			.put(GSM_MODEM_INIT_ERROR, "sysAlarm.modemInitError")
			.put(SQL_TIMEOUT, "sysAlarm.sqlTimeout")
			.put(SQL_CONNECTION_RECOVERED, "sysAlarm.sqlConnectionRecovered")
			.put(SQL_INSERT_ERROR, "sysAlarm.sqlInsertError")
			.put(GSM_MODEM_LOW_SIGNAL, "sysAlarm.gsmModemLowSignal")
			.put(DELETE_LOG_DATA_EVENT, "sysAlarm.deleteLogDataEvent")
			.put(CANNOT_ACTIVATE_BRIDGE, "sysAlarm.cannotActivateBridge")
			.build();
			
	/**
	 * The short argument is boxed to Short, which matches the map's key type. For example,
	 * NOTIFICATION_ERROR (1) looks up sysAlarm.notificationError and formats it with params.
	 */
	public static String getDescMessage(short alarmCode, Object... params)
	{
		if(decodeMap.containsKey(alarmCode))
			return I18nMessages.getMessage(decodeMap.get(alarmCode), params);
		
		// An unmapped code, such as 99, yields an empty string rather than null or an exception.
		return "";
	}

}
