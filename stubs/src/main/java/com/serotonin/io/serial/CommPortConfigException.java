/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * error while listing the serial ports.
 */

package com.serotonin.io.serial;

public class CommPortConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommPortConfigException(Throwable cause) {
		super(cause);
	}
}
