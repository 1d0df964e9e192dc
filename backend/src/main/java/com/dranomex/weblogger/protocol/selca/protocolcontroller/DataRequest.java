/*
 * Adds nothing to BaseRequest: the caller passes the command text itself, and the constructor does
 * not fix it.
 */
package com.dranomex.weblogger.protocol.selca.protocolcontroller;

/**
 * The "DATA" request: asks the SelcaService for the values of all the CNC variables, answered by
 * a {@link DataResponse}.
 */
public class DataRequest extends BaseRequest {

	public DataRequest(String ip, int version, String command) {
		super(ip, version, command);
	}
}
