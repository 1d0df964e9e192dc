/*
 * Parses a current-reading reply. The three raw header bytes are checked first, then the packet is
 * unescaped. readCurrents stores up to four big-endian 16-bit values, keyed by their position
 * across numbered packets.
 */
package com.dranomex.weblogger.protocol.froniussc.response;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrentResponse extends FroniusSCResponse {

    private final static byte[] CURRENT_RESPONSE_PACKET_HEADER =
        {0x10, 0x03, 0x63};
    private final static int PACKET_NUMBER_POSITION = 4;
    private final static int DEVICE_ID_POSITION = 3;
    private final static int FIRST_CURRENT_POSITION = 5;
    private final static int CURRENT_FIELD_SIZE = 2;
    public final static int MAX_CURRENT_FIELD_COUNT = 4;

    private static final Logger logger =
        LoggerFactory.getLogger(CurrentResponse.class);

    /**
     * The key is packetNumber*4 plus the field slot, so packets 0, 1 and 2 fill keys 0-3, 4-7 and
     * 8-11.
     */
    private final Map<Integer, Integer> currents = new HashMap<>();
    private final byte[] data;

    public static boolean isCurrentResponse(byte[] rawData) {
        // The header is compared on the raw bytes, before unescaping.
        if (rawData.length < CURRENT_RESPONSE_PACKET_HEADER.length)
            return false;
        for (int i = 0; i < CURRENT_RESPONSE_PACKET_HEADER.length; i++) {
            if (rawData[i] != CURRENT_RESPONSE_PACKET_HEADER[i])
                return false;
        }
        return true;
    }

    public CurrentResponse(byte[] rawData) {
        super(rawData);
        if (!isCurrentResponse(rawData)) throw new IllegalArgumentException();
        // The unescaped data needs at least five bytes, or readCurrents fails when it reads the
        // packet number.
        data = unescapePacket(rawData);
        readCurrents();
    }

    private void readCurrents() {

        int packetNumber = (int)data[PACKET_NUMBER_POSITION];

        for (int i = 0; i < MAX_CURRENT_FIELD_COUNT; i++) {
            // Fields start at 5 and step by 2, giving positions 5, 7, 9 and 11.
            int pos = FIRST_CURRENT_POSITION + i*CURRENT_FIELD_SIZE;
            // The loop stops when fewer than two bytes remain: with data length 10, positions 5
            // and 7 are read and position 9 ends the loop.
            if (pos >= data.length-1)
                break;
            int index = packetNumber*MAX_CURRENT_FIELD_COUNT + i;
            int lowByte = data[pos+1] & 0xFF;
            int highByte = data[pos] & 0xFF;
            // Big-endian order: bytes 0x01 then 0x2C give 256 + 44 = 300. The 0xFF masks keep both
            // bytes in 0..255.
            int value = (highByte<<8) + lowByte;
            currents.put(index, value);
        }
    }

    public int getCurrentCount() {
        // Counts every whole two-byte field after position 5, without the cap of four that
        // readCurrents applies; data length 10 gives 2.
        return (data.length-FIRST_CURRENT_POSITION)/CURRENT_FIELD_SIZE;
    }

    public int getDeviceId() {
        return data[DEVICE_ID_POSITION];
    }

    /**
     * @return the currents
     */
    public Map<Integer, Integer> getCurrents() {
        return currents;
    }

    public int getPacketNumber() {
        return data[PACKET_NUMBER_POSITION];
    }

}
