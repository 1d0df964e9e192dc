/*
 * Decodes PT online values. In block 1, the values at byte positions 1 and 3 are multiplied by a
 * power-of-ten scale read from byte 0 and returned as BigDecimal. All other variables come back as
 * the plain decoded value.
 */
package com.dranomex.weblogger.protocol.sunways.bean.readonlinept;

import com.dranomex.weblogger.protocol.sunways.bean.parsers.BaseResponseParser;
import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadOnlinePTValuesResponseParser extends BaseResponseParser
{
	private static final Logger logger = LoggerFactory.getLogger(ReadOnlinePTValuesResponseParser.class);	
	private static final int BLOCKNUMBER_WITH_SCALING = 1;
	private static final int PAC_POSITION = 1;
	private static final int QAC_POSITION = 3;
	private static final int SCALE_BYTE_POSITION = 0;	
	
	@Override
	public Object getResponseValue(SunwaysVariable variable, int[] responseData)
	{
		if(variable.getBlockNumber() == BLOCKNUMBER_WITH_SCALING)
		{
			// A scaled value's type is BigDecimal, not Integer, so callers must accept either
			// type.
			if(variable.getBytePosition() == PAC_POSITION || variable.getBytePosition() == QAC_POSITION) return getScale(responseData).multiply(BigDecimal.valueOf(((Number) decodeResponseValue(variable, responseData)).intValue()));
			else return decodeResponseValue(variable, responseData);
		}
		else return decodeResponseValue(variable, responseData);		
	}
	
	private BigDecimal getScale(int[] responseData)
	{
		logger.debug("Recupero la scalatura");
		SunwaysVariable scaleVar = new SunwaysVariable();
		scaleVar.setBytePosition(SCALE_BYTE_POSITION);
		scaleVar.setLength(1);
		// The cast works because a variable with no bit set always decodes to an Integer.
		int encodedScale = (int) decodeResponseValue(scaleVar, responseData);
		// The low nibble is the exponent, and any bit in the high nibble makes the exponent
		// negative with one extra step. Example: 0x02 gives 100, and 0x12 gives 10^-3 = 0.001.
		int exp = encodedScale & 15;
		boolean positive = (encodedScale & 240) == 0;
		BigDecimal scale = BigDecimal.valueOf(Math.pow(10, (positive)? exp : -(exp + 1)));
		logger.debug("Scalatura={}", scale);
		return scale;
	}
}
