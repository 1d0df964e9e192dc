/*
 * Decodes read-online values. The total-energy value at byte 8 gets an overflow added, worked out
 * from bits of the wr code byte. Every other position is decoded by the base class unchanged.
 */
package com.dranomex.weblogger.protocol.sunways.bean.readonline;

import com.dranomex.weblogger.protocol.sunways.bean.parsers.BaseResponseParser;
import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadOnlineResponseParser extends BaseResponseParser
{
	private static final Logger logger = LoggerFactory.getLogger(ReadOnlineResponseParser.class);
	
	private static final int TOTAL_ENERGY_BYTE_POSITION = 8;	

	@Override
	public Object getResponseValue(SunwaysVariable variable, int[] responseData) 
	{		
		switch(variable.getBytePosition())
		{		
			// Only the byte position is checked, not the block number, so any variable starting at
			// byte 8 gets the overflow added.
			case TOTAL_ENERGY_BYTE_POSITION:
			{
				int overflow = getOverflow(responseData);
				return overflow + ((Integer) decodeResponseValue(variable, responseData)).intValue();
			}
			default:
				return decodeResponseValue(variable, responseData);
		}
	}
	
	private int getOverflow(int[] responseData)
	{
		logger.debug("Recupero il wr code");
		SunwaysVariable wrCodeVar = new SunwaysVariable();
		wrCodeVar.setBytePosition(WRCODE_BYTE_POSITION);
		wrCodeVar.setLength(1);
		Integer wrCode = (Integer) decodeResponseValue(wrCodeVar, responseData);
		// The offset is built from wr code bit 0 (worth 4), bit 2 (worth 8) and bits 6–7 (worth
		// 0–3), so it ranges from 0 to 15. Example: wrCode 197 (11000101) gives 4 + 8 + 3 = 15, an
		// overflow of 983040.
		int decOffset = ((wrCode & 1) << 2) + ((wrCode & 4) << 1) + ((wrCode & 192) >>> 6);
		int overflow = decOffset * 65536;
		logger.debug("Overflow energia totale = {}", overflow);
		return overflow;
	}
}
