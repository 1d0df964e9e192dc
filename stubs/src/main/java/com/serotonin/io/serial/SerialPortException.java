/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * error while opening, setting or closing a serial port.
 */

package com.serotonin.io.serial;

public class SerialPortException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerialPortException(String message) {
		super(message);
	}

	public SerialPortException(Throwable cause) {
		super(cause);
	}
}
