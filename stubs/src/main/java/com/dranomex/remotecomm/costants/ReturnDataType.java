/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * data type of a variable in the telemetry (same names as the xmod return data types).
 */

package com.dranomex.remotecomm.costants;

public enum ReturnDataType {
	NUMERIC,
	STRING,
	BOOLEAN
}
