/*
 * Parses a value reply of three bytes: a high byte, signed only when FroniusUtil.hasSignedResponse
 * is true for the command, an unsigned low byte and a signed decimal exponent.
 */
package com.dranomex.weblogger.protocol.fronius.response;

import com.dranomex.weblogger.protocol.fronius.FroniusUtil;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceValueResponse extends FroniusResponse {

	private static final Logger logger = LoggerFactory.getLogger(DeviceValueResponse.class);
	
	private Number value;
	
	public DeviceValueResponse(int deviceType, int deviceId, int commandType) {
		super(deviceType, deviceId, commandType, false);
	}

	public Number getValue() {
		return value;
	}

	@Override
	public void read(ByteQueue queue) {
		logger.debug("Parsing risposta al comando {}", commandType);
		int msb = FroniusUtil.hasSignedResponse(commandType) ? queue.pop() : queue.popU1B();
		logger.debug("Msb = {}", Integer.toHexString(msb).toUpperCase());
		int lsb = queue.popU1B();
		logger.debug("Lsb = {}", Integer.toHexString(lsb).toUpperCase());
		int exp = queue.pop();
		logger.debug("Esponente = {}", Integer.toHexString(exp).toUpperCase());
		// Exponent 0xB is treated as underflow and gives 0; exponent -4 is overflow and leaves
		// value null, which the controller stores as a null reading.
		if (exp == 0xb) {
			logger.debug("Esponente risposta di underflow, lo considero uno 0");
			value = 0;
		}
		else if (exp == -4) {
			logger.warn("Risposta di overflow al comando {}", commandType);
			value = null;
		} else {
			// Value is (high*256 + low) * 10^exp: high 0x01, low 0x2C, exp -1 gives 300 * 0.1 =
			// 30.0.
			double decodedValue = (double) ((msb << 8) + lsb) * Math.pow(10, exp);
			logger.debug("Valore decodificato = {}", decodedValue);
			value = decodedValue;
		}	
	}
}
