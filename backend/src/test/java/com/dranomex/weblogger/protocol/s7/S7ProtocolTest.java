/*
 * Runs a fake PLC on a loopback TCP peer that answers moka7's connection steps with canned frames
 * and serves reads from three in-memory byte images. plc reads one TPKT frame at a time, picks a
 * reply by checking fixed offsets of the request, and patches the TPKT length before sending. Each
 * test fills the images first and then polls. One test mixes data types, a string, the CPU status
 * and a read past the end of DB1; the other reads two timers with batch reading turned on.
 */
package com.dranomex.weblogger.protocol.s7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Area;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7DataType;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7VariableCmd;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * S7 over ISO-on-TCP (moka7) against a PLC on loopback: COTP connect, PDU negotiation, then one
 * read-var job per variable (strings: header first, then the text) and the CPU status query.
 */
public class S7ProtocolTest {

	/** DB1 and the marker area of the fake PLC. */
	private final byte[] db1 = new byte[64];
	/**
	 * The marker image, 16 bytes; only byte 5 is set in the test.
	 */
	private final byte[] markers = new byte[16];
	/** Timers: 2 bytes each, addressed by number. */
	private final byte[] timers = new byte[16];

	/**
	 * Serves frames until the client closes the socket. The whole frame, header included, ends up
	 * in pdu, so the offsets below count from the start of the TPKT header.
	 */
	private void plc(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		while (true) {
			byte[] tpkt = new byte[4];
			try {
				in.readFully(tpkt);
			} catch (java.io.EOFException closed) {
				return;
			}
			// TPKT bytes 2 and 3 hold the big-endian frame length, including the 4-byte header.
			byte[] pdu = new byte[((tpkt[2] & 0xFF) << 8 | (tpkt[3] & 0xFF))];
			System.arraycopy(tpkt, 0, pdu, 0, 4);
			in.readFully(pdu, 4, pdu.length - 4);
			byte[] reply;
			if ((pdu[5] & 0xFF) == 0xE0) { // COTP connection request -> confirm
				reply = bytes(0x03, 0, 0, 22, 0x11, 0xD0, 0, 1, 0, 1, 0, 0xC0, 1, 0x0A, 0xC1, 2, 1, 0, 0xC2, 2, 1, 2);
			} else if (pdu[8] == 1 && (pdu[17] & 0xFF) == 0xF0) { // setup communication: PDU 240
				reply = bytes(3, 0, 0, 27, 2, 0xF0, 0x80, 0x32, 3, 0, 0, 4, 0, 0, 8, 0, 0, 0, 0, 0xF0, 0, 0, 1, 0, 1, 0, 0xF0);
			} else if (pdu[8] == 1 && pdu[17] == 4) { // read var
				// The requested element count, big-endian.
				int amount = (pdu[23] & 0xFF) << 8 | (pdu[24] & 0xFF);
				// The 3-byte address counts bits, so shifting right by 3 gives the byte offset: a
				// read at byte 2 arrives as 16 and becomes 2.
				int start = ((pdu[28] & 0xFF) << 16 | (pdu[29] & 0xFF) << 8 | (pdu[30] & 0xFF)) >> 3;
				int area = pdu[27] & 0xFF;
				// Area 0x84 maps to db1 only when the DB number in bytes 25 and 26 is 1, and 0x83
				// maps to the markers. Any other area gets no image and is refused below.
				byte[] image = area == 0x84 && ((pdu[25] & 0xFF) << 8 | (pdu[26] & 0xFF)) == 1 ? db1 : area == 0x83 ? markers : null;
				// Timers are addressed by number at 2 bytes each, so timer 2 starts at byte 4 and
				// each timer counts as 2 bytes.
				if (area == 0x1D) {
					image = timers;
					start = ((pdu[29] & 0xFF) << 8 | (pdu[30] & 0xFF)) * 2;
					amount *= 2;
				}
				// A read that runs past the image is refused: a DINT at 62 needs bytes 62 to 65,
				// but db1 ends at 63.
				boolean ok = image != null && start + amount <= image.length;
				reply = new byte[25 + (ok ? amount : 0)];
				// Byte 21 is the item return code: 0xFF for a served read and 0x0A otherwise. The
				// length in bytes 2 and 3 is 0 here and is patched at the end.
				System.arraycopy(bytes(3, 0, 0, 0, 2, 0xF0, 0x80, 0x32, 3, 0, 0, 5, 0, 0, 2, 0, 0, 0, 0, 4, 1, ok ? 0xFF : 0x0A, 4), 0, reply, 0, 23);
				// The data length is given in bits, so 4 bytes become 32.
				reply[23] = (byte) ((amount * 8) >> 8);
				reply[24] = (byte) (amount * 8);
				if (ok) {
					System.arraycopy(image, start, reply, 25, amount);
				}
			} else { // userdata: CPU status (SZL 0x0424), byte 44 = 0x08 RUN
				// Any other request gets the status reply; every byte not set stays zero.
				reply = new byte[46];
				System.arraycopy(bytes(3, 0, 0, 0, 2, 0xF0, 0x80, 0x32, 7), 0, reply, 0, 9);
				reply[29] = (byte) 0xFF;
				reply[44] = 0x08;
			}
			// The TPKT length is overwritten for every reply, so the templates' own length bytes
			// do not matter.
			reply[2] = (byte) (reply.length >> 8);
			reply[3] = (byte) reply.length;
			out.write(reply);
			out.flush();
		}
	}

