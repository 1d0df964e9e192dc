package com.dranomex.weblogger.protocol.smanet.msg;

/**
 * Start and stop share 0x7E, which is why payload bytes equal to 0x7E are escaped. ACCM 0xE0000
 * has bits 17 to 19 set, covering bytes 0x11 to 0x13.
 */
public class PPPFrameConstants {
	/* Constant for frame start */
	public static final int PPP_FRAME_START = 0x7E;
	/* Constant for frame address */
	public static final int PPP_FRAME_ADDRESS = 0xFF;
	/* Constant for frame control */
	public static final int PPP_FRAME_CONTROL = 0x03;
	/* Constant for frame stop */
	public static final int PPP_FRAME_STOP = 0x7E;
	/* MSB of protocol header */
	public static final int PPP_FRAME_PROTOCOL_HEADER_MSB = 0x40;
	/* LSB of protocol header */
	public static final int PPP_FRAME_PROTOCOL_HEADER_LSB = 0x41;
	/* Async-Control-Character-Map */
	public static final int ACCM = 0xE0000;
	/* Constant for control escape character */
	public static final int PPP_FRAME_CONTROL_ESCAPE_CHARACTER = 0x7D;
	/* Fixed parameter of escape xor character */
	public static final int PPP_FRAME_ESCAPE_XOR_CHARACTER = 0x20;

}
