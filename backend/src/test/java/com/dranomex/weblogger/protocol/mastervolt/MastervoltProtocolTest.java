/*
 * Runs a Mastervolt controller whose serial device is swapped for a TCP link to a scripted
 * inverter. The inverter checks each 9-byte request, records its target and source nodes, and
 * answers daily-profit requests with fixed bytes that depend on the sub id. Three variables over
 * two sub ids must produce exactly two requests, and their values are read from the reply's
 * little-endian bytes and bits.
 */
package com.dranomex.weblogger.protocol.mastervolt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.mastervolt.msg.MastervoltMessageHandler;
import com.dranomex.weblogger.protocol.mastervolt.schema.xmod.MastervoltVariable;
import com.dranomex.weblogger.protocol.support.TcpSerialDevice;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.SerialPort;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Mastervolt inverters: frames are target node, source node (12-bit device id and 4-bit sub id,
 * low byte first), command, three bytes and a sum checksum; the logger asks as node FFA/F; daily
 * profits (command 9A) come back as three little-endian bytes, one request per sub id.
 */
public class MastervoltProtocolTest {

	/**
	 * Written by the peer's connection thread and read by the test thread, hence the thread-safe
	 * list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * Reads fixed 9-byte requests until the connection closes. A request is answered only when its
	 * checksum matches and its command is 0x9A; otherwise it is skipped silently.
	 */
	private void inverter(java.net.Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		byte[] request = new byte[9];
		while (true) {
			try {
				in.readFully(request);
			} catch (java.io.EOFException closed) {
				return;
			}
			int sum = 0;
			for (int i = 0; i < 8; i++) {
				sum += request[i] & 0xFF;
			}
			// Compares only the low byte of the sum, because the checksum byte holds the sum
			// modulo 256.
			if ((sum & 0xFF) != (request[8] & 0xFF) || (request[4] & 0xFF) != 0x9A) {
				continue;
			}
			// For target 0x123 with sub 1, byte 0 is 0x31 and byte 1 is 0x12, so (0x12 << 4) | 3 =
			// 0x123 and the sub id is 1.
			int device = (request[1] & 0xFF) << 4 | (request[0] & 0xF0) >>> 4;
			int sub = request[0] & 0x0F;
			// The logger's node FFA/F comes as byte 2 = 0xAF and byte 3 = 0xFF, which decodes to
			// source ffa with sub 15.
			int source = (request[3] & 0xFF) << 4 | (request[2] & 0xF0) >>> 4;
			requests.add(Integer.toHexString(device) + "/" + sub + " from " + Integer.toHexString(source) + "/" + (request[2] & 0x0F));
			// The answer swaps source and target, repeats the command, and carries data bytes 0A
			// 01 plus 05 for sub 1 or 00 for any other sub.
			byte[] answer = { request[2], request[3], request[0], request[1], request[4], 0x0A, 0x01, (byte) (sub == 1 ? 0x05 : 0x00), 0 };
			sum = 0;
			for (int i = 0; i < 8; i++) {
				sum += answer[i] & 0xFF;
			}
			// The byte cast keeps the low 8 bits, the same value the request check masks with
			// 0xFF.
			answer[8] = (byte) sum;
			out.write(answer);
			out.flush();
		}
	}

	/**
	 * The byte position, length and optional bit select the value inside the three data bytes of
	 * the reply to command 9A.
	 */
	private static MastervoltVariable var(int id, int subId, int position, int length, Integer bit, ReturnDataType type) {
		MastervoltVariable v = ProtocolTestSupport.variable(new MastervoltVariable(), id, "byte " + position);
		v.setHexCommand("9A");
		v.setSubId(subId);
		v.setBytePosition(position);
		v.setLength(length);
		v.setBit(bit);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void dailyProfitsReachTheVariables() throws Exception {
		try (TcpPeer peer = new TcpPeer(this::inverter)) {
			SerialPort port = new SerialPort();
			port.setPortId(1);
			port.setPortName("COM6");
			port.setTimeout((short) 500);
			Device device = ProtocolTestSupport.device(291, "mastervolt", null, null);
			// The device id 0x123 is what the requests list shows as "123".
			device.getConfig().setDeviceId(0x123);
			ProtocolController pc = ProtocolTestSupport.controller("mastervolt", port, device, 0);
			// Installs a device on the peer's TCP port into the controller's serialDevice field,
			// so frames reach the scripted inverter instead of COM6.
			new TcpSerialDevice(port, new MastervoltMessageHandler(), peer.port()).into(pc, "serialDevice");
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, 1, 0, 2, null, ReturnDataType.NUMERIC),
					var(2, 1, 2, 1, 2, ReturnDataType.BOOLEAN), var(3, 2, 2, 1, 2, ReturnDataType.BOOLEAN));
			// Bytes 0A 01 read little-endian give 0x010A. Byte 2 is 0x05 (binary 101), so bit 2 is
			// set for sub 1, while sub 2 gets 0x00 and so false.
			assertEquals(Map.of(1, 0x010A, 2, true, 3, false), values);
			// Variables 1 and 2 share sub id 1 and cause only one request, so there are two
			// requests in all.
			assertEquals(List.of("123/1 from ffa/15", "123/2 from ffa/15"), requests);
		}
	}
}
