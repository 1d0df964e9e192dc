/*
 * Runs a loopback TCP peer that plays the machine: it sends a header line, waits, sends one record
 * line and then blocks until the client goes away. The poll reads that record and each variable's
 * Groovy command splits it on semicolons. Four variables cover a text field, a number, a flag and
 * a unit with a non-ASCII character.
 */
package com.dranomex.weblogger.protocol.slm500;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.slm500.schema.xmod.Slm500Variable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * SLM500 laser: on connect the machine sends a header, then a data record per cycle; the poll
 * reads the next record and each variable's Groovy command picks its value out of "data".
 */
public class Slm500ProtocolTest {

	private static Slm500Variable var(int id, String command, ReturnDataType type) {
		Slm500Variable v = ProtocolTestSupport.variable(new Slm500Variable(), id, command);
		v.setCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void recordFieldsReachTheVariables() throws Exception {
		ProtocolTestSupport.registerWebLoggerConfig(); // no SLM500_<id> pause between cycles
		try (TcpPeer peer = new TcpPeer(s -> {
			OutputStream out = s.getOutputStream();
			// The header is written and flushed on its own, ahead of the pause, so it arrives as a
			// separate line.
			out.write("SLM500 V2.1\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread.sleep(150); // the header and the record are read one at a time
			out.write("JOB42;12.5;1;\u00b0C\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			// Blocking on a read keeps the socket open until the client closes it or sends a byte.
			s.getInputStream().read();
		})) {
			// Variable 3 compares the third field to the string '1' in Groovy, so TRUE means the
			// field is exactly "1". trim drops any whitespace left around the last field.
			Map<Integer, Object> values = ProtocolTestSupport.poll(
					ProtocolTestSupport.controller("slm500", ProtocolTestSupport.ethernetPort(1000, 0),
							ProtocolTestSupport.device(181, "slm500", "127.0.0.1", peer.port()), 0),
					var(1, "data.split(';')[0]", ReturnDataType.STRING), var(2, "data.split(';')[1]", ReturnDataType.NUMERIC),
					var(3, "data.split(';')[2] == '1'", ReturnDataType.BOOLEAN), var(4, "data.split(';')[3].trim()", ReturnDataType.STRING));
			assertEquals("JOB42", values.get(1));
			// BigDecimal equality includes scale, so "12.5" must keep its one fraction digit.
			assertEquals(new BigDecimal("12.5"), values.get(2));
			assertEquals(Boolean.TRUE, values.get(3));
			assertEquals("\u00b0C", values.get(4)); // bytes are taken one char each (ISO-8859-1)
		}
	}
}
