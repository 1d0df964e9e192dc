/*
 * Wraps a MastervoltRequest as an outgoing frame. The request writes its bytes into a queue, and a
 * one-byte checksum is appended before the whole buffer is handed to the transport.
 */
package com.dranomex.weblogger.protocol.mastervolt.msg.request;

import com.dranomex.weblogger.protocol.mastervolt.request.MastervoltRequest;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Richiesta al device contenuta in un messaggio da inviare
 * 
 */
public class MastervoltRequestMessage implements OutgoingRequestMessage {

    private final static Logger logger = LoggerFactory.getLogger(MastervoltRequestMessage.class);

    private final MastervoltRequest deviceRequest;

    public MastervoltRequestMessage(MastervoltRequest deviceRequest) {
	this.deviceRequest = deviceRequest;
    }

    public boolean expectsResponse() {
	// Per la comunicazione Mastervolt occorre SEMPRE leggere la risposta inviata dal device
	return true;
    }

    public MastervoltRequest getDeviceRequest() {
	return deviceRequest;
    }

    public byte[] getMessageData() {
	ByteQueue queue = new ByteQueue();

	deviceRequest.write(queue);
	writeChecksum(queue);

	byte[] dataToSend = queue.popAll();

	if (logger.isDebugEnabled()) {
	    logger.debug("Dati inviati in formato hex: {}", EncodingUtil.getHexString(dataToSend));
	}

	return dataToSend;
    }

    /**
     * The checksum is the sum of every byte already queued, each read unsigned, modulo 256. For
     * example, 0xFA, 0x0F and 0x10 sum to 0x119, so 0x19 is pushed. It must run after the request
     * is written so that the checksum covers all of it.
     */
    private void writeChecksum(ByteQueue queue) {
	int total = 0;
	for (int i = 0; i < queue.size(); i++) {
	    total += queue.peek(i) & 0xFF;
	}

	queue.push(total % 0x100);
    }

}
