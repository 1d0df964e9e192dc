package com.dranomex.weblogger.protocol.fronius.constant;

/** 
 * Costanti comuni del protocollo Fronius
 * 
 */
public abstract class CommonConstants {

	/** 
	 * Lunghezza di start del messaggio
	 */
	public static final int MSG_START_FIELD_LENGTH = 3;
	
	/**
	 * Identificativo di start del messaggio
	 */
	public static final int MSG_START_VALUE = 0x80;	
	
}
