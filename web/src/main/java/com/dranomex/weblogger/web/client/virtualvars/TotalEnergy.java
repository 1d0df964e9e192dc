package com.dranomex.weblogger.web.client.virtualvars;

/**
 * Costanti per le informazioni del virtual variable del totale energia.
 */
public final class TotalEnergy {

	private TotalEnergy() {
		// intentionally blank
	}
	
	/**
	 * GLOBAL_ID is "G_TV" followed by VARIABLE_ID; keep both in step.
	 */
	public static final String GLOBAL_ID = "G_TV4";
	public static final int VARIABLE_ID = 4;
	
}
