/*
 * Builds the outgoing byte frame for one Sunways request: a leading 0x00 byte, the bytes written
 * by the wrapped SunwaysRequest, then a one-byte checksum over everything before it. The same
 * frame is logged as hex when debug logging is on.
 */
package com.dranomex.weblogger.protocol.sunways.msg.request;

import com.dranomex.weblogger.protocol.sunways.bean.SunwaysRequest;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunwaysRequestMessage implements OutgoingRequestMessage {
		
	private static final Logger logger = LoggerFactory.getLogger(SunwaysRequestMessage.class);
    
    private final SunwaysRequest deviceRequest;

    public SunwaysRequestMessage(SunwaysRequest deviceRequest) {
        this.deviceRequest = deviceRequest;
    }

    @Override
    public boolean expectsResponse() {
        return true;
    }

    public SunwaysRequest getDeviceRequest() {
        return deviceRequest;
    }

    @Override
    public byte[] getMessageData() {
        ByteQueue queue = new ByteQueue();
        // This 0x00 byte is pushed before the request body, so it is part of the bytes the
        // checksum covers.
        queue.push(0x00); //Addr mittente
        deviceRequest.write(queue);
        // The checksum has to be pushed last, because writeChecksum sums every byte already in the
        // queue.
        writeChecksum(queue);
        byte[] dataToSend = queue.popAll();
        if (logger.isDebugEnabled()) {
            logger.debug("Dati inviati in formato hex: {}", EncodingUtil.getHexString(dataToSend));
        }
        return dataToSend;
    }

    /**
     * Sums all queued bytes as unsigned values (the & 0xFF turns a byte such as 0xFF into 255, not
     * -1) and appends the sum modulo 256. For example, the bytes 0x00, 0x01, 0xFF total 256, so
     * the checksum byte is 0x00.
     */
    private void writeChecksum(ByteQueue queue) {
    	int total = 0;
    	for (int i=0; i<queue.size(); i++)
    	{
    		total+= (queue.peek(i)&0xFF);
    	}
        queue.push(total%256); //Checksum
    }

}
