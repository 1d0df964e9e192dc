/*
 * Serializes a power-one request into the bytes sent on the serial line. The request bean writes
 * its fields into a ByteQueue. An X.25 CRC over those bytes is then appended as two little-endian
 * bytes, and the whole queue is drained into the returned array. Every message expects a reply.
 */
package com.dranomex.weblogger.protocol.powerone.msg.request;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.dranomex.weblogger.protocol.util.QueueUtil;
import com.dranomex.weblogger.protocol.util.X25CheckSumUtil;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoweroneRequestMessage implements OutgoingRequestMessage {
    private static final Logger logger = LoggerFactory.getLogger(PoweroneRequestMessage.class);

    private final PoweroneRequest deviceRequest;

    public PoweroneRequestMessage(PoweroneRequest deviceRequest) {
        this.deviceRequest = deviceRequest;
    }

    @Override
    public boolean expectsResponse() {
        return true;
    }

    public PoweroneRequest getDeviceRequest() {
        return deviceRequest;
    }

    @Override
    public byte[] getMessageData() {
        ByteQueue queue = new ByteQueue();
        deviceRequest.write(queue);

        // The CRC must be appended after the payload is complete, because it is computed over
        // every byte already in the queue.
        writeChecksum(queue);

        byte[] dataToSend = queue.popAll();
        if(logger.isDebugEnabled())
            logger.debug("Dati inviati in formato hex: {}", EncodingUtil.getHexString(dataToSend));

        return dataToSend;
    }

    private void writeChecksum(ByteQueue queue) {
        // Peeking leaves the payload in the queue, so the checksum is added behind it rather than
        // replacing it.
        byte[] queueBytes = queue.peekAll();

        int checksum = X25CheckSumUtil.calculateCRC(queueBytes);
        // The 16-bit CRC goes low byte first, matching how PoweroneResponseMessage reads the
        // checksum of replies.
        QueueUtil.pushU2BLittleEndian(checksum, queue);
    }
}
