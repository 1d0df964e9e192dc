/*
 * Builds the inverter status query, a frame with no payload whose validate accepts any state
 * without checks.
 */
package com.dranomex.weblogger.protocol.fronius.request;

import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.fronius.constant.CommandType;
import com.dranomex.weblogger.protocol.fronius.constant.DeviceType;

public class GetInverterStatusRequest extends FroniusRequest {

	public GetInverterStatusRequest(int deviceId) {
		// Device type 1 with command 55. RequestFactory sends only command 55 here.
		super(DeviceType.INVERTER, deviceId, CommandType.GET_INVERTER_STATUS);
	}

	@Override
	protected int getMessageLength() {
		// No payload bytes follow the command, so the length byte is 0.
		return 0;
	}

	@Override
	public void validate() throws TransportException { }
}
