/*
 * Returns one whole byte of a system-modules state reply, chosen by the variable's response byte
 * position, rather than the single bit that the junction-box parser extracts.
 */
package com.dranomex.weblogger.protocol.powerone.bean.sysmodulesstate;

import com.dranomex.weblogger.protocol.powerone.ResponseParser;
import com.dranomex.weblogger.protocol.powerone.bean.PoweroneResponse;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;

public class GetSysModulesStateResponseParser implements ResponseParser {

	public Object getValue(PoweroneResponse response,PoweroneVariable requestVar){
		
		Object result = -1;
		int byteValue = requestVar.getResponseByte();
		// Positions outside 1 to 5 throw here, so one of the branches below always returns and the
		// final -1 result is not reached.
		if (byteValue <= 0 || byteValue >= 6) {
			throw new IllegalArgumentException("responseByte non valido");
		}
		
		if (byteValue == 1) {
			return response.getGlobalState();
		} else if (byteValue == 2) {
			return response.getData0();
		} else if (byteValue == 3) {
			return response.getData1();
		} else if (byteValue == 4) {
			return response.getData2();
		} else if (byteValue == 5) {
			return response.getData3();
		}
		
		return result;
	}
	
}
