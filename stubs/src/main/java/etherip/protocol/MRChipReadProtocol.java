/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * CIP Read Tag service (0x4C): reads elements of a tag; getData() gives the value after execute.
 */

package etherip.protocol;

import etherip.types.CIPData;

import java.nio.ByteBuffer;

public class MRChipReadProtocol implements Protocol {

	private final byte[] path;
	private final short elements;
	private CIPData data;

	public MRChipReadProtocol(String tag, short elements) {
		this.path = CIPPath.of(tag);
		this.elements = elements;
	}

	public CIPData getData() {
		return data;
	}

	@Override
	public int getRequestSize() {
		return 2 + path.length + 2;
	}

	@Override
	public void encode(ByteBuffer buf) {
		buf.put((byte) 0x4C);
		buf.put((byte) (path.length / 2));
		buf.put(path);
		buf.putShort(elements);
	}

	@Override
	public void decode(ByteBuffer buf, int available) throws Exception {
		int start = buf.position();
		CIPPath.checkReply(buf, 0x4C);
		int type = buf.getShort() & 0xFFFF;
		int handle = 0;
		if (type == CIPData.STRUCT_CODE) {
			handle = buf.getShort() & 0xFFFF;
		}
		int len = Math.max(0, Math.min(buf.remaining(), available - (buf.position() - start)));
		byte[] raw = new byte[len];
		buf.get(raw);
		data = new CIPData(type, handle, raw);
	}

	@Override
	public String toString() {
		return "MRChipReadProtocol(" + (data != null ? data : "no data") + ")";
	}
}
