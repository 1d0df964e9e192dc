/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * request path of a tag name: ANSI symbolic segments, and member segments for "[n]" indexes.
 */

package etherip.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class CIPPath {

	private CIPPath() {
	}

	static byte[] of(String tag) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String part : tag.split("\\.")) {
			String name = part;
			Integer index = null;
			int b = part.indexOf('[');
			if (b >= 0 && part.endsWith("]")) {
				name = part.substring(0, b);
				index = Integer.parseInt(part.substring(b + 1, part.length() - 1).trim());
			}
			byte[] n = name.getBytes(StandardCharsets.US_ASCII);
			out.write(0x91);
			out.write(n.length);
			out.write(n, 0, n.length);
			if (n.length % 2 == 1) {
				out.write(0);
			}
			if (index != null) {
				if (index < 256) {
					out.write(0x28);
					out.write(index);
				} else {
					out.write(0x29);
					out.write(0);
					out.write(index & 0xFF);
					out.write(index >> 8);
				}
			}
		}
		return out.toByteArray();
	}

	/** reads the reply header of a CIP service (service, reserved, status, extended status) */
	static void checkReply(ByteBuffer buf, int expectedService) throws Exception {
		int service = buf.get() & 0xFF;
		buf.get();
		int status = buf.get() & 0xFF;
		int extWords = buf.get() & 0xFF;
		int ext = 0;
		for (int i = 0; i < extWords; i++) {
			ext = buf.getShort() & 0xFFFF;
		}
		if (service != (expectedService | 0x80)) {
			throw new Exception(String.format("Reply to service 0x%02X instead of 0x%02X", service & 0x7F, expectedService));
		}
		if (status != 0) {
			throw new Exception(String.format("CIP error 0x%02X (extended 0x%04X)", status, ext));
		}
	}
}
