/*
 * Shared decoding for Sunways response parsers. It reads a variable's bytes as a big-endian
 * unsigned integer and can pick out one bit of that value. It also logs the inverter type taken
 * from the wr code byte. Subclasses override getResponseValue; the base version only throws.
 */
package com.dranomex.weblogger.protocol.sunways.bean.parsers;

import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;
import com.dranomex.weblogger.protocol.util.EncodingUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseResponseParser implements ResponseParser 
{
	private static final Logger logger = LoggerFactory.getLogger(BaseResponseParser.class);
	
	/**
	 * The wr code is read from this byte position here and in ReadOnlineResponseParser's overflow
	 * calculation.
	 */
	protected static final int WRCODE_BYTE_POSITION = 11;	
	private static final Map<Integer, String> inverterTypeMap = new HashMap<Integer, String>();	
	static {
		// Every key is a combination of the bits in mask 58, so each can come out of
		// logInverterType; any masked value not listed logs as null.
		inverterTypeMap.put(10, "NT1800");
		inverterTypeMap.put(26, "NT 850 V");
		inverterTypeMap.put(50, "NT 750 V");
		inverterTypeMap.put(2, "NT10000");
		inverterTypeMap.put(58, "AT");
		inverterTypeMap.put(18, "NT3+ (except 10k)");
		inverterTypeMap.put(34, "NT3+ (10k)");
		inverterTypeMap.put(42, "PT");
	}
	
	protected Object decodeResponseValue(SunwaysVariable variable, int[] responseData)
	{
		int value = 0;
		// The first byte is the most significant. Example: position 4, length 2, bytes 0x01, 0x02
		// give 0x0102 = 258.
		int endByte = variable.getBytePosition() + variable.getLength() - 1;
		for(int i = endByte;i >= variable.getBytePosition();i--)
		{
			value += responseData[i] << (8 * (endByte - i));
		}
		// With no bit set, the result is a boxed Integer, which callers cast to Integer or Number;
		// otherwise it is the element at that bit index of EncodingUtil's array.
		if(variable.getBit() == null) return value;
		else 
		{
			return EncodingUtil.intToBinaryArray(value)[variable.getBit()];			
		}
	}
	
	public void logInverterType(int[] responseData)
	{
		// Recupero il wr code
		logger.debug("Recupero il wr code");
		SunwaysVariable wrCodeVar = new SunwaysVariable();
		wrCodeVar.setBytePosition(WRCODE_BYTE_POSITION);
		wrCodeVar.setLength(1);
		Integer wrCode = (Integer) decodeResponseValue(wrCodeVar, responseData);
		// Calcolo il inverter type, maschero solamente i bit a 1 definiti dal tipo di inverter, in formato binario 00111010
		int inverterType = wrCode & 58;
		logger.debug("Inverter type = {} {}",inverterType, inverterTypeMap.get(inverterType));
	}
	
	public Object getResponseValue(SunwaysVariable variable, int[] responseData)
	{
		// Any command that reaches this base class without an override fails at runtime.
		throw new RuntimeException("Not implemented");
	}
}
