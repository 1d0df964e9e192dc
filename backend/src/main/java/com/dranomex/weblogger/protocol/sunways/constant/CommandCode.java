/*
 * Integer codes for Sunways commands. ResponseParserFactory uses them as keys, and the request
 * classes use them to build requests.
 */
package com.dranomex.weblogger.protocol.sunways.constant;

public class CommandCode 
{
	public static final int DATA_READ_ERRORS = 1;
	public static final int READ_ONLINE_VALUE = 2;
	public static final int DAILY_VALUES = 3;
	public static final int FIRMWARE_PROTOCOL_VERSION = 9;
	public static final int READ_ONLINE_PT_VALUE = 20;
	public static final int DATA_READ_PT_ERRORS = 21;
}
