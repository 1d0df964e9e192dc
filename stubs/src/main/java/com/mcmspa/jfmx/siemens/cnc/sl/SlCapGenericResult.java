/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * result of a CNC operation: a value or an error.
 */

package com.mcmspa.jfmx.siemens.cnc.sl;

public class SlCapGenericResult<T> {

	private final T value;
	private final SlCapError error;

	public SlCapGenericResult(T value, SlCapError error) {
		this.value = value;
		this.error = error;
	}

	public T getValue() {
		return value;
	}

	public SlCapError getError() {
		return error;
	}

	public boolean isValid() {
		return error == null || error.getCode() == 0;
	}
}
