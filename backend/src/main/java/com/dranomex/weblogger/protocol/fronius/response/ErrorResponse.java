/*
 * Parses an error reply from two unsigned bytes: the command that failed and the error type;
 * isOffline and the controller's error message both derive from that error type through
 * ErrorTypeDecoder.
 */
package com.dranomex.weblogger.protocol.fronius.response;

import com.dranomex.weblogger.protocol.fronius.ErrorTypeDecoder;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorResponse extends FroniusResponse {

	private static final Logger logger = LoggerFactory.getLogger(ErrorResponse.class);
	
	private int errorType;
	
	public ErrorResponse(int deviceType, int deviceId, int commandType) {
		super(deviceType, deviceId, commandType, true);
	}

	@Override
	public void read(ByteQueue queue) {
		logger.debug("Parsing risposta di errore");
		int command = queue.popU1B();
		logger.debug("Comando andato in errore = {}", command);
		// Replaces the command given at construction with the one the device reports, which is why
		// commandType is not final in the base class.
		this.commandType = command;
		int errorType = queue.popU1B();
		logger.debug("Informazione errore = {}", errorType);
		this.errorType = errorType;	
	}

	public int getErrorType() {
		return errorType;
	}

	public boolean isOffline() {
		return ErrorTypeDecoder.isOffline(errorType);
	}
}
