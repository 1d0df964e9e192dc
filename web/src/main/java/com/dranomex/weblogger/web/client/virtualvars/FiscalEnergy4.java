package com.dranomex.weblogger.web.client.virtualvars;

/**
 * Costanti per le informazioni del virtual variable dell'energia fiscale 4.
 */
public final class FiscalEnergy4 {
	
	private FiscalEnergy4() {
		// intentionally blank
	}

	/**
	 * GLOBAL_ID is "G_TV" followed by VARIABLE_ID; keep both in step.
	 */
	public static final String GLOBAL_ID = "G_TV11";
	public static final int VARIABLE_ID = 11;
	
}
