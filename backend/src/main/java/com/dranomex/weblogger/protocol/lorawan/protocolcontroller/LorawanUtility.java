/*
 * Holds the latest LorawanBean for each device path in a concurrent map that
 * LorawanProtocolController reads and removes from.
 */
package com.dranomex.weblogger.protocol.lorawan.protocolcontroller;

import java.util.concurrent.ConcurrentHashMap;

public class LorawanUtility {
	private  ConcurrentHashMap<String, LorawanBean> jsonlist = new ConcurrentHashMap<String, LorawanBean>();

	/**
	 * @return the jsonlist
	 */
	public ConcurrentHashMap<String, LorawanBean> getjsonlist() {
		return jsonlist;
	}
	
	
}
