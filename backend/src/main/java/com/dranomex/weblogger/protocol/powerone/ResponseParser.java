/*
 * Contract for turning one device reply into a value, given the variable whose request produced
 * it.
 */
package com.dranomex.weblogger.protocol.powerone;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneResponse;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;

public interface ResponseParser {

	public Object getValue(PoweroneResponse response, PoweroneVariable requestVar);
	
}
