/*
 * Drives the NGC protocol against a scripted TCP peer that answers each command line with one
 * comma-separated line. The first test shows fields picked by zero-based index and converted to
 * each return type, with an unknown command still giving an entry, holding null. The second test
 * shows that a reply arriving after the read timeout is thrown away rather than matched to the
 * following command. Each test builds its variables with var, creates a controller on the peer's
 * port and checks the result map of one poll.
 */
package com.dranomex.weblogger.protocol.ngc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.ngc.schema.xmod.NgcVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * NGC: one command line per variable over TCP, answered by one comma-separated line; the variable
 * picks its field by index.
 */
public class NgcProtocolTest {

	/**
	 * idx is a zero-based field number: field 1 of "12, 3.5 ,TRUE" is " 3.5 ".
	 */
	private static NgcVariable var(int id, String command, int idx, ReturnDataType type) {
		NgcVariable v = ProtocolTestSupport.variable(new NgcVariable(), id, command);
		v.setCommand(command);
		v.setIdx(idx);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void replyFieldsReachTheVariables() throws Exception {
		// The peer loops until the client closes the socket and readLine returns null. It answers
		// STATUS with three fields and anything else with the single field ERR.
		try (TcpPeer peer = new TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			for (String cmd; (cmd = in.readLine()) != null;) {
				// print with an explicit \n and then flush, because the PrintWriter's autoflush
				// only acts on println, which would also use the platform line separator.
				out.print(cmd.equals("STATUS") ? "12, 3.5 ,TRUE\n" : "ERR\n");
				out.flush();
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("ngc", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(3, "ngc", "127.0.0.1", peer.port()), 0);
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "STATUS", 1, ReturnDataType.NUMERIC),
					var(2, "STATUS", 2, ReturnDataType.BOOLEAN), var(3, "STATUS", 0, ReturnDataType.STRING),
					var(4, "OTHER", 1, ReturnDataType.NUMERIC));
			// " 3.5 " has spaces around it and still gives 3.5, which shows that fields are
			// trimmed before conversion.
			assertEquals(new BigDecimal("3.5"), values.get(1));
			assertEquals(Boolean.TRUE, values.get(2));
			assertEquals("12", values.get(3));
			// a reply without the field gives a null value, not a missing entry
			assertEquals(4, values.size());
			assertNull(values.get(4));
		}
	}

	@Test
	void lateReplyIsNotTakenAsTheNextAnswer() throws Exception {
		// Order matters here: SLOW goes first, its read times out, and its late "0, 7" line then
		// sits in the stream ahead of the STATUS reply.
		try (TcpPeer peer = new TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			for (String cmd; (cmd = in.readLine()) != null;) {
				if (cmd.equals("SLOW")) {
					Thread.sleep(2500); // past the 2 s read timeout
				}
				out.print(cmd.equals("SLOW") ? "0, 7\n" : "12, 3.5 ,TRUE\n");
				out.flush();
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("ngc", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(4, "ngc", "127.0.0.1", peer.port()), 0);
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "SLOW", 0, ReturnDataType.NUMERIC),
					var(2, "STATUS", 1, ReturnDataType.NUMERIC));
			// If the late line were taken as the STATUS answer, var 2 would read field 1 of "0, 7"
			// and get 7 instead of 3.5.
			assertNull(values.get(1));
			assertEquals(new BigDecimal("3.5"), values.get(2));
		}
	}
}
