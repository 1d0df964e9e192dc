/*
 * Holds one validated SMA Net telegram from a device. The header is parsed out of the unframed
 * data, and the rest of that data is kept as the user payload. The header also decides whether
 * this telegram ends a multi-telegram reply.
 */
package com.dranomex.weblogger.protocol.smanet.msg.response;

import com.dranomex.weblogger.protocol.message.MultiTelegramResponseMessage;
import com.dranomex.weblogger.protocol.smanet.SmaNetHeader;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetResponseFactory;
import com.dranomex.weblogger.protocol.smanet.exception.SmaNetTransportException;
import com.serotonin.util.queue.ByteQueue;

public class SmaNetResponseMessage implements MultiTelegramResponseMessage {

    private final SmaNetHeader header;
    private final ByteQueue userData;
    private final boolean lastTelegram;

    public SmaNetResponseMessage(ByteQueue smaDataQueue) throws SmaNetTransportException {
        // parseHeader gets the same queue object that is then stored as userData. userData
        // therefore holds whatever parseHeader leaves unread.
        this.header = SmaNetResponseFactory.parseHeader(smaDataQueue);
        this.userData = smaDataQueue;
        // Worked out once from the parsed header and cached, so isLastTelegram does no further
        // parsing.
        this.lastTelegram = SmaNetResponseFactory.isLastTelegram(header);
    }

    @Override
    public boolean isLastTelegram() {
        return lastTelegram;
    }

    public SmaNetHeader getHeader() {
        return header;
    }

    public ByteQueue getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "SmaNetResponseMessage [header=" + header + ", userData=" + userData + ", lastTelegram=" + lastTelegram
            + "]";
    }

}
