package com.dranomex.weblogger.pollerregistries;

/**
 * Fixed set of seven constants with no fields or behavior.
 */
public enum PartProgramManagerEnum {
	NETFOLDER,
	LOCALFOLDER,
	MICROSERVER,
	FOCAS,
	REMOTOOLS,
	OPCUA,
	FTP
}
