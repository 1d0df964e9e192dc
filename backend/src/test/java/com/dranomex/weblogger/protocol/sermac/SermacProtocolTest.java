package com.dranomex.weblogger.protocol.sermac;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.sermac.schema.xmod.SermacVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Sermac over TCP: STX command ETX, answered by STX reply ETX; the connection opens with CMD01;
 * each command goes out once per poll and its reply is turned into values by each variable's
 * Groovy parsing script ("data").
 */
public class SermacProtocolTest {

	private static SermacVariable var(int id, String command, String parsing, ReturnDataType type) {
		SermacVariable v = ProtocolTestSupport.variable(new SermacVariable(), id, command);
		v.setCommand(command);
		v.setParsing(parsing);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void framedRepliesReachTheVariables() throws Exception {
		List<String> commands = new CopyOnWriteArrayList<String>();
		try (TcpPeer peer = new TcpPeer(s -> {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder frame = new StringBuilder();
			for (int c; (c = in.read()) != -1;) {
				if (c == 2) {
					frame.setLength(0);
				} else if (c == 3) {
					commands.add(frame.toString());
					String reply = frame.toString().equals("CMD05;") ? "OK;125.5;AUTO" : "OK";
					out.write(("\u0002" + reply + "\u0003").getBytes(StandardCharsets.US_ASCII));
					out.flush();
				} else {
					frame.append((char) c);
				}
			}
		})) {
			Map<Integer, Object> values = ProtocolTestSupport.poll(
					ProtocolTestSupport.controller("sermac", ProtocolTestSupport.ethernetPort(1000, 0),
							ProtocolTestSupport.device(171, "sermac", "127.0.0.1", peer.port()), 0),
					var(1, "CMD05;", "data.split(';')[1]", ReturnDataType.NUMERIC),
					var(2, "CMD05;", "data.split(';')[2]", ReturnDataType.STRING));
			assertEquals(new BigDecimal("125.5"), values.get(1));
			assertEquals("AUTO", values.get(2));
			assertEquals(List.of("CMD01;", "CMD05;"), commands);
		}
	}
}
