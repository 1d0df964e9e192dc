/*
 * Picks the FroniusResponse subclass that matches a reply's command code and lets that response
 * read its payload from the queue.
 */
package com.dranomex.weblogger.protocol.fronius.msg.response;

import com.dranomex.weblogger.protocol.fronius.constant.CommandType;
import com.dranomex.weblogger.protocol.fronius.response.DeviceValueResponse;
import com.dranomex.weblogger.protocol.fronius.response.ErrorResponse;
import com.dranomex.weblogger.protocol.fronius.response.FroniusResponse;
import com.dranomex.weblogger.protocol.fronius.response.InverterStatusResponse;
import com.serotonin.util.queue.ByteQueue;

/**
 * Classe per la creazione del messaggio di risposta. 
 *
 */
public class FroniusResponseCreator {
	
	/**
	 * Crea il messaggio di risposta
	 * 
	 */
	public static FroniusResponse createResponse(int deviceType, int deviceId, int command, ByteQueue queue) {		
		FroniusResponse froniusResponse = null;
		// Checks run in this order: error code 0x0E first, then the value ranges 0x10–0x35 and
		// 0xE0–0xF9, then 0x37. For example, 0x12 gives a DeviceValueResponse.
		if (command == CommandType.ERROR) {
			froniusResponse = new ErrorResponse(deviceType, deviceId, command);
		}
		else if ((command >= 0x10 && command <= 0x35) || (command >= 0xE0 && command <= 0xF9)) {
			froniusResponse = new DeviceValueResponse(deviceType, deviceId, command);
		}
		else if (command == CommandType.GET_INVERTER_STATUS) {			
			// Unlike the other two responses, the inverter status response takes no device type.
			froniusResponse = new InverterStatusResponse(deviceId, command);			
		}
		
		
		// Any other command, such as 0x01 or 0x36, ends here with a RuntimeException.
		if (froniusResponse == null) {
			throw new RuntimeException("Comando " + Integer.toHexString(command).toUpperCase() + " non supportato");
		}

		// Consumes the payload bytes from the queue, and the caller expects the checksum byte to
		// come next.
		froniusResponse.read(queue);			
		
		return froniusResponse;
	}
	

}
