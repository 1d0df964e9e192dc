package com.dranomex.weblogger.protocol.modbus.xmod;

/**
 * Eccezione lanciata quando si cerca di scrivere tramite modbus
 * una variabile che non è marcata come scrivibile
 */
public class NotWritableException extends RuntimeException {

	/**
	 * Id of the variable whose write was refused.
	 */
	private final int variableId;

	public NotWritableException(int variableId) {
		this.variableId = variableId;
	}

	/**
	 * @return the variableId
	 */
	public int getVariableId() {
		return variableId;
	}

}
