/*
 * Wraps a decoded power-one reply and builds it from raw bytes. The X.25 CRC is first computed
 * over every buffered byte except the last two. The PoweroneResponse bean then consumes the
 * payload, and the trailing two bytes are read as the little-endian checksum. A mismatch aborts
 * with a PoweroneTransportException. This relies on the queue holding exactly one frame, since the
 * computed CRC covers whatever precedes the final two bytes.
 */
package com.dranomex.weblogger.protocol.powerone.msg.response;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneResponse;
import com.dranomex.weblogger.protocol.powerone.exception.PoweroneTransportException;
import com.dranomex.weblogger.protocol.util.EncodingUtil;
import com.dranomex.weblogger.protocol.util.QueueUtil;
import com.dranomex.weblogger.protocol.util.X25CheckSumUtil;
import com.serotonin.messaging.IncomingResponseMessage;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoweroneResponseMessage implements IncomingResponseMessage {
    private static final Logger logger = LoggerFactory.getLogger(PoweroneResponseMessage.class);

    private final PoweroneResponse deviceResponse;

    public PoweroneResponseMessage(PoweroneResponse deviceResponse) {
        this.deviceResponse = deviceResponse;
    }

    public PoweroneResponse getDeviceResponse() {
        return deviceResponse;
    }

    static PoweroneResponseMessage createPoweroneResponseMessage(ByteQueue queue) throws PoweroneTransportException {
        logger.debug("Parsing della risposta");
        if(logger.isDebugEnabled()) {
            byte[] receivedData = queue.peekAll();
            logger.debug("Dati ricevuti in formato hex: {}", EncodingUtil.getHexString(receivedData));
        }

        // Computed before read() because reading consumes the payload bytes from the queue.
        int calculatedChecksum = calculateChecksum(queue);
        logger.debug("Checksum calcolato = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(calculatedChecksum)));

        PoweroneResponse poweroneResponse = new PoweroneResponse();
        poweroneResponse.read(queue);

        // After read() the remaining two bytes are the checksum sent by the device.
        int checksum = QueueUtil.popU2BLittleEndian(queue);
        logger.debug("Checksum nel messaggio = {}", EncodingUtil.getHexString(EncodingUtil.intToByteArray(checksum)));

        if(calculatedChecksum != checksum) {
            logger.error("CRC errato");
            throw new PoweroneTransportException("CRC errato");
        }

        return new PoweroneResponseMessage(poweroneResponse);
    }

    private static int calculateChecksum(ByteQueue queue) {
        // Needs at least two bytes in the queue. PoweroneResponseMessageParser only calls in with
        // eight or more. For a ten-byte queue, the CRC covers bytes 0 to 7.
        byte[] queueBytes = new byte[queue.size() - 2]; // Escludo gli ultimi due per il checksum

        for (int i = 0; i < queueBytes.length; i++)
            queueBytes[i] = queue.peek(i);

        return X25CheckSumUtil.calculateCRC(queueBytes);
    }
}
