/*
 * Short event codes distinguishing startup from shutdown.
 */
package com.dranomex.weblogger.constants;

public abstract class SpykeEventOpCodes {
	
	public static final short MAXBOX_STARTUP = 1;
	
	public static final short MAXBOX_SHUTDOWN = 2;
	
}
