/*
 * Four message categories, declared as a plain enum with no fields of its own.
 */
package com.dranomex.weblogger.messagebeans;

public enum MessageType {
	TELEMETRY, ALARM, EVENT, CONFIG
}
