/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * a request could not be carried (its cause tells why: IOException, InterruptedException, ...).
 */

package com.serotonin.modbus4j.exception;

public class ModbusTransportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModbusTransportException(String message) {
		super(message);
	}

	public ModbusTransportException(Throwable cause) {
		super(cause);
	}
}
