package com.dranomex.weblogger.constants;

/**
 * La classe contiene tutti i parametri utilizzati per la lettura dei parametri JAVA 
 * passati nel comando di avvio con la sintassi <code>-Dnome_parametro=valore_parametro</code>.
 *
 */
public abstract class ParametersConstants {

	/**
	 * Indica la cartella principale in cui si trovano tutte le cartelle contenenti i files
	 * di configurazione
	 */
	public static final String HOME_DIR = "WEBLOGGER_HOME";
	
	/**
	 * Indica la cartella di installazione di jetty
	 */
	public static final String JETTY_HOME_DIR = "JETTY_HOME";
}
