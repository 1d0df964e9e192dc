/*
 * Turns Fronius error codes from ErrorType into Italian description text and tells which codes
 * mean the device cannot be reached. The static initializer fills the lookup table once, before
 * either method can run, and after that the table is only read.
 */
package com.dranomex.weblogger.protocol.fronius;

import java.util.HashMap;
import java.util.Map;

import com.dranomex.weblogger.protocol.fronius.constant.ErrorType;

/**
 * Decodifica i tipi di errore in entrata
 * 
 */
public abstract class ErrorTypeDecoder {

	/**
	 * Keyed by the ErrorType constants, with one entry for each of the ten codes.
	 */
	private static Map<Integer, String> errorDecodeMap;

	static {
		errorDecodeMap = new HashMap<Integer, String>();

		errorDecodeMap.put(ErrorType.COMANDO_SCONOSCIUTO, "Comando sconosciuto");
		errorDecodeMap.put(ErrorType.CODA_COMANDI_PIENA, "Coda comandi piena");
		errorDecodeMap.put(ErrorType.ERRORE_SENSORE, "Errore sensore");
		errorDecodeMap.put(ErrorType.SENSORE_NON_ATTIVO, "Sensore non attivo");
		errorDecodeMap.put(ErrorType.COMANDO_ERRATO, "Comando errato");
		errorDecodeMap.put(ErrorType.STRUTTURA_DATI_ERRATA, "Struttura dati errata");
		errorDecodeMap.put(ErrorType.TIMEOUT, "Timeout");
		errorDecodeMap.put(ErrorType.DISPOSITIVO_OD_OPZIONE_NON_DISPONIBILE, "Dispositivo od opzione non disponibile");
		errorDecodeMap.put(ErrorType.NESSUNA_RISPOSTA, "Nessuna risposta");
		errorDecodeMap.put(ErrorType.NUMERO_DISPOSITIVO_DUPLICATO, "Numero dispositivo duplicato");
	}

	public static String decodeErrorCode(int errorCode) {
		// Returns null for any code without an entry, such as 0 or 0x0B.
		return errorDecodeMap.get(errorCode);
	}

	/**
	 * Only timeout (0x02), device or option not available (0x05), no answer (0x06) and duplicate
	 * device number (0x0A) count as offline; every other code, including unknown ones, gives
	 * false.
	 */
	public static boolean isOffline(int errorCode) {
		switch (errorCode) {
			case ErrorType.TIMEOUT:
			case ErrorType.DISPOSITIVO_OD_OPZIONE_NON_DISPONIBILE:
			case ErrorType.NESSUNA_RISPOSTA:
			case ErrorType.NUMERO_DISPOSITIVO_DUPLICATO:
				return true;
			default:
				return false;
		}
	}

}
