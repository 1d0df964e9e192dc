/*
 * Contract for decoding one variable's value out of raw response bytes and logging the inverter
 * type.
 */
package com.dranomex.weblogger.protocol.sunways.bean.parsers;

import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;

public interface ResponseParser {
	public Object getResponseValue(SunwaysVariable variable, int[] responseData);
	
	public void logInverterType(int[] responseData);
}
