/*
 * Builds an inverter value query for a caller-chosen command, rejecting out-of-range commands only
 * when validate runs.
 */
package com.dranomex.weblogger.protocol.fronius.request;

import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.fronius.constant.DeviceType;

public class GetInverterValueRequest extends FroniusRequest {

	public GetInverterValueRequest(int deviceId, int commandType) {
		// The constructor accepts any command number; only validate checks it, so an unvalidated
		// request can carry any value.
		super(DeviceType.INVERTER, deviceId, commandType);
	}

	@Override
	protected int getMessageLength() {
		return 0;
	}

	@Override
	public void validate() throws TransportException {
		// The accepted range is 16 to 53 inclusive, the same range RequestFactory uses.
		if (commandType >= 16 && 
				commandType <= 53) return;
		throw new TransportException("Comando non supportato");
	}

}
