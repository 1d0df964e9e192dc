/*
 * Turns configuration into request beans: createRequest copies a configured variable's function
 * code, six parameters, reply structure and reply data index one to one, while the two other
 * factories build fixed A_LG and A_LO requests with empty parameters and reply index 0.
 */
package com.dranomex.weblogger.protocol.heidenhain;

import com.dranomex.weblogger.protocol.heidenhain.bean.HeidenhainRequest;
import com.dranomex.weblogger.protocol.heidenhain.schema.xmod.HeidenhainVariable;

public abstract class RequestCreator {
	
    public static HeidenhainRequest createRequest(HeidenhainVariable variable) {
    	return new HeidenhainRequest(
    			variable.getFunction(), 
    			variable.getParam0(),
    			variable.getParam1(),
    			variable.getParam2(),
    			variable.getParam3(),
    			variable.getParam4(),
    			variable.getParam5(),
    			variable.getReplyStructure(),
    			variable.getReplyDataIndex());
    }

	public static HeidenhainRequest createLoginRequest(final String func) {
		// The login argument goes in param0, which write() uppercases and sends as the module
		// name.
		return new HeidenhainRequest("A_LG", func, "", "", "", "", "", "", 0);
	}

	public static HeidenhainRequest createLogoutRequest() {
		return new HeidenhainRequest("A_LO", "", "", "", "", "", "", "", 0);
	}
}
