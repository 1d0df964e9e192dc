package com.dranomex.weblogger.protocol.heidenhain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.heidenhain.schema.xmod.HeidenhainVariable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Heidenhain TNC controls spoken to directly (LSV2, the device has no version): telegrams are a
 * big-endian u32 payload length, a 4-letter command and the payload; the poll logs in (INSPECT,
 * PLCDEBUG, DNC, DATA), sends each distinct request once and reads the reply field its variable
 * names; T_ER replies give no value.
 */
public class HeidenhainProtocolTest {

	private static byte[] telegram(String command, byte[] payload) {
		return ByteBuffer.allocate(8 + payload.length).putInt(payload.length).put(command.getBytes(StandardCharsets.US_ASCII))
				.put(payload).array();
	}

	private static byte[] reply(String command, byte[] payload) {
		switch (command) {
		case "R_RI": // type 20 (run info): u16 0x0102, u32 7
			return telegram("S_RI", ByteBuffer.allocate(6).putShort((short) 0x0102).putInt(7).array());
		case "R_MB": // 4 PLC bytes from 100: 01 02 FF FE
			return telegram("S_MB", new byte[] { 1, 2, (byte) 0xFF, (byte) 0xFE });
		case "R_VR": // versions: zero-terminated strings
			return telegram("S_VR", "TNC640\u0000340590 08\u0000NC\u0000".getBytes(StandardCharsets.US_ASCII));
		case "R_DP":
			return telegram("T_ER", new byte[] { 2, 3 });
		default: // A_LG, A_LO
			return telegram("T_OK", new byte[0]);
		}
	}

	private static HeidenhainVariable var(int id, String function, String param0, String param1, String structure, int index) {
		HeidenhainVariable v = ProtocolTestSupport.variable(new HeidenhainVariable(), id, function);
		v.setFunction(function);
		v.setParam0(param0);
		v.setParam1(param1);
		v.setReplyStructure(structure);
		v.setReplyDataIndex(index);
		return v;
	}

	@Test
	void lsv2TelegramsReachTheVariables() throws Exception {
		List<String> received = new CopyOnWriteArrayList<String>();
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int length = in.readInt();
				byte[] command = new byte[4];
				in.readFully(command);
				byte[] payload = new byte[length];
				in.readFully(payload);
				String c = new String(command, StandardCharsets.US_ASCII);
				ByteArrayOutputStream hex = new ByteArrayOutputStream();
				for (byte b : payload) {
					hex.write(String.format("%02X", b).getBytes(StandardCharsets.US_ASCII));
				}
				received.add(c + " " + hex);
				out.write(reply(c, payload));
				out.flush();
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("heidenhain", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(91, "heidenhain", "127.0.0.1", peer.port()), 0);
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
					var(1, "R_RI", "20", null, "u16,u32", 1),
					var(2, "R_RI", "20", null, "u16,u32", 0),
					var(3, "R_MB", "100", "4", "u8,u8,i16", 2),
					var(4, "R_VR", "", null, "s,s,s", 1),
					var(5, "R_DP", "\\PLC\\memory\\W\\20", null, "i32", 0));
			Map<Integer, Object> expected = new HashMap<Integer, Object>();
			expected.put(1, 7L);
			expected.put(2, 0x0102);
			expected.put(3, -2);
			expected.put(4, "340590 08");
			expected.put(5, null);
			assertEquals(expected, values);
			// logins name INSPECT, PLCDEBUG, DNC, DATA (zero-terminated); R_MB carries address 100, 4 bytes
			assertEquals(List.of("A_LG 494E535045435400", "A_LG 504C43444542554700", "A_LG 444E4300", "A_LG 4441544100", "R_RI 0014", "R_MB 0000006404", "R_VR ", "R_DP 000000005C504C435C6D656D6F72795C575C323000",
					"A_LO "), received);
		}
	}
}
