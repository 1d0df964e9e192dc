/*
 * Copies the six parameters, reply structure, reply data index and reply bit of a
 * ByteArrayVariable into a new ByteArrayRequest, in the order the constructor expects. The
 * abstract class cannot be instantiated and offers only this static factory.
 */
package com.dranomex.weblogger.protocol.bytearray;

import com.dranomex.weblogger.protocol.bytearray.bean.ByteArrayRequest;
import com.dranomex.weblogger.protocol.bytearray.schema.xmod.ByteArrayVariable;

public abstract class RequestCreator {
    public static ByteArrayRequest createRequest(ByteArrayVariable variable) {
        return new ByteArrayRequest(variable.getParam0(),
                variable.getParam1(),
                variable.getParam2(),
                variable.getParam3(),
                variable.getParam4(),
                variable.getParam5(),
                variable.getReplyStructure(),
                variable.getReplyDataIndex(),
                variable.getReplyDataIndexBit());
    }

}
