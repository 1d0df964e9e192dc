package com.dranomex.weblogger.protocol.fronius.msg.request;

import com.dranomex.weblogger.protocol.fronius.constant.CommonConstants;
import com.dranomex.weblogger.protocol.fronius.request.FroniusRequest;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Messaggio creato a partire da una richiesta del protocollo Fronius
 * 
 * 
 */
public class FroniusRequestMessage implements OutgoingRequestMessage {
	
	private static final Logger logger = LoggerFactory.getLogger(FroniusRequestMessage.class);
	
	private final FroniusRequest deviceRequest;

	public FroniusRequestMessage(FroniusRequest deviceRequest) {
		this.deviceRequest = deviceRequest;
	}
	
	/**
	 * Every Fronius request waits for a reply.
	 */
	public boolean expectsResponse() {
		return true;
	}

	public FroniusRequest getDeviceRequest() {
		return deviceRequest;
	}

	/**
	 * Ritorna i dati del messaggio di richiesta. Si occupa anche di calcolare il checksum
	 */
	public byte[] getMessageData() {
		ByteQueue queue = new ByteQueue();
		
		deviceRequest.write(queue);
		// Must follow write, since the checksum sums the bytes already in the queue.
		writeChecksum(queue);
			
		byte [] dataToSend = queue.popAll();
		
		if (logger.isDebugEnabled())
			logger.debug("Dati inviati in formato hex: {}", EncodingUtil.getHexString(dataToSend));
		
		return dataToSend;
		
	}
	
	private void writeChecksum(ByteQueue queue) {
		// calcolo il checksum con tutti i bytes dopo il comando di avvio
		int checksum = 0;		
		// Skips the three start bytes; the checksum is not yet queued, so it is not part of the
		// sum.
		for (int i = CommonConstants.MSG_START_FIELD_LENGTH; i < queue.size(); i++) {
			checksum += queue.peek(i) & 0xff;
		} 
		
		// Only the low byte is kept: a sum of 0x120 is sent as 0x20.
		queue.push(checksum % 256);
	}

}
