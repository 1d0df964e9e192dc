/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * data of SendRRData: a null address item and an unconnected data item holding the body.
 */

package etherip.protocol;

import java.nio.ByteBuffer;

public class SendRRDataProtocol implements Protocol {

	private final Protocol body;

	public SendRRDataProtocol(Protocol body) {
		this.body = body;
	}

	@Override
	public int getRequestSize() {
		return 16 + body.getRequestSize();
	}

	@Override
	public void encode(ByteBuffer buf) throws Exception {
		buf.putInt(0);
		buf.putShort((short) 0);
		buf.putShort((short) 2);
		buf.putShort((short) 0x0000);
		buf.putShort((short) 0);
		buf.putShort((short) 0x00B2);
		buf.putShort((short) body.getRequestSize());
		body.encode(buf);
	}

	@Override
	public void decode(ByteBuffer buf, int available) throws Exception {
		buf.getInt();
		buf.getShort();
		int items = buf.getShort() & 0xFFFF;
		int dataLength = 0;
		for (int i = 0; i < items; i++) {
			int type = buf.getShort() & 0xFFFF;
			int len = buf.getShort() & 0xFFFF;
			if (type == 0x00B2 || type == 0x00B1) {
				dataLength = len;
				break;
			}
			buf.position(buf.position() + len);
		}
		body.decode(buf, dataLength);
	}
}
