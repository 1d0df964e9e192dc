/*
 * Gson sets the private success field by reflection; nothing in this class writes it, and there is
 * no setter.
 */
package com.dranomex.weblogger.protocol.selca.protocolcontroller;

/**
 * Reply to CONNECT, IS_CONNECTED and DISCONNECT: success tells whether the command succeeded (or,
 * for IS_CONNECTED, whether the CNC is connected). A missing key leaves false.
 */
public class BooleanResponse extends BaseResponse {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
