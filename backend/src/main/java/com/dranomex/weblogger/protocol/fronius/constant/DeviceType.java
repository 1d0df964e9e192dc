/*
 * Numeric device type codes carried in Fronius frames; code 4 has no constant here.
 */
package com.dranomex.weblogger.protocol.fronius.constant;

/**
 * Tipi di dispositivi
 * 
 *
 */
public abstract class DeviceType {

	public static final int INTERFACE_CARD = 0;
	public static final int INVERTER = 1;
	public static final int SENSOR_CARD = 2;	
	public static final int FRONIUS_IG_DATALOGGER = 3;
	
	public static final int FRONIUS_STRING_CONTROL = 5;
}
