package com.dranomex.weblogger.protocol.file.protocolcontroller.enums;

/**
 * Plain string constants naming custom machines; new names go between the NOTE BEGIN and NOTE END
 * markers.
 */
public class CustomMachineNameType {
	// NOTE BEGIN - Se si aggiunge una macchina custom, aggiungere il nome qui

	public static final String AURIGA1308XL = "auriga1308xl";
	public static final String WEINIG = "weinig";
	public static final String LECTRATAGLIOPLY = "lectrataglioply";
	
	// This machine is for read the file line by line
	public static final String READLINEBYLINE = "readlinebyline";
	
	// This machine is a template
	public static final String TEMPLATE = "template";
	// NOTE END
	
}
