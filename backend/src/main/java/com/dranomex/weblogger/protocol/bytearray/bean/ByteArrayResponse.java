/*
 * Decodes one value from a reply packet, using the layout carried by its ByteArrayRequest. read
 * takes the queue's bytes and adds up the sizes of the structure entries before replyDataIndex to
 * find the value's offset. It then dispatches on that entry's type name to the matching
 * ByteArrayUtils parser. The result stays in data until getData returns it.
 */
package com.dranomex.weblogger.protocol.bytearray.bean;

import com.dranomex.weblogger.protocol.bytearray.constant.DataTypes;
import com.dranomex.weblogger.protocol.bytearray.util.ByteArrayUtils;
import com.serotonin.util.queue.ByteQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteArrayResponse {
    private static final Logger logger = LoggerFactory.getLogger(ByteArrayResponse.class);
    protected byte[] response;
    protected Object data;

    public void read(ByteQueue queue, ByteArrayRequest request) {
        this.response = queue.peekAll();

        String structure = request.getReplyStructure();
        String[] dataTypes = structure.split(",");
        int index = request.getReplyDataIndex();

        // The offset is the sum of the earlier entries' sizes. For "u16, f, u8" with index 2, pos
        // = 2 + 4 = 6, so the u8 at byte 6 is parsed. An index past the last entry throws
        // ArrayIndexOutOfBoundsException.
        int pos = 0;
        int i;
        for (i = 0; i < index; i++) {
            String dataType = StringUtils.stripToNull(dataTypes[i]);
            pos += DataTypes.getSize(dataType);
        }

        String dataType = StringUtils.stripToNull(dataTypes[i]);
        Integer bitPos = request.replyDataIndexBit;
        this.data = read(dataType, response, pos, bitPos);
    }

    /**
     * Type names match case-insensitively, and bitPos is used only for u8b. Any other name, null
     * included, throws IllegalArgumentException.
     */
    private Object read(String dataType, byte[] packet, int pos, Integer bitPos) {
        if ("u32".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseUInt32(packet, pos);
        } else if ("u16".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseUInt16(packet, pos);
        } else if ("u8".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseUInt8(packet, pos);
        } else if ("u8b".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseUInt8B(packet, pos, bitPos);
        } else if ("i32".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseInt32(packet, pos);
        } else if ("i16".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseInt16(packet, pos);
        } else if ("i8".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseInt8(packet, pos);
        } else if ("f".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseFloat(packet, pos);
        } else if ("d".equalsIgnoreCase(dataType)) {
            return ByteArrayUtils.parseDouble(packet, pos);
        }
        throw new IllegalArgumentException("DataType sconosciuto: " + dataType);
    }

    public Object getData() {
        return data;
    }
}
