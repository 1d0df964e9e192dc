/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * the device answered with a Modbus exception response.
 */

package com.serotonin.modbus4j.exception;

public class ErrorResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int functionCode;
	private final int exceptionCode;

	/**
	 * The stub's constructor takes the function code and exception code as plain ints. In
	 * modbus4j, ErrorResponseException is built from the original request and the error response,
	 * and its getters return those objects.
	 */
	public ErrorResponseException(int functionCode, int exceptionCode) {
		super("Modbus exception " + exceptionCode + " to function " + functionCode);
		this.functionCode = functionCode;
		this.exceptionCode = exceptionCode;
	}

	public int getFunctionCode() {
		return functionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
