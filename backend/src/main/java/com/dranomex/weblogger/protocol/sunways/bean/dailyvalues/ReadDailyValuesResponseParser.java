/*
 * Parser for daily values replies that uses the shared decoding unchanged.
 */
package com.dranomex.weblogger.protocol.sunways.bean.dailyvalues;

import com.dranomex.weblogger.protocol.sunways.bean.parsers.BaseResponseParser;
import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;

public class ReadDailyValuesResponseParser extends BaseResponseParser{

	@Override
	public Object getResponseValue(SunwaysVariable variable,int[] response) {
		// Passes variable and raw reply straight to the base decoder.
		return decodeResponseValue(variable,response);
	}
}
