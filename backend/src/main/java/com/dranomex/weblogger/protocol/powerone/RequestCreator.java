/*
 * Builds a device request whose command code and six data values all come from a configured
 * variable, so only the device id changes from call to call.
 */
package com.dranomex.weblogger.protocol.powerone;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;

public abstract class RequestCreator {
	
	public static PoweroneRequest createRequest(int deviceId, PoweroneVariable variable)  {
		return new PoweroneRequest(deviceId, variable.getCommandCode(), variable.getData0(), variable.getData1(),
								   variable.getData2(), variable.getData3(), variable.getData4(), variable.getData5());
	}

}
