/*
 * Reads one bit of a junction-box state reply: the variable's response byte picks a reply byte,
 * EncodingUtil turns that byte into a boolean array, and the variable's response bit indexes that
 * array, returned as a boxed Boolean.
 */
package com.dranomex.weblogger.protocol.powerone.bean.jboxstate;

import com.dranomex.weblogger.protocol.powerone.ResponseParser;
import com.dranomex.weblogger.protocol.powerone.bean.PoweroneResponse;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;
import com.dranomex.weblogger.protocol.util.EncodingUtil;

public class GetJboxStateResponseParser implements ResponseParser {

	public Object getValue(PoweroneResponse response,PoweroneVariable requestVar){
		int byteValue = -1;
		
		// Positions 1 to 5 stand for global state and data0 to data3; any other position throws,
		// so the -1 start value is never converted.
		switch(requestVar.getResponseByte()) {
		case  1: byteValue = response.getGlobalState(); break;
		case  2: byteValue = response.getData0(); break;
		case  3: byteValue = response.getData1(); break;
		case  4: byteValue = response.getData2(); break;
		case  5: byteValue = response.getData3(); break;
		default: throw new IllegalArgumentException("responseByte non valido");
		}
		
		boolean[] boolResponseByte = EncodingUtil.intToBinaryArray(byteValue);
		if (boolResponseByte.length <= requestVar.getResponseBit()) {
			throw new IllegalArgumentException("responseBit non valido");
		}
		
		return boolResponseByte[requestVar.getResponseBit()];
	}
	
}
