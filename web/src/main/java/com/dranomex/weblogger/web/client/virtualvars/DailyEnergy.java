package com.dranomex.weblogger.web.client.virtualvars;

/**
 * Costanti per le informazioni del virtual variable del totale giornaliero energia.
 */
public final class DailyEnergy {

	private DailyEnergy() {
		// intentionally blank
	}
	
	/**
	 * GLOBAL_ID is "G_TV" followed by VARIABLE_ID; keep both in step.
	 */
	public static final String GLOBAL_ID = "G_TV6";
	public static final int VARIABLE_ID = 6;
	
}
