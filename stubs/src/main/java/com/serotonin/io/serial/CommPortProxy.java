/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * one serial port found on the system.
 */

package com.serotonin.io.serial;

public class CommPortProxy {

	private final String name;

	public CommPortProxy(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
