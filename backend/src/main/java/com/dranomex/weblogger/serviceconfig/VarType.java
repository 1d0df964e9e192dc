package com.dranomex.weblogger.serviceconfig;

/**
 * Distinguishes the three kinds of data handled: variables, alarms and events.
 */
public enum VarType {
	VARIABLES,
	ALARMS,
	EVENTS
}
