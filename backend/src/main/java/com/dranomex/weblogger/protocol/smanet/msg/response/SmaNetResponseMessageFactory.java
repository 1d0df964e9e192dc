/*
 * Turns one unescaped received frame into an SmaNetResponseMessage, or throws
 * SmaNetTransportException. The CRC is worked out first by peeking, before anything is popped. The
 * fixed header bytes are then popped and checked, the SMA Net data is copied out, and the trailing
 * checksum and stop byte are read. The checksum comparison comes last.
 */
package com.dranomex.weblogger.protocol.smanet.msg.response;

import com.dranomex.weblogger.protocol.smanet.exception.SmaNetTransportException;
import com.dranomex.weblogger.protocol.smanet.msg.PPPFrameConstants;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.dranomex.weblogger.protocol.util.QueueUtil;
import com.dranomex.weblogger.protocol.util.X25CheckSumUtil;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SmaNetResponseMessageFactory {

    public static SmaNetResponseMessage createSmaNetResponseMessage(ByteQueue queue) throws SmaNetTransportException {
        Logger logger = LoggerFactory.getLogger(SmaNetResponseMessage.class);
        logger.debug("Parsing della risposta");
        if (logger.isDebugEnabled()) {
            byte[] receivedData = queue.peekAll();
            logger.debug("Dati ricevuti in formato hex: {}", EncodingUtil.getHexString(receivedData));
        }
        // This must run before any pop, because calculateChecksum reads by position from the frame
        // start.
        int calculatedChecksum = calculateChecksum(queue);
        logger.debug("Checksum calcolato = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(calculatedChecksum)));
        // Each check pops its byte. On a mismatch the queue is left partly consumed when the
        // exception is thrown.
        if (queue.popU1B() != PPPFrameConstants.PPP_FRAME_START) {
            throw new SmaNetTransportException("PPP frame start errato");
        }
        if (queue.popU1B() != PPPFrameConstants.PPP_FRAME_ADDRESS) {
            throw new SmaNetTransportException("PPP frame address errato");
        }
        if (queue.popU1B() != PPPFrameConstants.PPP_FRAME_CONTROL) {
            throw new SmaNetTransportException("PPP frame control errato");
        }
        int protocolHeaderH = queue.popU1B();
        int protocolHeaderL = queue.popU1B();
        if (protocolHeaderL != PPPFrameConstants.PPP_FRAME_PROTOCOL_HEADER_LSB || protocolHeaderH != PPPFrameConstants.PPP_FRAME_PROTOCOL_HEADER_MSB) {
            throw new SmaNetTransportException("PPP frame protocol header errato");
        }
        // Copy the SMA Net data, leaving the two checksum bytes and the stop byte in the queue
        ByteQueue smaDataQueue = new ByteQueue(queue.size() - 3);
        // qSize is read once before the loop because every pop shrinks the queue. The loop leaves
        // exactly the two checksum bytes and the stop byte.
        for (int i = 0, qSize = queue.size(); i < qSize - 3; i++) {
            smaDataQueue.push(queue.popU1B());
        }
        int checksum = QueueUtil.popU2BLittleEndian(queue);
        logger.debug("Checksum nel messaggio = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(checksum)));
        if (queue.popU1B() != PPPFrameConstants.PPP_FRAME_STOP) {
            throw new SmaNetTransportException("PPP frame stop errato");
        }
        // The checksum is compared only after the stop byte has been checked, so a frame with a
        // bad stop byte reports that error instead.
        if (calculatedChecksum != checksum) {
            logger.error("CRC errato");
            throw new SmaNetTransportException("CRC errato");
        }
        return new SmaNetResponseMessage(smaDataQueue);
    }

    private static int calculateChecksum(ByteQueue queue) {
        // This skips the start byte and the last three bytes (two checksum bytes and the stop
        // byte). For a 15-byte frame the CRC covers the 11 bytes at indexes 1 to 11.
        byte[] queueBytes = new byte[queue.size() - 4];
        for (int i = 0; i < queueBytes.length; i++) {
            queueBytes[i] = queue.peek(i + 1);
        }
        return X25CheckSumUtil.calculateCRC(queueBytes);
    }

}
