/*
 * Request for daily values: the address and block come from the caller, and the command code is
 * fixed.
 */
package com.dranomex.weblogger.protocol.sunways.bean.dailyvalues;

import com.dranomex.weblogger.protocol.sunways.bean.SunwaysRequest;

/**
 * Everything it writes comes from SunwaysRequest.write.
 */
public class ReadDailyValuesRequest extends SunwaysRequest{
	
	/**
	 * @param deviceAddress Indirizzo dell'inverter da interrogare
	 * @param blockNumber Numero del blocco da leggere
	 */
	public ReadDailyValuesRequest(int deviceAddress, int blockNumber){
		/* Command code for Sunways ReadDailyValuesRequest: */
		super(deviceAddress, 0x3, blockNumber);
	}
}
