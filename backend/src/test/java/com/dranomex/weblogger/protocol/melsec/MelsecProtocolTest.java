/*
 * Polls the melsec controller against a loopback TCP peer that plays an MC 3E binary PLC, once
 * with one read per variable and once with the model's batch-read flag on. The peer decodes each
 * request frame and serves words from d and bits from m. It refuses out-of-range or unknown
 * requests with end code C056. poll seeds fixed register values, registers the device and model in
 * the catalog, and shuts the controller down after one poll. typed and assertTyped pair a variable
 * of each data type with its expected value, so both modes share the same checks.
 */
package com.dranomex.weblogger.protocol.melsec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecDataType;
import com.dranomex.weblogger.protocol.melsec.schema.xmod.MelsecVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.BatchRead;
import com.dranomex.weblogger.schema.xmod.Communication;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * MELSEC MC protocol (3E binary frames, HslCommunication MelsecMcNet) against a PLC on loopback
 * holding D0-D1999 (words) and M0-M1999 (bits); reads past the end get end code C056.
 */
public class MelsecProtocolTest {

	/**
	 * D-register and M-bit images of the PLC; JUnit creates a new instance per test, so values set
	 * in one test do not carry over.
	 */
	private final short[] d = new short[2000];
	private final boolean[] m = new boolean[2000];

	private void plc(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		while (true) {
			// The 9-byte request header; bytes 7-8 hold the little-endian length of the rest of
			// the frame.
			byte[] head = new byte[9];
			try {
				in.readFully(head);
			} catch (java.io.EOFException closed) {
				return;
			}
			// For example, header bytes 0x0C 0x00 give a 12-byte body, exactly the fields listed
			// below.
			byte[] body = new byte[(head[7] & 0xFF) | (head[8] & 0xFF) << 8];
			in.readFully(body);
			// body: timer(2) command(2) subcommand(2) address(3) device(1) points(2)
			boolean bits = body[4] == 1;
			int address = (body[6] & 0xFF) | (body[7] & 0xFF) << 8 | (body[8] & 0xFF) << 16;
			int device = body[9] & 0xFF;
			int points = (body[10] & 0xFF) | (body[11] & 0xFF) << 8;
			// Only command 0x0401 (bytes 01 04) on D (0xA8) or M (0x90) inside 0-1999 gets data.
			// Body byte 4 equal to 1 marks a bit-unit read. For example, D1999 with 2 points gives
			// 2001 > 2000 and is refused.
			boolean ok = body[2] == 1 && body[3] == 4 && address + points <= 2000 && (device == 0xA8 || device == 0x90);
			// Bit replies pack two points per byte, so 3 points need 2 bytes; word replies take 2
			// bytes per point.
			byte[] data = new byte[ok ? (bits ? (points + 1) / 2 : points * 2) : 0];
			for (int i = 0; ok && i < points; i++) {
				if (bits) {
					// A bit read on D, or a word read on M, returns zeros rather than an error.
					boolean on = device == 0x90 ? m[address + i] : false;
					// Even points go in the high nibble and odd points in the low one: M10 read
					// alone as 1 point gives byte 0x10.
					data[i / 2] |= (on ? 1 : 0) << (i % 2 == 0 ? 4 : 0);
				} else {
					short w = device == 0xA8 ? d[address + i] : 0;
					data[2 * i] = (byte) w;
					data[2 * i + 1] = (byte) (w >> 8);
				}
			}
			// The reply has subheader D0 00 and the request's bytes 2-6 copied unchanged. Then
			// come a data length that counts the 2-byte end code, the end code, and the data.
			byte[] reply = new byte[11 + data.length];
			reply[0] = (byte) 0xD0;
			System.arraycopy(head, 2, reply, 2, 5);
			reply[7] = (byte) (data.length + 2);
			reply[8] = (byte) ((data.length + 2) >> 8);
			if (!ok) {
				// End code 0xC056, written low byte first; data stays empty on error.
				reply[9] = 0x56;
				reply[10] = (byte) 0xC0;
			}
			System.arraycopy(data, 0, reply, 11, data.length);
			out.write(reply);
			out.flush();
		}
	}

	private static MelsecVariable var(int id, String area, String address, MelsecDataType type) {
		MelsecVariable v = ProtocolTestSupport.variable(new MelsecVariable(), id, area + address);
		v.setMemArea(area);
		v.setAddress(address);
		v.setMelsecDataType(type);
		return v;
	}

