package com.dranomex.weblogger.mgateway.mapper;

/**
 * Slave ID dei device contenenti dati impianto.
 */
public final class PlantSlaveIds {

	/**
	 * Slave id del device speciale che contiene gli allarmi personalizzati.
	 */
	public static final int CUSTOM_ALARMS_SLAVE_ID = 1; 
	
	/**
	 * Slave id del device contenente le variabili virtuali.
	 */
	public static final int VIRTUAL_VARIABLES_SLAVE_ID = 2;
}
