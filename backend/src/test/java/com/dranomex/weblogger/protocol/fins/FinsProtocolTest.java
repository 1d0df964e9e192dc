/*
 * Checks an Omron FINS controller against a fake PLC served by session on a local TCP peer. Each
 * test builds its own controller through controller(), with a new device id and an empty
 * Communication section in the catalog. After the node-address handshake, each variable becomes
 * one memory-area read that the fake answers from the DM word map. A read of an address the map
 * lacks gets a non-zero end code and no data, which must give the variable no value. The tests
 * check word order, bit picking, float decoding, the missing-address case and a word-swapped
 * negative 32-bit value.
 */
package com.dranomex.weblogger.protocol.fins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsDataType;
import com.dranomex.weblogger.protocol.fins.schema.xmod.FinsVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.Communication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Omron PLCs over FINS/TCP: after the node-address handshake each variable is a memory area read
 * (command 01 01) of its area + address; 16-bit words come high byte first, 32-bit values low
 * word first; a bit variable picks one bit of a word; an end code other than 0 gives no value.
 */
public class FinsProtocolTest {

	/** DM words of the fake PLC. */
	private static final Map<Integer, Integer> DM = Map.of(100, 0x0102, 102, 0x86A0, 103, 0x0001, 104, 0x0000, 105, 0x3FC0,
			106, 0x0008);

	/**
	 * Serves one connection until the stream ends. At that point readInt throws and the loop
	 * exits. Every frame is read as magic, length, then that many bytes.
	 */
	private static void session(java.net.Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		while (true) {
			in.readInt(); // "FINS"
			byte[] rest = new byte[in.readInt()];
			in.readFully(rest);
			// The command is the first int after the length. 0 is the handshake; anything else is
			// treated as a FINS read request.
			int command = ByteBuffer.wrap(rest).getInt(0);
			if (command == 0) { // node address data send: client node 0x0B, server node 0x01
				// 24-byte reply: magic, length 16, command 1, error 0, client node, server node.
				out.write(ByteBuffer.allocate(24).put("FINS".getBytes()).putInt(16).putInt(1).putInt(0).putInt(0x0B).putInt(0x01).array());
				continue;
			}
			// Skips the command and error ints to reach the 10-byte FINS header and the read
			// request after it.
			ByteBuffer fins = ByteBuffer.wrap(rest, 8, rest.length - 8);
			byte[] header = new byte[10];
			fins.get(header);
			fins.getShort(); // 01 01
			int area = fins.get() & 0xFF;
			int address = fins.getShort() & 0xFFFF;
			fins.get(); // bit
			int count = fins.getShort();
			ByteBuffer data = ByteBuffer.allocate(count * 2);
			// Only area 0x82 is served, which is how the variables' "D" area arrives here. The
			// loop stops at the first word not in DM, so address 900 gives no data.
			boolean known = area == 0x82;
			for (int i = 0; i < count && known; i++) {
				Integer word = DM.get(address + i);
				known = word != null;
				data.putShort(known ? word.shortValue() : 0);
			}
			byte[] payload = known ? data.array() : new byte[0];
			ByteBuffer reply = ByteBuffer.allocate(16 + 10 + 4 + payload.length);
			reply.put("FINS".getBytes()).putInt(8 + 10 + 4 + payload.length).putInt(2).putInt(0);
			reply.put(new byte[] { (byte) 0xC0, 0, 2, 0, header[7], 0, 0, header[4], 0, header[9] });
			// The command code 01 01 is echoed back, followed by end code 0 and the words when the
			// read succeeded.
			reply.put((byte) 1).put((byte) 1).putShort((short) (known ? 0 : 0x1103)).put(payload);
			out.write(reply.array());
			out.flush();
		}
	}

	/**
	 * bit stays null for whole-word variables. The name "D" plus address is only a label.
	 */
	private static FinsVariable var(int id, FinsDataType type, String address, Short bit) {
		FinsVariable v = ProtocolTestSupport.variable(new FinsVariable(), id, "D" + address);
		v.setFinsDataType(type);
		v.setMemArea("D");
		v.setAddress(address);
		v.setBit(bit);
		return v;
	}

	private static ProtocolController controller(int deviceId, int port) throws Exception {
		Device device = ProtocolTestSupport.device(deviceId, "fins", "127.0.0.1", port);
		device.getConfig().setS7Rack(0);
		com.dranomex.weblogger.schema.xmod.Device xmod = new com.dranomex.weblogger.schema.xmod.Device();
		xmod.setCommunication(new Communication());
		ProtocolTestSupport.registerCatalog(device, xmod);
		return ProtocolTestSupport.controller("fins", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
	}

	@Test
	void memoryReadsReachTheVariables() throws Exception {
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(FinsProtocolTest::session)) {
			ProtocolController pc = controller(101, peer.port());
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
					var(1, FinsDataType.INT_16, "100", null),
					var(2, FinsDataType.INT_32, "102", null),
					var(3, FinsDataType.FLOAT, "104", null),
					var(4, FinsDataType.BOOLEAN, "106", (short) 3),
					var(5, FinsDataType.BOOLEAN, "106", (short) 2),
					var(6, FinsDataType.INT_16, "900", null));
			Map<Integer, Object> expected = new HashMap<Integer, Object>();
			// 0x0102 read high byte first is 258. Words 102 and 103 (0x86A0, then 0x0001) are low
			// word first, so 0x000186A0 = 100000. Words 104 and 105 give 0x3FC00000 = 1.5f. 0x0008
			// has bit 3 set and bit 2 clear. Address 900 is not in DM, so it gives null.
			expected.put(1, (short) 258);
			expected.put(2, 100000);
			expected.put(3, 1.5f);
			expected.put(4, 1);
			expected.put(5, 0);
			expected.put(6, null);
			assertEquals(expected, values);
		}
	}

	@Test
	void swappedNegativeInt32IsKept() throws Exception {
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(FinsProtocolTest::session)) {
			ProtocolController pc = controller(102, peer.port());
			FinsVariable swapped = var(1, FinsDataType.INT_32, "102", null);
			swapped.setSwap(true);
			// 0x000186A0 with its words swapped is 0x86A00001
			assertEquals("-2036334591", ProtocolTestSupport.poll(pc, swapped).get(1));
		}
	}
}
