/*
 * Holds the byte values that frame a Fronius SC packet on the serial line, the escape byte with
 * the codes that stand in for reserved bytes, and the packet size limits. unescape turns one
 * escape code back into the byte it represents.
 */
package com.dranomex.weblogger.protocol.froniussc.constant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Packets {

	private static final Logger logger = LoggerFactory.getLogger(Packets.class);
	
	/**
	 * 31h
	 */
	public static final byte START_OF_PACKET = 0x31;
	
	/**
	 * 32h
	 */
	public static final byte END_OF_PACKET = 0x32;
	
	/**
	 * 1bh
	 */
	public static final byte ESCAPE = 0x1b;
	
	public static final byte ESCAPE_ESCAPE = ESCAPE;
	public static final byte ESCAPE_START_OF_PACKET = 0x1c;
	public static final byte ESCAPE_END_OF_PACKET = 0x1d;
	
	/**
	 * Used by Decoder as its maximum frame length.
	 */
	public static final int MAX_SIZE = 100;
	
	public static final int MIN_SIZE = 7;
	
	/**
	 * Maps an escape code to the byte it stands for: 1bh stays 1bh, 1ch gives 31h and 1dh gives
	 * 32h. Any other byte is logged at debug level and returned unchanged.
	 */
	public static byte unescape(byte escaped) {
		byte result;
		
		switch(escaped) {
		case ESCAPE_ESCAPE:
			result = (byte) (escaped & 0xFF);
			break;
		case ESCAPE_START_OF_PACKET:
			result = (byte) (START_OF_PACKET & 0xFF);
			break;
		case ESCAPE_END_OF_PACKET:
			result = (byte) (END_OF_PACKET & 0xFF);
			break;
		default:
			logger.debug("Unescape di carattere non previsto: {}", escaped);
			result = escaped;
		}
		
		return result;
	}
}
