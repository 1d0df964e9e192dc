/*
 * Runs the mitsubishidnc controller against a loopback peer that reads one command line per
 * connection. The peer replies with a fixed ST or HU block, or NG for anything else. Variables
 * name the command and a row key: ST rows are keyed by their first number and HU rows by the name
 * before '='. The expected values show how rows become typed values: a single bit of an integer, a
 * decimal, a time joined from three numbers, or null when the row is missing.
 */
package com.dranomex.weblogger.protocol.mitsubishidnc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.mitsubishidnc.schema.xmod.MitsubishidncVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Mitsubishi DNC: "ST" (status rows "&lt;kind&gt; &lt;values&gt;") and "HU" (name=value rows) are answered
 * by OK, then the data between two "%" lines, then OK; one connection per uncached command.
 */
public class MitsubishidncProtocolTest {

	/**
	 * The display name is command plus param0; param1 is only set for bit reads of ST rows.
	 */
	private static MitsubishidncVariable var(int id, String command, String param0, String param1, ReturnDataType type) {
		MitsubishidncVariable v = ProtocolTestSupport.variable(new MitsubishidncVariable(), id, command + param0);
		v.setCommand(command);
		v.setParam0(param0);
		v.setParam1(param1);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void statusAndVariableRowsReachTheVariables() throws Exception {
		// Only the first line of each connection is read, so the handler answers one command and
		// returns.
		try (TcpPeer peer = new TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream());
			String cmd = in.readLine();
			if (cmd.equals("ST")) {
				// Row 0 holds 5 (binary 101), row 1 a decimal, and row 6 three time parts; row 3
				// is not sent.
				out.print("OK\r\n%\r\n0 5\r\n1 120.5\r\n6 12 30 05\r\n%\r\nOK\r\n");
			} else if (cmd.equals("HU")) {
				out.print("OK\r\n%\r\nV1=1.5\r\nV2=-7\r\n%\r\nOK\r\n");
			} else {
				out.print("NG\r\n");
			}
			out.flush();
		})) {
			Device device = ProtocolTestSupport.device(51, "mitsubishidnc", "127.0.0.1", peer.port());
			// the part-program manager the controller also builds looks the device up in the catalog
			ProtocolTestSupport.registerCatalog(device, new com.dranomex.weblogger.schema.xmod.Device());
			ProtocolController pc = ProtocolTestSupport.controller("mitsubishidnc", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
						var(1, "ST", "0", "2", ReturnDataType.BOOLEAN),
						var(2, "ST", "0", "1", ReturnDataType.BOOLEAN),
						var(3, "ST", "1", null, ReturnDataType.NUMERIC),
						var(4, "ST", "6", null, ReturnDataType.STRING),
						var(5, "HU", "V2", null, ReturnDataType.NUMERIC),
						var(6, "HU", "V1", null, ReturnDataType.NUMERIC),
						var(7, "ST", "3", null, ReturnDataType.NUMERIC));
				assertEquals(Boolean.TRUE, values.get(1)); // bit 2 of 5
				assertEquals(Boolean.FALSE, values.get(2)); // bit 1 of 5
				assertEquals(new BigDecimal("120.5"), values.get(3));
				// Row 6's parts 12, 30 and 05 are joined with ':'.
				assertEquals("12:30:05", values.get(4));
				// Numeric values come back as BigDecimal, keeping -7 and 1.5 exact.
				assertEquals(new BigDecimal("-7"), values.get(5));
				assertEquals(new BigDecimal("1.5"), values.get(6));
				// a status row the machine did not send gives a null value
				assertEquals(7, values.size());
				assertNull(values.get(7));
			} finally {
				pc.shutdown();
			}
		}
	}
}
