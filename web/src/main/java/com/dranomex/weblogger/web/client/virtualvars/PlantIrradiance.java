/*
 * Holds the global and numeric ids of one virtual variable.
 */
package com.dranomex.weblogger.web.client.virtualvars;

public final class PlantIrradiance {

	private PlantIrradiance() {
		// intentionally blank
	}

	public static final String GLOBAL_ID = "G_TV30";
	
	public static final int VARIABLE_ID = 30;
}
