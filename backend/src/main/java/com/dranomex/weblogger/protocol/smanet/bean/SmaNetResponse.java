/*
 * Common base for parsed SMA-Net replies: it only forwards header fields to SmaNetFrame. Each
 * concrete subclass decodes its own payload through read, which SmaNetResponseFactory calls right
 * after construction.
 */
package com.dranomex.weblogger.protocol.smanet.bean;

import com.dranomex.weblogger.protocol.Response;
import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.SmaNetHeader;

public abstract class SmaNetResponse extends SmaNetFrame implements Response {
	
	public SmaNetResponse(final NetworkAddress sourceId, final NetworkAddress targetId, final ControlByte controlByte, final int packetCounter,
			final int commandCode) {
		super(sourceId, targetId, controlByte, packetCounter, commandCode);
	}
	
	public SmaNetResponse(final SmaNetHeader header) {
		super(header);
	}
	
}
