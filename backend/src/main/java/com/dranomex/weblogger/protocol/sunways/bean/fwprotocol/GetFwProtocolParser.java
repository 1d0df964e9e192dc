/*
 * Turns the bytes of a firmware/protocol-version response into a string by writing each byte's
 * decimal value one after another, with no separator.
 */
package com.dranomex.weblogger.protocol.sunways.bean.fwprotocol;

import com.dranomex.weblogger.protocol.sunways.bean.parsers.BaseResponseParser;
import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;

public class GetFwProtocolParser extends BaseResponseParser
{
	@Override
	public Object getResponseValue(SunwaysVariable variable, int[] responseData)
	{
		StringBuilder output = new StringBuilder();
		// Index 13 is always skipped, wherever the variable starts. Example: bytes 1, 2, 0 at
		// indices 12, 13, 14 with length 3 give "10".
		for(int i = variable.getBytePosition();i < variable.getBytePosition() + variable.getLength();i++) if(i != 13) output.append(responseData[i]);
		return output.toString();
	}
}
