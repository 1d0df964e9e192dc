/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * a master or slave could not start.
 */

package com.serotonin.modbus4j.exception;

public class ModbusInitException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModbusInitException(String message) {
		super(message);
	}

	public ModbusInitException(Throwable cause) {
		super(cause);
	}
}
