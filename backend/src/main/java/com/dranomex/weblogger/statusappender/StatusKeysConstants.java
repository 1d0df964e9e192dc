/*
 * Declares the status key texts as public constants so that every user refers to the same string.
 */
package com.dranomex.weblogger.statusappender;

public class StatusKeysConstants {
	
	public static final String IOTHUB_STATUS = "IOTHUB_STATUS_";
	
	public static final String MQTT_STATUS = "MQTT_STATUS_";
	
	public static final String CUMULOCITY_MQTT_STATUS = "CUMULOCITY_MQTT_STATUS_";
	
	public static final String SQL_STATUS = "SQL_STATUS_";
	
	/**
	 * This value and OPCUA_STATUS have no trailing underscore, unlike the rest, so text appended
	 * to them joins without a separator.
	 */
	public static final String AWS_STATUS = "AWS_STATUS";
	
	public static final String OPCUA_STATUS = "OPCUA_STATUS";
	
	public static final String THINGWORX_STATUS = "THINGWORK_STATUS_";
	
	public static final String IOTCENTRAL_STATUS = "IOTCENTRAL_STATUS_";
	
	public static final String VODAFONE_STATUS = "VODAFONE_STATUS_";
	
	public static final String TEAMVIEWER_STATUS = "TEAMVIEWER_STATUS_";
	
	public static final String MONGODB_STATUS = "MONGODB_STATUS_";
	
	public static final String HONO_STATUS = "HONO_STATUS_";
	
	public static final String SPLUNK_STATUS = "SPLUNK_STATUS_";

}
