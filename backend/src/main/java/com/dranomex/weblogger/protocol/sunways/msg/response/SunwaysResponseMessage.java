/*
 * Turns a received Sunways frame into a response message by checking its one-byte checksum. The
 * checksum is the sum of every byte except the last, modulo 256, and is worked out by peeking at
 * the queue before SunwaysResponse.read consumes the body. The last byte is then popped and
 * compared with it. A mismatch throws SunwaysTransportException instead of returning a message.
 */
package com.dranomex.weblogger.protocol.sunways.msg.response;

import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.sunways.bean.SunwaysResponse;
import com.dranomex.weblogger.protocol.sunways.exception.SunwaysTransportException;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunwaysResponseMessage implements IncomingResponseMessage {

	private static final Logger logger = LoggerFactory.getLogger(SunwaysResponseMessage.class);
	
    private final Response deviceResponse;
    
    public SunwaysResponseMessage(Response deviceResponse) {
        this.deviceResponse = deviceResponse;
    }

    public Response getDeviceResponse() {
        return deviceResponse;
    }
    
    static SunwaysResponseMessage createSunwaysResponseMessage(ByteQueue queue) throws SunwaysTransportException {
    	logger.debug("Parsing della risposta");
    	
    	if (logger.isDebugEnabled()) {
            byte[] receivedData = queue.peekAll();
            logger.debug("Dati ricevuti in formato hex: {}", EncodingUtil.getHexString(receivedData));
        }
    	
    	// This must run before read(), because calculateChecksum only peeks and needs the whole
    	// frame still in the queue. It relies on the checksum being the queue's last byte.
    	int calculatedChecksum = calculateChecksum(queue);
    	logger.debug("Checksum calcolato = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(calculatedChecksum)));
    	
        SunwaysResponse deviceResponse = new SunwaysResponse();
        deviceResponse.read(queue);

        // After read() has taken the body, the next unsigned byte is the checksum sent by the
        // device.
        int checksum = queue.popU1B();
        logger.debug("Checksum nel messaggio = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(checksum)));
        
        if (calculatedChecksum != checksum) {
            logger.error("CRC errato");
            throw new SunwaysTransportException("CRC errato");
        }

        return new SunwaysResponseMessage(deviceResponse);
    }

    /**
     * For example, a queue of 0x00, 0x10, 0x20, 0x35 sums the first three bytes to 0x30 and skips
     * the trailing 0x35. An empty queue gives 0.
     */
    private static int calculateChecksum(ByteQueue queue) {
    	int total = 0;
    	// Calcolo del checksum (con esclusione dell'ultimo elemento, che è appunto il checksum)
    	for (int i=0; i<queue.size()-1; i++)
    	{
    		total+= (queue.peek(i)&0xFF);
    	}
        return total%256;
    }
}
