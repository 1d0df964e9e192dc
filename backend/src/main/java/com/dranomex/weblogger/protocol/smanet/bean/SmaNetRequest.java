/*
 * Serialises an outgoing SMA-Net frame into a ByteQueue, one byte per push. The order is source
 * address, target address, control byte, packet counter, command code, then each payload value.
 * parseHeader in SmaNetResponseFactory reads the same seven-byte header layout back.
 */
package com.dranomex.weblogger.protocol.smanet.bean;

import com.dranomex.weblogger.protocol.Request;
import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.SmaNetHeader;
import com.serotonin.util.queue.ByteQueue;

public class SmaNetRequest extends SmaNetFrame implements Request {
	protected boolean hasResponse = true;

	public SmaNetRequest() {
	}

	public SmaNetRequest(final SmaNetHeader header) {
		super(header);
	}

	public SmaNetRequest(final NetworkAddress sourceId, final NetworkAddress targetId, final ControlByte controlByte,
			final int packetCounter, final int commandCode, final int[] userData) {
		super(sourceId, targetId, controlByte, packetCounter, commandCode, userData);
	}

	@Override
	public void write(ByteQueue queue) {
		writeNetworkAddress(queue, sourceId);
		writeNetworkAddress(queue, targetId);
		queue.push(controlByte.toIntValue());
		queue.push(packetCounter);
		queue.push(commandCode);
		for (int v : userData) {
			queue.push(v);
		}
	}

	public boolean hasResponse() {
		return hasResponse;
	}

	private void writeNetworkAddress(ByteQueue queue, NetworkAddress address) {
		queue.push(address.getDevice());
		// Packs the bus into the high nibble and the string into the low one: bus 2 and string 3
		// give 0x23. readNetworkAddress splits that byte the same way.
		queue.push((address.getBus() << 4) + address.getString());

	}

}
