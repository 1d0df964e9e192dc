/*
 * Request for channel descriptions. Both constructors set the header fields directly, with the
 * channel-info command code and a fixed control byte, and leave the payload empty, so write emits
 * only the seven header bytes.
 */
package com.dranomex.weblogger.protocol.smanet.bean.getcinfo;

import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetRequest;
import com.dranomex.weblogger.protocol.smanet.constant.CommandCode;

public class GetChannelInfoRequest extends SmaNetRequest {
	
	public GetChannelInfoRequest(final NetworkAddress sourceId, final NetworkAddress targetId) {
		// The packet counter defaults to 0 here; the second constructor lets the caller choose it.
		initRequest(sourceId, targetId, 0);
	}
	
	public GetChannelInfoRequest(final NetworkAddress sourceId, final NetworkAddress targetId, final int packetCounter) {
		initRequest(sourceId, targetId, packetCounter);
	}
	
	private void initRequest(final NetworkAddress sourceId, final NetworkAddress targetId, final int packetCounter) {
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.controlByte = new ControlByte(false, true, false);
		this.packetCounter = packetCounter;
		this.commandCode = CommandCode.CMD_GET_CINFO;
	}
	
}
