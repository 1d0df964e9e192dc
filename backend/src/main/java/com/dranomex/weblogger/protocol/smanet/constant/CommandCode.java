/*
 * Numeric command codes written into SMA Net requests, for example the get-data code used by
 * GetDataRequest and the syn-online code used by SynOnlineRequest.
 */
package com.dranomex.weblogger.protocol.smanet.constant;

public class CommandCode {
	public static final int CMD_GET_NET = 0x01;
	public static final int CMD_SEARCH_DEV = 0x02;
	public static final int CMD_CFG_NETADR = 0x03;
	public static final int CMD_GET_NET_START = 0x06;
	public static final int CMD_GET_CINFO = 0x09;
	public static final int CMD_SYN_ONLINE = 0x0a;
	public static final int CMD_GET_DATA = 0x0b;
}