	/**
	 * Narrows each int to its low byte, so values such as 0xF0 can be written without casts.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	/**
	 * Every area variable points at DB number 1; the label is area@address.
	 */
	private static S7Variable var(int id, S7Area area, int address, S7DataType type) {
		S7Variable v = ProtocolTestSupport.variable(new S7Variable(), id, area + "@" + address);
		v.setCmd(S7VariableCmd.AREA);
		v.setArea(area);
		v.setDbNumber(1);
		v.setAddress(address);
		v.setDataType(type);
		return v;
	}

	@Test
	void plcAreasReachTheVariables() throws Exception {
		ByteBuffer db = ByteBuffer.wrap(db1);
		db.putShort(0, (short) -3);
		db.putFloat(2, 21.5f);
		// 0x0010 has only bit 4 set, which the WORD variable reading bit 4 reports as TRUE.
		db.putShort(6, (short) 0x0010);
		db1[10] = 10; // string: max length 10, current length 3
		db1[11] = 3;
		// Six characters are copied, but the current length is 3, so only "ABC" comes back.
		System.arraycopy("ABCxyz".getBytes(StandardCharsets.US_ASCII), 0, db1, 12, 6);
		markers[5] = 0x7F;
		try (TcpPeer peer = new TcpPeer(this::plc)) {
			S7Variable bit4 = var(3, S7Area.DATA_BLOCK, 6, S7DataType.WORD);
			bit4.setBit((byte) 4);
			S7Variable text = var(4, S7Area.DATA_BLOCK, 10, S7DataType.STRING);
			text.setMaxLength(10);
			S7Variable status = ProtocolTestSupport.variable(new S7Variable(), 7, "status");
			status.setCmd(S7VariableCmd.PLC_STATUS);
			Map<Integer, Object> values = ProtocolTestSupport.poll(
					ProtocolTestSupport.controller("s7", ProtocolTestSupport.ethernetPort(1000, 0),
							ProtocolTestSupport.device(91, "s7", "127.0.0.1", peer.port()), 0),
					var(1, S7Area.DATA_BLOCK, 0, S7DataType.INT), var(2, S7Area.DATA_BLOCK, 2, S7DataType.REAL), bit4, text,
					var(5, S7Area.MARKER, 5, S7DataType.BYTE), status, var(6, S7Area.DATA_BLOCK, 62, S7DataType.DINT));
			assertEquals(-3, values.get(1));
			assertEquals(21.5f, values.get(2));
			assertEquals(Boolean.TRUE, values.get(3));
			assertEquals("ABC", values.get(4));
			assertEquals(0x7F, values.get(5));
			assertEquals(0, values.get(7)); // RUN (0x08) is reported as 0
			// the PLC refuses a read past the end of DB1: no value for that variable
			assertEquals(7, values.size());
			// The key is present with a null value, so the map still has 7 entries.
			assertNull(values.get(6));
		}
	}

	@Test
	void batchOfTimersReachesEachTimer() throws Exception {
		// Timer 0 holds 111 in bytes 0 to 1 and timer 2 holds 333 in bytes 4 to 5, which matches
		// the number-times-two addressing in plc.
		ByteBuffer.wrap(timers).putShort(0, (short) 111).putShort(4, (short) 333);
		try (TcpPeer peer = new TcpPeer(this::plc)) {
			com.dranomex.weblogger.schema.xcfg.Device device = ProtocolTestSupport.device(92, "s7", "127.0.0.1", peer.port());
			device.getConfig().setUseBatchRead(true);
			S7Variable t0 = var(1, S7Area.TIMER, 0, S7DataType.WORD);
			S7Variable t2 = var(2, S7Area.TIMER, 2, S7DataType.WORD);
			// With byte swapping off, the big-endian shorts come back as they were stored.
			t0.setByteSwap(false);
			t2.setByteSwap(false);
			Map<Integer, Object> values = ProtocolTestSupport.poll(
					ProtocolTestSupport.controller("s7", ProtocolTestSupport.ethernetPort(1000, 0), device, 0), t0, t2);
			assertEquals(111, values.get(1));
			assertEquals(333, values.get(2));
		}
	}
}
