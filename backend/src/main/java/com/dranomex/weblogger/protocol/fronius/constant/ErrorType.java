/*
 * Error codes 0x01 to 0x0A carried in Fronius error replies; ErrorTypeDecoder gives each one
 * Italian text and treats 0x02, 0x05, 0x06 and 0x0A as the device being offline.
 */
package com.dranomex.weblogger.protocol.fronius.constant;

/** 
 * Tipi di errori
 * 
 */
public abstract class ErrorType {

	public static final int COMANDO_SCONOSCIUTO = 0x01;
	public static final int TIMEOUT = 0x02;
	public static final int STRUTTURA_DATI_ERRATA = 0x03;
	public static final int CODA_COMANDI_PIENA = 0x04;
	public static final int DISPOSITIVO_OD_OPZIONE_NON_DISPONIBILE = 0x05;
	public static final int NESSUNA_RISPOSTA = 0x06;
	public static final int ERRORE_SENSORE = 0x07;
	public static final int SENSORE_NON_ATTIVO = 0x08;
	public static final int COMANDO_ERRATO = 0x09;
	public static final int NUMERO_DISPOSITIVO_DUPLICATO = 0x0A;
	
}
