/*
 * Turns the four data bytes of a reply into a float by packing them big-endian into one int and
 * reading those bits as an IEEE 754 single.
 */
package com.dranomex.weblogger.protocol.powerone;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneResponse;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;

public class FloatResponseParser implements ResponseParser {

	@Override
	public Object getValue(PoweroneResponse response, PoweroneVariable requestVar) {
		return parseFloatValue(response);
	}
	
	private float parseFloatValue(PoweroneResponse response) {
		//Questi comandi possono restituire esclusivamente un float
		int completeVal = (response.getData0() << 24) + (response.getData1() << 16) + (response.getData2() << 8) + response.getData3();
		// Example: bytes 0x3F, 0x80, 0x00, 0x00 pack to 0x3F800000, which reads as 1.0f.
		return Float.intBitsToFloat(completeVal);
	}

}
