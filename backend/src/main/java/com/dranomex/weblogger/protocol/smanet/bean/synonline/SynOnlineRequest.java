/*
 * Builds a syn-online request sent to network address 0,0,0 with packet counter zero and
 * hasResponse false, so no reply is expected. Its user data is the current time in whole seconds.
 */
package com.dranomex.weblogger.protocol.smanet.bean.synonline;

import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.bean.SmaNetRequest;
import com.dranomex.weblogger.protocol.smanet.constant.CommandCode;

public class SynOnlineRequest extends SmaNetRequest {
	public SynOnlineRequest(NetworkAddress sourceId) {
		this.hasResponse = false;
		this.sourceId = sourceId;
		this.targetId = new NetworkAddress(0, 0, 0);
		this.controlByte = new ControlByte(true, true, false);
		this.packetCounter = 0;
		this.commandCode = CommandCode.CMD_SYN_ONLINE;
		long syncSeconds = System.currentTimeMillis()/1000;
		// The seconds are split into four bytes, least significant first. The last entry is
		// shifted by 24 without masking, so any bits above 32 remain in it.
		this.userData = new int[] {
				(int)(syncSeconds & 0xFF),
				(int)((syncSeconds & 0xFF00) >>> 8),
				(int)((syncSeconds & 0xFF0000) >>> 16),
				(int)(syncSeconds >>> 24)
		};
	}

}
