/*
 * Runs the Modbus TCP controller against a loopback slave, once with one request per variable and
 * once in batch mode. Each request is recorded as function@start, so tests can check what went on
 * the wire. The slave parses MBAP frames, answers reads from the shared registers image and
 * applies function 6 writes to it. It returns exception code 2 for anything out of range or
 * unsupported. typedVariables seeds the image and builds one variable per area and data type,
 * which assertTypedValues checks.
 */
package com.dranomex.weblogger.protocol.modbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.factory.ProtocolControllerFactory;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.commons.ModbusAreaType;
import com.dranomex.weblogger.schema.commons.ModbusDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Modbus TCP through the controller PollerFactory builds for "modbus" (with the xmod batch flag),
 * against a slave on loopback answering function codes 1-4 and 6, with exception code 2 from
 * address 100 on.
 */
public class ModbusProtocolTest {

	/** Holding and input registers share this image; coils are set where the register is odd. */
	private final int[] registers = new int[100];
	/**
	 * Entries like "3@0" in arrival order; the batch test sorts them before comparing.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	private TcpPeer slave() throws Exception {
		return new TcpPeer(this::serve);
	}

	private void serve(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		// MBAP header: transaction id, protocol id, length in bytes 4-5 (counting the unit id and
		// PDU), unit id.
		byte[] head = new byte[7];
		while (true) {
			try {
				in.readFully(head);
			} catch (java.io.EOFException closed) {
				return;
			}
			// One is subtracted for the unit id already read into head; for example, length 6
			// gives a 5-byte PDU of function, start and count.
			byte[] pdu = new byte[(((head[4] & 0xFF) << 8) | (head[5] & 0xFF)) - 1];
			in.readFully(pdu);
			int fc = pdu[0];
			int start = ((pdu[1] & 0xFF) << 8) | (pdu[2] & 0xFF);
			int count = ((pdu[3] & 0xFF) << 8) | (pdu[4] & 0xFF);
			requests.add(fc + "@" + start);
			byte[] answer;
			// For function 6 the field read as count is the value to write, and echoing the
			// request PDU is the normal reply.
			if (fc == 6) {
				registers[start] = count;
				answer = pdu;
			} else if (fc == 5 || fc > 6 || start + (fc <= 2 ? 1 : count) > 100) {
				answer = new byte[] { (byte) (fc | 0x80), 2 };
			} else if (fc <= 2) {
				answer = new byte[3 + (count + 7) / 8];
				answer[0] = (byte) fc;
				answer[1] = (byte) (answer.length - 2);
				for (int i = 0; i < count; i++) {
					// Coil i mirrors the low bit of register start+i, so register 5 = 3 turns coil
					// 5 on.
					if ((registers[start + i] & 1) != 0) {
						answer[2 + i / 8] |= 1 << (i % 8);
					}
				}
			} else {
				answer = new byte[2 + count * 2];
				answer[0] = (byte) fc;
				answer[1] = (byte) (count * 2);
				for (int i = 0; i < count; i++) {
					// Registers go out big-endian, high byte first.
					answer[2 + 2 * i] = (byte) (registers[start + i] >> 8);
					answer[3 + 2 * i] = (byte) registers[start + i];
				}
			}
			byte[] frame = new byte[7 + answer.length];
			// The reply reuses the request header so transaction and unit ids match; only the
			// length is rewritten.
			System.arraycopy(head, 0, frame, 0, 7);
			frame[4] = (byte) ((answer.length + 1) >> 8);
			frame[5] = (byte) (answer.length + 1);
			System.arraycopy(answer, 0, frame, 7, answer.length);
			out.write(frame);
			out.flush();
		}
	}

	private static ModbusVariable var(int id, ModbusAreaType area, int address, ModbusDataType type, boolean signed, boolean swapWord) {
		ModbusVariable v = ProtocolTestSupport.variable(new ModbusVariable(), id, area + "@" + address);
		v.setArea(area);
		v.setAddress(address);
		v.setDataType(type);
		v.setSigned(signed);
		v.setSwapWord(swapWord);
		// Byte swap is always off here; only the word order differs between variables.
		v.setSwapByte(false);
		return v;
	}

	private ProtocolController controller(int port, boolean useModbusBatch) throws Exception {
		Device device = ProtocolTestSupport.device(1, "modbus", "127.0.0.1", port);
		ProtocolTestSupport.controller("modbus", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
		// useModbusBatch goes straight to the factory method; no catalog model is registered for
		// this device.
		return ProtocolControllerFactory.getInstance().createModbusProtocolController("modbus",
				ProtocolTestSupport.ethernetPort(1000, 0), device, 0, useModbusBatch);
	}

	private ModbusVariable[] typedVariables() {
		registers[0] = 0xFFFE; // signed int: -2
		int bits = Float.floatToIntBits(12.5f);
		// The float is stored high word first, the order read when swapWord is false.
		registers[1] = bits >>> 16;
		registers[2] = bits & 0xFFFF;
		registers[3] = 0x0001; // word-swapped double integer: 0x00020001
		// Register 3 is the low word, so with swapWord set the value is 2 * 65536 + 1 = 131073.
		registers[4] = 0x0002;
		registers[5] = 3; // odd: coil on
		// NaN is stored the same way to check that it reaches the map as null.
		bits = Float.floatToIntBits(Float.NaN);
		registers[6] = bits >>> 16;
		registers[7] = bits & 0xFFFF;
		return new ModbusVariable[] { var(1, ModbusAreaType.HOLDING, 0, ModbusDataType.INTEGER, true, false),
				var(2, ModbusAreaType.HOLDING, 1, ModbusDataType.FLOAT, false, false),
				var(3, ModbusAreaType.INPUT, 3, ModbusDataType.DOUBLE_INTEGER, false, true),
				var(4, ModbusAreaType.COIL, 5, ModbusDataType.BOOLEAN, false, false),
				var(5, ModbusAreaType.HOLDING, 6, ModbusDataType.FLOAT, false, false) };
	}

	private static void assertTypedValues(Map<Integer, Object> values) {
		assertEquals(-2, ((Number) values.get(1)).intValue());
		assertEquals(12.5, ((Number) values.get(2)).doubleValue());
		assertEquals(0x00020001L, ((Number) values.get(3)).longValue());
		assertEquals(Boolean.TRUE, values.get(4));
		// NaN floats reach the program as no value
		assertNull(values.get(5));
	}

	@Test
	void registersReachTheVariablesOneRequestEach() throws Exception {
		try (TcpPeer peer = slave()) {
			ModbusVariable[] typed = typedVariables();
			// Address 150 lies past the slave's 100 registers, so its read gets exception 2.
			ModbusVariable outOfRange = var(6, ModbusAreaType.HOLDING, 150, ModbusDataType.INTEGER, false, false);
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(peer.port(), false), typed[0], typed[1],
					typed[2], typed[3], typed[4], outOfRange);
			assertTypedValues(values);
			// an exception reply gives that variable no value, the others are still read
			assertEquals(6, values.size());
			assertNull(values.get(6));
			// The function follows the area (3 holding, 4 input, 1 coil), with each variable's own
			// start address, in poll order.
			assertEquals(List.of("3@0", "3@1", "4@3", "1@5", "3@6", "3@150"), requests);
		}
	}

	@Test
	void batchModeReadsContiguousRegistersTogether() throws Exception {
		try (TcpPeer peer = slave()) {
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(peer.port(), true), typedVariables());
			assertTypedValues(values);
			// registers 0-2 go in one request; 6-7 are not adjacent, so they get their own
			assertEquals(4, requests.size());
			// Groups stay within one area: holding 0-2 (INTEGER then 2-word FLOAT), holding 6-7,
			// input 3-4 and coil 5.
			assertEquals(List.of("1@5", "3@0", "3@6", "4@3"), requests.stream().sorted().toList());
		}
	}

	@Test
	void preWriteIsSentBeforeTheReadAndDisablesBatching() throws Exception {
		try (TcpPeer peer = slave()) {
			// Variable 1 is the write target; variable 2 reads the same register after asking for
			// 42 to be written through variable 1.
			ModbusVariable selector = var(1, ModbusAreaType.HOLDING, 10, ModbusDataType.INTEGER, false, false);
			selector.setWrite(true);
			ModbusVariable reading = var(2, ModbusAreaType.HOLDING, 10, ModbusDataType.INTEGER, false, false);
			reading.setPreWriteVariableId(1);
			reading.setPreWriteValue("42");
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(peer.port(), true), selector, reading);
			assertEquals(42, ((Number) values.get(2)).intValue());
			// The selector is first read as a variable; then the function 6 write comes before the
			// second read, which therefore returns 42. Even in batch mode the two reads of
			// register 10 go separately.
			assertEquals(List.of("3@10", "6@10", "3@10"), requests);
		}
	}
}
