package com.dranomex.weblogger.web.client.virtualvars;

/**
 * Costanti per le informazioni del virtual variable della potenza totale.
 */
public final class TotalPower {

	private TotalPower() {
		// intentionally blank
	}
	
	/**
	 * GLOBAL_ID is "G_TV" followed by VARIABLE_ID; keep both in step.
	 */
	public static final String GLOBAL_ID = "G_TV5";
	public static final int VARIABLE_ID = 5;
	
}
