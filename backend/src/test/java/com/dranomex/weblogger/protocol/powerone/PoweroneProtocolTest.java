/*
 * Runs a fake inverter on a loopback TCP peer that is bridged to the controller's serial port,
 * then polls variables through it. inverter reads fixed 10-byte frames and drops any that are for
 * another address or carry a bad CRC. It answers with 8-byte frames whose CRC comes from the same
 * crc routine, with one bit flipped for type 21. The test checks a good float, a null for the
 * error state, and an IOException once the 200 ms timeout passes with no retry.
 */
package com.dranomex.weblogger.protocol.powerone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.powerone.msg.PoweroneMessageHandler;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;
import com.dranomex.weblogger.protocol.support.TcpSerialDevice;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.SerialPort;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Power-One (Aurora) inverters: 8-byte requests (address, command, 6 data bytes) and 6-byte
 * answers (transmission state, global state, 4 data bytes), each followed by a CRC-16/X-25 sent low
 * byte first; a DSP measurement comes back as a big-endian float, a non-zero transmission state or
 * a wrong CRC is never accepted.
 */
public class PoweroneProtocolTest {

	/**
	 * Reflected CRC-16 over the first length bytes. The register starts at 0xFFFF, each byte is
	 * XORed into the low end and shifted out bit by bit with polynomial 0x8408, and the result is
	 * complemented and masked to 16 bits.
	 */
	private static int crc(byte[] b, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= b[i] & 0xFF;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
			}
		}
		return ~crc & 0xFFFF;
	}

	/**
	 * Serves requests until the client closes the socket. Each request is 8 bytes plus a 2-byte
	 * CRC, so readFully blocks until a whole frame has arrived.
	 */
	private static void inverter(java.net.Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		byte[] request = new byte[10];
		while (true) {
			try {
				in.readFully(request);
			} catch (java.io.EOFException closed) {
				return;
			}
			// Address 2 matches the device id set in the test. The received CRC is rebuilt low
			// byte first from bytes 8 and 9 before the comparison. A skipped frame gets no answer
			// at all, so the client only sees its timeout.
			if (request[0] != 2 || crc(request, 8) != ((request[8] & 0xFF) | (request[9] & 0xFF) << 8)) {
				continue; // not for this inverter, or damaged
			}
			byte[] answer = new byte[8];
			// request[2] holds the measurement type that the variable puts in data0.
			int type = request[2];
			if (request[1] == 59 && type == 3) { // grid voltage
				// ByteBuffer writes big-endian, so the float fills answer bytes 2 to 5, after the
				// two state bytes.
				ByteBuffer.wrap(answer).putFloat(2, 230.5f);
			} else if (request[1] == 59 && type == 21) { // inverter temperature: answer damaged below
				ByteBuffer.wrap(answer).putFloat(2, 41.0f);
			} else {
				// Any other command or type leaves the data bytes zero and sets a non-zero
				// transmission state, which the test expects to come back as a null value.
				answer[0] = 51; // transmission state: command not implemented
			}
			answer[1] = 6; // global state: run
			// For type 21 the lowest CRC bit is flipped, so the frame is otherwise well formed but
			// fails its check on the client.
			int crc = crc(answer, 6) ^ (type == 21 ? 1 : 0);
			// The CRC goes out low byte first, in bytes 6 and 7.
			answer[6] = (byte) crc;
			answer[7] = (byte) (crc >> 8);
			out.write(answer);
			out.flush();
		}
	}

	/**
	 * Builds a NUMERIC variable whose command code and data0 carry the command and type; the other
	 * data bytes stay zero. The label is command/type, e.g. "59/3".
	 */
	private static PoweroneVariable var(int id, int command, int type) {
		PoweroneVariable v = ProtocolTestSupport.variable(new PoweroneVariable(), id, command + "/" + type);
		v.setCommandCode(command);
		v.setData0(type);
		v.setData1(0);
		v.setData2(0);
		v.setData3(0);
		v.setData4(0);
		v.setData5(0);
		v.setReturnDataType(ReturnDataType.NUMERIC);
		return v;
	}

	@Test
	void checkedAnswersReachTheVariables() throws Exception {
		try (TcpPeer peer = new TcpPeer(PoweroneProtocolTest::inverter)) {
			SerialPort port = new SerialPort();
			port.setPortId(1);
			port.setPortName("COM2");
			port.setTimeout((short) 200);
			// With no retries and a 200 ms timeout, a silent line fails the poll quickly instead
			// of asking again.
			port.setRetries((byte) 0);
			Device device = ProtocolTestSupport.device(261, "powerone", null, null);
			device.getConfig().setDeviceId(2); // inverter address
			ProtocolController pc = ProtocolTestSupport.controller("powerone", port, device, 0);
			new TcpSerialDevice(port, new PoweroneMessageHandler(), peer.port()).into(pc, "serialDevice");
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, 59, 3), var(3, 59, 99));
			assertEquals(230.5f, values.get(1));
			// Size 2 together with a null for id 3 shows that the error-state variable stays in
			// the map with a null value instead of being dropped.
			assertEquals(2, values.size());
			assertNull(values.get(3)); // error state
			// an answer with a wrong CRC is never taken: the line stays silent until the timeout
			assertThrows(IOException.class, () -> ProtocolTestSupport.poll(pc, var(2, 59, 21)));
		}
	}
}
