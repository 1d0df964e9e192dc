/*
 * Exercises how the Nissei protocol decodes replies, against a TCP peer that answers from a fixed
 * command-to-reply table. Each variable sends its command as a line. The reply must carry the
 * expected module letter and OK before its hex payload is turned into a number, text, a boolean or
 * a slice of the hex text. The second test sends one reply in two writes with a pause between, to
 * show the client reads up to the CR LF ending. Both tests shut the controller down in finally.
 */
package com.dranomex.weblogger.protocol.nissei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.nissei.schema.xmod.NisseiVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Nissei: each command line is answered by "1&lt;module&gt;OK" and a hex payload; numbers are 4-digit
 * hex words with the last word most significant, strings are hex-coded ASCII.
 */
public class NisseiProtocolTest {

	/**
	 * bitStart and bitStop may be null, which the first test uses to decode the whole payload.
	 */
	private static NisseiVariable var(int id, String command, ReturnDataType type, Integer bitStart, Integer bitStop) {
		NisseiVariable v = ProtocolTestSupport.variable(new NisseiVariable(), id, command);
		v.setCommand(command);
		v.setReturnDataType(type);
		v.setBitStart(bitStart);
		v.setBitStop(bitStop);
		return v;
	}

	@Test
	void hexRepliesAreDecodedPerVariable() throws Exception {
		// Keys must match the command text exactly: for any other command replies.get returns
		// null, and the peer loop ends with an exception.
		Map<String, String> replies = new HashMap<String, String>();
		replies.put("RA0001", "1AOK00100002\r\n"); // words 0010 0002 -> 0x00020010
		replies.put("RB0002", "1BOK4142\r\n");
		// The payload "0" reads as FALSE for a BOOLEAN variable.
		replies.put("RC0003", "1COK0\r\n");
		replies.put("RD0004", "1DOK12345678\r\n");
		replies.put("RE0005", "1XNG\r\n"); // another module: not our reply
		try (TcpPeer peer = new TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			for (String cmd; (cmd = in.readLine()) != null;) {
				out.write(replies.get(cmd).getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("nissei", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(31, "nissei", "127.0.0.1", peer.port()), 0);
			try {
				// Var 4's range 2..6 keeps characters 2 to 5 of "12345678", that is "3456", start
				// included and end excluded.
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
						var(1, "RA0001", ReturnDataType.NUMERIC, null, null),
						var(2, "RB0002", ReturnDataType.STRING, null, null),
						var(3, "RC0003", ReturnDataType.BOOLEAN, null, null),
						var(4, "RD0004", ReturnDataType.STRING, 2, 6),
						var(5, "RE0005", ReturnDataType.NUMERIC, null, null));
				// The last word is most significant, so 0010 then 0002 gives 0x0002 * 0x10000 +
				// 0x0010 = 131088.
				assertEquals(new BigDecimal(0x00020010), values.get(1));
				assertEquals("AB", values.get(2));
				assertEquals(Boolean.FALSE, values.get(3));
				// a bit range cuts the hex text itself
				assertEquals("3456", values.get(4));
				// The reply for module X is rejected but still yields an entry for var 5, holding
				// null, so the map has 5 entries.
				assertEquals(5, values.size());
				assertNull(values.get(5));
			} finally {
				pc.shutdown();
			}
		}
	}

	@Test
	void replySplitInTwoSegmentsIsReadWhole() throws Exception {
		try (TcpPeer peer = new TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			for (String cmd; (cmd = in.readLine()) != null;) {
				// The 200 ms gap lets the client's first read end after "0010". If the client did
				// not read on to CR LF it would decode only 0x0010.
				out.write("1AOK0010".getBytes(StandardCharsets.UTF_8));
				out.flush();
				Thread.sleep(200);
				out.write("0002\r\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("nissei", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(32, "nissei", "127.0.0.1", peer.port()), 0);
			try {
				// Two commands in one poll: the second reply must decode on its own and not mix
				// with leftover bytes of the first, so both give 131088.
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "RA0001", ReturnDataType.NUMERIC, null, null),
						var(2, "RA0002", ReturnDataType.NUMERIC, null, null));
				assertEquals(new BigDecimal(0x00020010), values.get(1));
				assertEquals(new BigDecimal(0x00020010), values.get(2));
			} finally {
				pc.shutdown();
			}
		}
	}
}
