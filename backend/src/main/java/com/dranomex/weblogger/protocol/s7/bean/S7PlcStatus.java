/*
 * Integer codes for the PLC run state.
 */
package com.dranomex.weblogger.protocol.s7.bean;

public class S7PlcStatus {

	public static final int RUN = 0;
	public static final int STOP = 1;
	public static final int UNKNOWN = 2;
	
}
