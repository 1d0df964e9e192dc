/*
 * Builds a read-online-values request for the given device address and block number.
 */
package com.dranomex.weblogger.protocol.sunways.bean.readonline;

import com.dranomex.weblogger.protocol.sunways.bean.SunwaysRequest;
import com.dranomex.weblogger.protocol.sunways.constant.CommandCode;

public class ReadOnlineValuesRequest extends SunwaysRequest
{
	public ReadOnlineValuesRequest(int deviceAddress, int blockNumber)
	{
		super(deviceAddress, CommandCode.READ_ONLINE_VALUE, blockNumber);
	}
}
