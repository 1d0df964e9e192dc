/*
 * Holds a shared connection timeout constant of 20000 milliseconds, that is 20 seconds.
 */
package com.dranomex.weblogger.yammer.constants;

public interface YammerConstants {
	
	int CONNECTION_TIMEOUT_MILLIS = 20000;

}
