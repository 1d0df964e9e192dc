/*
 * Recognises a broadcast reply by its three raw header bytes and reads the device id from the
 * unescaped packet.
 */
package com.dranomex.weblogger.protocol.froniussc.response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BroadcastResponse extends FroniusSCResponse {

    private final static byte[] BROADCAST_RESPONSE_PACKET_HEADER = 
        {0x03, 0x03, (byte)0xA0};
    private final static int DEVICE_ID_POSITION = 3;
    private static final Logger logger =
        LoggerFactory.getLogger(BroadcastResponse.class);

    private final byte[] data;

    public static boolean isBroadcastResponse(byte[] rawData) {
        // Input shorter than the header cannot match and is rejected before any indexing.
        if (rawData.length < BROADCAST_RESPONSE_PACKET_HEADER.length)
            return false;
        for (int i = 0; i < BROADCAST_RESPONSE_PACKET_HEADER.length; i++) {
            if (rawData[i] != BROADCAST_RESPONSE_PACKET_HEADER[i])
                return false;
        }
        return true;
    }

    public BroadcastResponse(byte[] rawData) {
        super(rawData);
        // The header is checked on the raw bytes before unescaping; a mismatch throws
        // IllegalArgumentException, so every instance holds a broadcast reply.
        if (!isBroadcastResponse(rawData)) 
            throw new IllegalArgumentException();
        data = unescapePacket(rawData);
    }

    public int getDeviceId() {
        // Reads index 3 of the unescaped data; the byte is sign-extended, so the result ranges
        // from -128 to 127.
        return (int)data[DEVICE_ID_POSITION];
    }

}
