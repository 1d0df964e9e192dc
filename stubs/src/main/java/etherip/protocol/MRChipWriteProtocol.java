/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * CIP Write Tag service (0x4D): writes the value of a tag.
 */

package etherip.protocol;

import etherip.types.CIPData;

import java.nio.ByteBuffer;

public class MRChipWriteProtocol implements Protocol {

	private final byte[] path;
	private final CIPData value;

	public MRChipWriteProtocol(String tag, CIPData value) {
		this.path = CIPPath.of(tag);
		this.value = value;
	}

	@Override
	public int getRequestSize() {
		return 2 + path.length + (value.isStruct() ? 4 : 2) + 2 + value.getRawData().length;
	}

	@Override
	public void encode(ByteBuffer buf) {
		buf.put((byte) 0x4D);
		buf.put((byte) (path.length / 2));
		buf.put(path);
		buf.putShort((short) value.getTypeCode());
		if (value.isStruct()) {
			buf.putShort((short) value.getStructHandle());
		}
		buf.putShort((short) value.getElementCount());
		buf.put(value.getRawData());
	}

	@Override
	public void decode(ByteBuffer buf, int available) throws Exception {
		CIPPath.checkReply(buf, 0x4D);
	}
}
