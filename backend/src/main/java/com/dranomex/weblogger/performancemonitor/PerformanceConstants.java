/*
 * String keys that PerformanceRegistry compares with equals to pick which monitor field to read or
 * write; the last six apply only to MqttPerformanceMonitor.
 */
package com.dranomex.weblogger.performancemonitor;

public class PerformanceConstants {

	public static final String UPDATE_TIME= "updateTime";
	public static final String SERVICE_ID = "serviceId";
	public static final String ACTIVE_FROM = "activeFrom";
	public static final String LAST_ACTIVITY = "lastActivity";
	public static final String BUFFER_PERCENTUAL= "bufferPercentual";
	public static final String BUFFER_SIZE= "bufferSize";
	public static final String DISK_SPACE_OCCUPIED_PERCENTUAL= "diskSpacePercentual";
	public static final String DISK_SPACE_OCCUPIED= "diskSpaceOccupied";
	public static final String GENERATING= "generating";
	public static final String SENDING= "sending";
}
