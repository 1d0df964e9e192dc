/*
 * Serial device nodes for external dongles, plus a deprecated loopback port whose value is zero.
 */
package com.dranomex.weblogger.constants;

public class PortConstants {
	
	/**
	 * Porta COM per dongle esterni.
	 */
	public static final String IOTSCADA_ARDUINO_PORTNAME = "/dev/ttymxc3";
	
	/**
	 * Porta COM per dongle esterni.
	 */
	public static final String IOTSCADA_485_PORTNAME = "/dev/ttymxc2";
	
	@Deprecated
	public static final int LOOPBACK_PORT = 0;
	
}
