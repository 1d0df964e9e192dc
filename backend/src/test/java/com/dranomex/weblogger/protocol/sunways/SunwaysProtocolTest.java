/*
 * Runs the Sunways protocol against a fake inverter on a loopback TCP peer. The real message
 * handler is used through TcpSerialDevice, which is injected into the controller. For every
 * request with a valid checksum, the peer records the address, command and block and sends one
 * fixed 13-byte answer. Requests that fail the checksum get no answer. Four variables on the same
 * command and block must cause exactly one request and decode to the expected power, energy and
 * two status bits.
 */
package com.dranomex.weblogger.protocol.sunways;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.sunways.msg.SunwaysMessageHandler;
import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;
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
 * Sunways inverters: requests are sender 0, address, command, block and a sum checksum; answers
 * are 12 data bytes and a sum checksum; one request per command and block; values are big-endian
 * byte ranges or single bits, and the total energy adds the overflow coded in the WR code byte.
 */
public class SunwaysProtocolTest {

	/**
	 * Written by the peer thread and read by the test thread, hence the copy-on-write list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	/**
	 * Serves one connection: it reads fixed 5-byte requests until the logger closes the socket,
	 * which ends readFully with EOFException.
	 */
	private void inverter(java.net.Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		byte[] request = new byte[5];
		while (true) {
			try {
				in.readFully(request);
			} catch (java.io.EOFException closed) {
				return;
			}
			// The checksum is the low byte of the sum of the first four bytes. For this device
			// that is 0 + 3 + 2 + 1 = 6, so a valid request ends in 6.
			if (((request[0] + request[1] + request[2] + request[3]) & 0xFF) != (request[4] & 0xFF)) {
				continue;
			}
			// Records address/command/block, so the request built from deviceId 3, command 2 and
			// block 1 is logged as "3/2/1".
			requests.add(request[1] + "/" + request[2] + "/" + request[3]);
			// 12 data bytes followed by the checksum; bytes not set below stay 0.
			byte[] answer = new byte[13];
			answer[0] = 0x01; // power 300 W
			answer[1] = 0x2C;
			answer[8] = 0x10; // total energy, low 16 bits: 4096
			answer[10] = 0x08; // status bits: bit 3 on
			answer[11] = 0x41; // WR code: overflow 5 * 65536
			// Sums the 12 data bytes as unsigned values and keeps the low byte:
			// 0x01+0x2C+0x10+0x08+0x41 = 134.
			int sum = 0;
			for (int i = 0; i < 12; i++) {
				sum += answer[i] & 0xFF;
			}
			answer[12] = (byte) sum;
			out.write(answer);
			out.flush();
		}
	}

	/**
	 * All variables use command 2 and block 1, so one request serves all of them; position and
	 * length choose the big-endian byte range, and bit, when not null, picks a single bit.
	 */
	private static SunwaysVariable var(int id, int position, int length, Integer bit, ReturnDataType type) {
		SunwaysVariable v = ProtocolTestSupport.variable(new SunwaysVariable(), id, "byte " + position);
		v.setCommand(2); // read online values
		v.setBlockNumber(1);
		v.setBytePosition(position);
		v.setLength(length);
		v.setBit(bit);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void onlineValuesReachTheVariables() throws Exception {
		try (TcpPeer peer = new TcpPeer(this::inverter)) {
			SerialPort port = new SerialPort();
			port.setPortId(1);
			port.setPortName("COM5");
			port.setTimeout((short) 500);
			Device device = ProtocolTestSupport.device(271, "sunways", null, null);
			device.getConfig().setDeviceId(3);
			ProtocolController pc = ProtocolTestSupport.controller("sunways", port, device, 0);
			// Replaces the controller's serialDevice with one whose stream runs over a TCP
			// connection to the peer; the port settings still set the timeout.
			new TcpSerialDevice(port, new SunwaysMessageHandler(), peer.port()).into(pc, "serialDevice");
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, 0, 2, null, ReturnDataType.NUMERIC),
					var(2, 8, 2, null, ReturnDataType.NUMERIC), var(3, 10, 1, 3, ReturnDataType.BOOLEAN),
					var(4, 10, 1, 2, ReturnDataType.BOOLEAN));
			// Bytes 0-1 give 300. Bytes 8-9 give 4096, and the overflow from the WR code adds 5 *
			// 65536. Status byte 0x08 has bit 3 set and bit 2 clear, hence true and false.
			assertEquals(Map.of(1, 300, 2, 5 * 65536 + 4096, 3, true, 4, false), values);
			assertEquals(List.of("3/2/1"), requests); // one request for the block
		}
	}
}
