/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * error code and message of a CNC operation (code 0 = no error).
 */

package com.mcmspa.jfmx.siemens.cnc.sl;

public class SlCapError {

	private final int code;
	private final String msg;

	public SlCapError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return code + " - " + msg;
	}
}
