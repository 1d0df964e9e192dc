/*
 * Sensor-card request with a length byte of 0; validate accepts only commands 224 to 249 inclusive
 * (0xE0 to 0xF9) and throws TransportException for any other.
 */
package com.dranomex.weblogger.protocol.fronius.request;

import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.fronius.constant.DeviceType;

public class GetSensorCardValueRequest extends FroniusRequest {

	public GetSensorCardValueRequest(int deviceId, int commandType) {
		super(DeviceType.SENSOR_CARD, deviceId, commandType);
	}

	@Override
	protected int getMessageLength() {
		return 0;
	}

	@Override
	public void validate() throws TransportException {
		if (commandType >= 224 && 
				commandType <= 249) return;
		throw new TransportException("Comando non supportato");
	}
}
