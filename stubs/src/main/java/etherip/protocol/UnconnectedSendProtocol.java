/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * CIP Unconnected Send to the connection manager, routed over the backplane to the slot of the
 * controller.
 */

package etherip.protocol;

import java.nio.ByteBuffer;

public class UnconnectedSendProtocol implements Protocol {

	private final int slot;
	private final Protocol body;

	public UnconnectedSendProtocol(int slot, Protocol body) {
		this.slot = slot;
		this.body = body;
	}

	private int bodySize() {
		return body.getRequestSize();
	}

	@Override
	public int getRequestSize() {
		return 10 + bodySize() + (bodySize() % 2) + 4;
	}

	@Override
	public void encode(ByteBuffer buf) throws Exception {
		buf.put((byte) 0x52);
		buf.put((byte) 2);
		buf.put((byte) 0x20);
		buf.put((byte) 0x06);
		buf.put((byte) 0x24);
		buf.put((byte) 0x01);
		buf.put((byte) 0x0A);
		buf.put((byte) 0x0E);
		buf.putShort((short) bodySize());
		body.encode(buf);
		if (bodySize() % 2 == 1) {
			buf.put((byte) 0);
		}
		buf.put((byte) 1);
		buf.put((byte) 0);
		buf.put((byte) 0x01);
		buf.put((byte) slot);
	}

	@Override
	public void decode(ByteBuffer buf, int available) throws Exception {
		// the answer is the one of the embedded request
		body.decode(buf, available);
	}
}
