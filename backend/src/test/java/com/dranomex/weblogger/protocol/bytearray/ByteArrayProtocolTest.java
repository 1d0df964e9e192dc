package com.dranomex.weblogger.protocol.bytearray;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.bytearray.schema.xmod.ByteArrayVariable;

import java.io.DataInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The bytearray job sends a request as long as the reply structure, reads the reply once per poll
 * (variables with the same request share it) and decodes the field at replyDataIndex: integers
 * big-endian, floats as the device sends them (low byte first), u8b one bit of a byte.
 */
public class ByteArrayProtocolTest {

	private static final String STRUCTURE = "u8b, u16, i16, f, u32";

	private static ByteArrayVariable var(int id, int index, Integer bit) {
		ByteArrayVariable v = ProtocolTestSupport.variable(new ByteArrayVariable(), id, "field " + index);
		v.setReplyStructure(STRUCTURE);
		v.setReplyDataIndex(index);
		v.setReplyDataIndexBit(bit);
		return v;
	}

	@Test
	void replyFieldsAreDecoded() throws Exception {
		List<byte[]> requests = new CopyOnWriteArrayList<byte[]>();
		byte[] reply = { 0x05, 0x01, 0x02, (byte) 0xFF, (byte) 0xFE, 0x00, 0x00, (byte) 0xC0, 0x3F,
				(byte) 0xF0, 0x00, 0x00, 0x01 };
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] request = new byte[13];
			in.readFully(request);
			requests.add(request);
			s.getOutputStream().write(reply);
			s.getOutputStream().flush();
			in.read(); // until the controller closes the connection at cleanup
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("bytearray", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(51, "bytearray", "127.0.0.1", peer.port()), 0);
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
					var(1, 0, 2), var(2, 0, 1), var(3, 1, null), var(4, 2, null), var(5, 3, null), var(6, 4, null));
			assertEquals(Map.of(1, true, 2, false, 3, 258, 4, -2, 5, 1.5f, 6, 0xF0000001L), values);
			// one request for the shared structure: as many zero bytes as the reply holds
			assertEquals(1, requests.size());
			assertArrayEquals(new byte[13], requests.get(0));
		}
	}

	@Test
	void replyInTwoSegmentsIsReadWhole() throws Exception {
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			DataInputStream in = new DataInputStream(s.getInputStream());
			in.readFully(new byte[13]);
			s.getOutputStream().write(new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 });
			s.getOutputStream().flush();
			Thread.sleep(200);
			s.getOutputStream().write(new byte[] { 0x00, 0x00, 0x00, 0x07 });
			s.getOutputStream().flush();
			in.read();
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("bytearray", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(51, "bytearray", "127.0.0.1", peer.port()), 0);
			assertEquals(Map.of(6, 7L), ProtocolTestSupport.poll(pc, var(6, 4, null)));
		}
	}
}
