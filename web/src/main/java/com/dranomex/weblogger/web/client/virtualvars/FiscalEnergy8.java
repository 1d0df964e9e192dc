package com.dranomex.weblogger.web.client.virtualvars;

/**
 * Costanti per le informazioni del virtual variable dell'energia fiscale 8.
 */
public final class FiscalEnergy8 {

	private FiscalEnergy8() {
		// intentionally blank
	}
	
	/**
	 * GLOBAL_ID is "G_TV" followed by VARIABLE_ID; keep both in step.
	 */
	public static final String GLOBAL_ID = "G_TV15";
	public static final int VARIABLE_ID = 15;
	
}
