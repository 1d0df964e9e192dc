/*
 * Picks the request subclass for a command number: the status command, then the inverter value
 * range, then the sensor card range.
 */
package com.dranomex.weblogger.protocol.fronius.request;

import com.dranomex.weblogger.protocol.fronius.constant.CommandType;

public abstract class RequestFactory {

	public static FroniusRequest createRequest(int deviceId, int commandType) {
		// 55 is checked first. 54 and anything outside 16-53 and 224-249, such as 15 or 250, throw
		// an unchecked exception.
		if (commandType == CommandType.GET_INVERTER_STATUS)
			return new GetInverterStatusRequest(deviceId);
		else
			if (commandType >= 16 &&
					commandType <= 53)
				return new GetInverterValueRequest(deviceId, commandType);
			else
				if (commandType >= 224 &&
						commandType <= 249)
					return new GetSensorCardValueRequest(deviceId, commandType);
		
		// Reached only when no branch returned; this exception is unchecked, unlike the
		// TransportException thrown by validate.
		throw new RuntimeException("Comando non supportato");
	}
}
