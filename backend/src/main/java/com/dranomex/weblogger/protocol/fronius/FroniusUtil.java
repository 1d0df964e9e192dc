package com.dranomex.weblogger.protocol.fronius;

import com.dranomex.weblogger.protocol.fronius.constant.CommandType;

/** 
 * Utility varie per il protocollo Fronius
 * 
 */
public class FroniusUtil {
	
	// comandi con risposte firmate
	private static final int [] signedCommandResponses = {
		CommandType.AMBIENT_TEMPERATURE
	};
	
	
	/**
	 * Only AMBIENT_TEMPERATURE is listed, so every other command returns false.
	 */
	public static boolean hasSignedResponse(int commandType) {
		for (int i = 0; i < signedCommandResponses.length; i++) {
			if (signedCommandResponses[i] == commandType)
				return true;
		}
		return false;
	}
}
