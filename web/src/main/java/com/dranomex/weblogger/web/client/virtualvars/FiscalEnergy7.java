package com.dranomex.weblogger.web.client.virtualvars;

/**
 * Costanti per le informazioni del virtual variable dell'energia fiscale 7.
 */
public final class FiscalEnergy7 {

	private FiscalEnergy7() {
		// intentionally blank
	}
	
	/**
	 * GLOBAL_ID is "G_TV" followed by VARIABLE_ID; keep both in step.
	 */
	public static final String GLOBAL_ID = "G_TV14";
	public static final int VARIABLE_ID = 14;
	
}
