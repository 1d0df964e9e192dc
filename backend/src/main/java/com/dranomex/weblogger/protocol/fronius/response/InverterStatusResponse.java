/*
 * Parses a status reply as a single unsigned byte, 0 to 255, which the controller stores as the
 * variable's value.
 */
package com.dranomex.weblogger.protocol.fronius.response;

import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InverterStatusResponse extends FroniusResponse {

	private static final Logger logger = LoggerFactory.getLogger(InverterStatusResponse.class);
	
	private int status;
	
	public InverterStatusResponse(int deviceId, int commandType) {
		// Device type is fixed at 1; only the id and command come from the caller.
		super(1, deviceId, commandType, false);
	}

	public int getStatus() {
		return status;
	}

	@Override
	public void read(ByteQueue queue) {
		logger.debug("Parsing risposta al comando {}", commandType);
		int status = queue.popU1B();
		logger.debug("Status = {}", Integer.toHexString(status));
		this.status = status;
	}
}
