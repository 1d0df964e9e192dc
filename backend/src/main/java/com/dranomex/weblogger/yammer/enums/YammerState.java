package com.dranomex.weblogger.yammer.enums;

/**
 * 
 * L'enum definisce un insieme di stati possibili in cui si trova il servizio Yammer. Tali stati sono utilizzati ai fini 
 * di mantenere informato l'utente circa lo stato del servizio.
 * 
 *
 */
public enum YammerState {
	
	// Il servizio funziona correttamente, nessun problema rilevato
	OK,
	
	// Il servizio funziona non correttamente a causa di un access token non valido
	INVALID_ACCESS_TOKEN
	
}
