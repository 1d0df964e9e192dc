/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * data of RegisterSession: protocol version 1, no options.
 */

package etherip.protocol;

import java.nio.ByteBuffer;

public class RegisterSessionProtocol implements Protocol {

	@Override
	public int getRequestSize() {
		return 4;
	}

	@Override
	public void encode(ByteBuffer buf) {
		buf.putShort((short) 1);
		buf.putShort((short) 0);
	}

	@Override
	public void decode(ByteBuffer buf, int available) {
		buf.position(buf.position() + Math.min(available, buf.remaining()));
	}
}
