/*
 * Request that always sends one fixed seven-byte packet, returning the same shared static array on
 * every call.
 */
package com.dranomex.weblogger.protocol.froniussc.request;

public class BroadcastRequest extends FroniusSCRequest {

    private final static byte[] BROADCAST_PACKET =
        {0x01, 0x00, 0x00, 0x00, 0x01, (byte)0xFE, 0x71};

    @Override
    public byte[] getRawData() {
        return BROADCAST_PACKET;
    }

}
