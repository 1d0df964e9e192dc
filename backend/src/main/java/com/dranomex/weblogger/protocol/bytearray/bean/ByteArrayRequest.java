/*
 * Holds the fixed settings of one byte-array read and builds the packet that is sent for it. write
 * fills a ByteQueue with as many zero bytes as the whole reply structure takes, a total that
 * getByteCount sums from DataTypes sizes. The six parameters are only stored and returned by
 * getters. ByteArrayResponse later uses the same reply structure, data index and bit to find and
 * decode one value in the reply.
 */
package com.dranomex.weblogger.protocol.bytearray.bean;

import com.dranomex.weblogger.protocol.bytearray.constant.DataTypes;
import com.serotonin.util.queue.ByteQueue;

import org.apache.commons.lang3.StringUtils;

public class ByteArrayRequest {
    protected final String param0;        //!< Primo parametro
    protected final String param1;        //!< Secondo parametro
    protected final String param2;        //!< Terzo parametro
    protected final String param3;        //!< Quarto parametro
    protected final String param4;        //!< Quinto parametro
    protected final String param5;        //!< Sesto parametro
    /**
     * Comma-separated DataTypes names, such as "u16, f, u8", giving the reply layout in order;
     * spaces around names are ignored and case does not matter.
     */
    protected final String replyStructure;
    /**
     * Zero-based position in replyStructure of the single value to decode from the reply.
     */
    protected final Integer replyDataIndex;
    protected final Integer replyDataIndexBit; //!< Single bit to extract from a byte

    public ByteArrayRequest(String param0, String param1, String param2, String param3, String param4, String param5, String replyStructure,
            Integer replyDataIndex, Integer replyDataIndexBit) {
        super();
        this.param0 = param0;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
        this.param5 = param5;
        this.replyStructure = replyStructure;
        this.replyDataIndex = replyDataIndex;
        this.replyDataIndexBit = replyDataIndexBit;
    }

    public void write(ByteQueue queue) {
        int requestSize = getByteCount();
        byte[] request = new byte[requestSize];

        queue.clear();
        queue.push(request);
    }

    private int getByteCount() {
        int count = 0;
        // For "u16, f, u8" the sizes add up to 2 + 4 + 1 = 7 bytes. An unknown or blank entry
        // makes DataTypes.getSize throw NullPointerException.
        String[] dataTypes = replyStructure.split(",");
        for (String dataType : dataTypes) {
            dataType = StringUtils.stripToNull(dataType);
            int dataTypeSize = DataTypes.getSize(dataType);
            count += dataTypeSize;
        }
        return count;
    }

    public String getParam0() {
        return param0;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public String getParam4() {
        return param4;
    }

    public String getParam5() {
        return param5;
    }

    public String getReplyStructure() {
        return replyStructure;
    }

    public Integer getReplyDataIndex() {
        return replyDataIndex;
    }

    public Integer getReplyDataIndexBit() {
        return replyDataIndexBit;
    }

}
