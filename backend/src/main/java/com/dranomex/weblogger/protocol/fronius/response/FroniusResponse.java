/*
 * Shared header of every parsed reply; the error flag is fixed by each subclass's constructor,
 * true only for ErrorResponse, so callers can test isError before casting. commandType stays
 * mutable so ErrorResponse can overwrite it from the payload.
 */
package com.dranomex.weblogger.protocol.fronius.response;

import com.dranomex.weblogger.protocol.Response;

public abstract class FroniusResponse implements Response {

	protected final int deviceType;
	protected final int deviceId;
	protected int commandType;
	protected final boolean error;

	public FroniusResponse(int deviceType, int deviceId, int commandType, boolean error) {
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.commandType = commandType;
		this.error = error;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getCommandType() {
		return commandType;
	}

	public boolean isError() {
		return error;
	}

}