	private Map<Integer, Object> poll(boolean batchRead, MelsecVariable... variables) throws Exception {
		// The register image is shared by every poll. INT_32 and FLOAT must be read low word
		// first, as the values at D102-D105 are stored.
		d[100] = -5;
		d[102] = (short) 70000; // 70000 = 0x00011170: low word first
		d[103] = 1;
		int bits = Float.floatToIntBits(1.5f);
		d[104] = (short) bits;
		d[105] = (short) (bits >>> 16);
		d[106] = 7;
		// 0x0008 has only bit 3 set, which variable 5 reads.
		d[110] = 0x0008;
		m[10] = true;
		try (TcpPeer peer = new TcpPeer(this::plc)) {
			Device device = ProtocolTestSupport.device(batchRead ? 102 : 101, "melsec", "127.0.0.1", peer.port());
			device.getConfig().setS7Rack(0); // network number
			device.getConfig().setS7Slot(0); // station number
			device.getConfig().setMelsecPlcType("MCNET");
			com.dranomex.weblogger.schema.xmod.Device model = new com.dranomex.weblogger.schema.xmod.Device();
			model.setCommunication(new Communication());
			model.getCommunication().setBatchRead(new BatchRead());
			model.getCommunication().getBatchRead().setEnabled(batchRead); // xmod batchRead
			// The catalog model carries the batch-read flag the controller finds for this device.
			ProtocolTestSupport.registerCatalog(device, model);
			ProtocolController pc = ProtocolTestSupport.controller("melsec", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			try {
				return ProtocolTestSupport.poll(pc, variables);
			} finally {
				// Shutdown runs inside the peer's try block, so the controller stops before the
				// peer is closed.
				pc.shutdown();
			}
		}
	}

	private static MelsecVariable[] typed() {
		MelsecVariable bit3 = var(5, "D", "110", MelsecDataType.BOOLEAN);
		bit3.setBit((short) 3);
		return new MelsecVariable[] { var(1, "D", "100", MelsecDataType.INT_16), var(2, "D", "102", MelsecDataType.INT_32),
				var(3, "D", "104", MelsecDataType.FLOAT), var(4, "M", "10", MelsecDataType.BOOLEAN), bit3 };
	}

	private static void assertTyped(Map<Integer, Object> values) {
		assertEquals((short) -5, values.get(1));
		assertEquals(70000, values.get(2));
		assertEquals(1.5f, values.get(3));
		assertEquals(Boolean.TRUE, values.get(4));
		assertEquals(1, values.get(5)); // bit 3 of a data register
	}

	@Test
	void registersReachTheVariablesOneReadEach() throws Exception {
		MelsecVariable[] typed = typed();
		Map<Integer, Object> values = poll(false, typed[0], typed[1], typed[2], typed[3], typed[4],
				var(6, "D", "1999", MelsecDataType.INT_32));
		assertTyped(values);
		// the PLC refuses D1999-D2000: no value, the other variables are still read
		assertEquals(6, values.size());
		assertNull(values.get(6));
	}

	@Test
	void batchReadsGiveTheSameValues() throws Exception {
		// each type is read as one block from its lowest address; a variable's place in the
		// block depends on how many words its type takes
		MelsecVariable[] typed = typed();
		// D106 holds 7 and D107 holds 0, so an INT_32 read low word first gives 7 + 0 * 65536 = 7
		// only if its offset in the block is right.
		Map<Integer, Object> values = poll(true, typed[0], typed[1], typed[2], typed[3], typed[4], var(7, "D", "106", MelsecDataType.INT_32));
		assertTyped(values);
		assertEquals(7, values.get(7));
	}

	@Test
	void batchWindowsStartAtTheirOwnLowestAddress() throws Exception {
		// D100 and D700 span 600 addresses: two 500-address windows
		d[700] = 9;
		// Both values must come back; a single window starting at D100 would cover only 500
		// addresses and stop short of D700.
		Map<Integer, Object> values = poll(true, var(1, "D", "100", MelsecDataType.INT_16), var(8, "D", "700", MelsecDataType.INT_16));
		assertEquals((short) -5, values.get(1));
		assertEquals((short) 9, values.get(8));
	}
}
