/*
 * Builds the firmware/protocol-version request for a device address, always with a block value of
 * 1.
 */
package com.dranomex.weblogger.protocol.sunways.bean.fwprotocol;

import com.dranomex.weblogger.protocol.sunways.bean.SunwaysRequest;
import com.dranomex.weblogger.protocol.sunways.constant.CommandCode;

public class GetFwProtocolRequest extends SunwaysRequest
{
	public GetFwProtocolRequest(int deviceAddress)
	{
		super(deviceAddress, CommandCode.FIRMWARE_PROTOCOL_VERSION, 1);
	}
}
