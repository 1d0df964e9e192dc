/*
 * Converts a channel's data format between its object form and the type names used in the XML
 * schema. toXmlString tests the format's predicates in a fixed order and returns the name of the
 * first one that holds. toObject goes the other way, from the schema enum to the integer code
 * passed to the ChannelDataFormat constructor.
 */
package com.dranomex.weblogger.protocol.smanet.util;

import com.dranomex.weblogger.protocol.smanet.ChannelDataFormat;
import com.dranomex.weblogger.protocol.smanet.schema.xmod.DataFormatType;

public class ChannelDataFormatConverter {
	private static final String ARRAY_TYPE = "array";
	private static final String BYTE_TYPE = "byte"; 
	private static final String WORD_TYPE = "word"; 
	private static final String DWORD_TYPE = "dword"; 
	private static final String FLOAT4_TYPE = "float4"; 
	private static final String FLOAT8_TYPE = "float8"; 
	
	public static String toXmlString(ChannelDataFormat channelDataFormat){
		// Array is tested first, so an array format reports "array" whatever the other predicates
		// say; a format matching none of them throws IllegalArgumentException.
		if (channelDataFormat.isArray())
			return ARRAY_TYPE;
		if(channelDataFormat.isByteVal()){
			return BYTE_TYPE;
		}
		if(channelDataFormat.isWord()){
			return WORD_TYPE;
		}
		if(channelDataFormat.isDword()){
			return DWORD_TYPE;
		}
		if(channelDataFormat.isFloat4()){
			return FLOAT4_TYPE;
		}
		if(channelDataFormat.isFloat8()){
			return FLOAT8_TYPE;
		}
		throw new IllegalArgumentException("Formato non riconosciuto");
	}
	
	public static ChannelDataFormat toObject(DataFormatType type, Integer arraySize){
		switch(type){
		case ARRAY:
			// Shifts bind tighter than |, so for arraySize 4 this is 8 | 1024 = 1032. A null
			// arraySize fails on unboxing.
			return new ChannelDataFormat(1 << 3 | arraySize << 8);		
		case BYTE:
			return new ChannelDataFormat(0);
		case WORD:
			return new ChannelDataFormat(1);
		case DWORD:
			return new ChannelDataFormat(2);
		case FLOAT_4:
			return new ChannelDataFormat(4);
		case FLOAT_8:
			return new ChannelDataFormat(5);
		default:
			throw new IllegalArgumentException("Formato non riconosciuto");
		}
	}
	
}
