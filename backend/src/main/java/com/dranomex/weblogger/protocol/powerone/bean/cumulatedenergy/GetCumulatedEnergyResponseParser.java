/*
 * Decodes the cumulated energy reply as a big-endian 32-bit integer built from the four data
 * bytes.
 */
package com.dranomex.weblogger.protocol.powerone.bean.cumulatedenergy;

import com.dranomex.weblogger.protocol.powerone.ResponseParser;
import com.dranomex.weblogger.protocol.powerone.bean.PoweroneResponse;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;

public class GetCumulatedEnergyResponseParser implements ResponseParser {

	@Override
	public Object getValue(PoweroneResponse response, PoweroneVariable requestVar) {
		// Example: bytes 0x00, 0x01, 0x00, 0x10 give 65536 + 16 = 65552.
		int energy = (response.getData0() << 24) + (response.getData1() << 16) + (response.getData2() << 8)
				+ response.getData3();
		return energy;
	}
	
}
