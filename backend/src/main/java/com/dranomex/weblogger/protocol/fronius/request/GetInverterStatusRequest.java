package com.dranomex.weblogger.protocol.fronius.request;

import com.dranomex.weblogger.protocol.exception.TransportException;

public class GetInverterStatusRequest extends FroniusRequest {

	public GetInverterStatusRequest(int deviceId) {
		// Device type 1 with command 55. RequestFactory sends only command 55 here.
		super(1, deviceId, 55);
	}

	@Override
	protected int getMessageLength() {
		return 0;
	}

	@Override
	public void validate() throws TransportException { }
}
