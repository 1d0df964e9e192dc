/*
 * Builds the outgoing SMA Net frame for one SmaNetRequest. The PPP-style header bytes go first,
 * then the request writes its own body, then an X.25 CRC and the stop byte are added. The whole
 * frame is escaped last and returned as bytes. Whether a reply is awaited is left to the wrapped
 * request.
 */
package com.dranomex.weblogger.protocol.smanet.msg.request;

import com.dranomex.weblogger.protocol.smanet.bean.SmaNetRequest;
import com.dranomex.weblogger.protocol.smanet.msg.EscapeUtil;
import com.dranomex.weblogger.protocol.smanet.msg.PPPFrameConstants;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.dranomex.weblogger.protocol.util.QueueUtil;
import com.dranomex.weblogger.protocol.util.X25CheckSumUtil;
import com.serotonin.messaging.OutgoingRequestMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmaNetRequestMessage implements OutgoingRequestMessage {

    private final Logger logger = LoggerFactory.getLogger(SmaNetRequestMessage.class);

    private final SmaNetRequest deviceRequest;

    public SmaNetRequestMessage(SmaNetRequest deviceRequest) {
        this.deviceRequest = deviceRequest;
    }

    @Override
    public boolean expectsResponse() {
        // The messaging layer uses this to decide whether to wait for a reply, so requests that
        // get no answer do not block on a read.
        return deviceRequest.hasResponse();
    }

    public SmaNetRequest getDeviceRequest() {
        return deviceRequest;
    }

    @Override
    public byte[] getMessageData() {
        ByteQueue queue = new ByteQueue();
        queue.push(PPPFrameConstants.PPP_FRAME_START);  // Frame start
        queue.push(PPPFrameConstants.PPP_FRAME_ADDRESS);  // Address
        queue.push(PPPFrameConstants.PPP_FRAME_CONTROL);    // Control field
        queue.push(PPPFrameConstants.PPP_FRAME_PROTOCOL_HEADER_MSB);   // Protocol header higher byte
        queue.push(PPPFrameConstants.PPP_FRAME_PROTOCOL_HEADER_LSB);   // Protocol header lower byte
        deviceRequest.write(queue);
        // The checksum must be added after the body and before the stop byte, because
        // writeChecksum covers every byte in the queue except the first.
        writeChecksum(queue);
        queue.push(PPPFrameConstants.PPP_FRAME_STOP);  // Frame stop
        // Escaping runs on the finished frame, so the CRC is computed over the unescaped bytes.
        queue = EscapeUtil.escape(queue);
        byte[] dataToSend = queue.popAll();
        if (logger.isDebugEnabled()) {
            logger.debug("Dati inviati in formato hex: {}", EncodingUtil.getHexString(dataToSend));
        }
        return dataToSend;
    }

    private void writeChecksum(ByteQueue queue) {
        logger.debug("Scrittura checksum");
        // Index 0 (frame start) is skipped. With 5 header bytes and a 6-byte body the queue holds
        // 11 bytes, so the CRC covers the 10 bytes at indexes 1 to 10.
        byte[] queueBytes = new byte[queue.size() - 1];
        for (int i = 0; i < queueBytes.length; i++) {
            queueBytes[i] = queue.peek(i + 1);
        }
        int checksum = X25CheckSumUtil.calculateCRC(queueBytes);
        // Pushed little-endian, low byte first, which matches how the response factory reads the
        // checksum back.
        QueueUtil.pushU2BLittleEndian(checksum, queue);
    }
}
