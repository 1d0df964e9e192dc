/*
 * Builds a read-online PT-values request for the given device address and block number.
 */
package com.dranomex.weblogger.protocol.sunways.bean.readonlinept;

import com.dranomex.weblogger.protocol.sunways.bean.SunwaysRequest;
import com.dranomex.weblogger.protocol.sunways.constant.CommandCode;

public class ReadOnlinePTValuesRequest extends SunwaysRequest
{
	public ReadOnlinePTValuesRequest(int deviceAddress, int blockNumber)
	{
		super(deviceAddress, CommandCode.READ_ONLINE_PT_VALUE, blockNumber);
	}
}
