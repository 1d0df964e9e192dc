/*
 * Builds an outgoing request whose bytes are the raw bytes of a received broadcast reply, handed
 * back as that same array.
 */
package com.dranomex.weblogger.protocol.froniussc.request;

import com.dranomex.weblogger.protocol.froniussc.response.BroadcastResponse;

public class ActivateRequest extends FroniusSCRequest {

    private final byte[] rawData;

    public ActivateRequest(BroadcastResponse broadcastResponse) {
        rawData = broadcastResponse.getRawData();
    }

    @Override
    public byte[] getRawData() {
        return rawData;
    }

}
