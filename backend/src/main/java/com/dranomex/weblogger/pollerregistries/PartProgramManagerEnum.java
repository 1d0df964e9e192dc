package com.dranomex.weblogger.pollerregistries;

/**
 * Kinds of part program manager, as labelled on each constant.
 */
public enum PartProgramManagerEnum {
	NETFOLDER,	//Cartella di rete
	LOCALFOLDER,	//Programma locale
	MICROSERVER,	//Microserver
	FOCAS,	//FOcasmanager
	REMOTOOLS, //Remotools Manager 
	OPCUA,	//OPC-UA Manager
	FTP,	//FTP Manager
	SFTP	//SFTP Manager
}
