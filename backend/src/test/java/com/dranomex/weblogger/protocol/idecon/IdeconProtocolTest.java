package com.dranomex.weblogger.protocol.idecon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.idecon.schema.xmod.IdeconVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Idecon checkweighers: each poll sends one STX command ETX; the device answers STX key=value ETX
 * frames that the socket thread stores, and variables pick fields of a key's value.
 */
public class IdeconProtocolTest {

	private static IdeconVariable var(int id, String separator, Integer index, ReturnDataType type) {
		IdeconVariable v = ProtocolTestSupport.variable(new IdeconVariable(), id, "v" + id);
		v.setCommand("GET");
		v.setCommandtoread("WEIGHT");
		v.setSeparator(separator);
		v.setIndex(index);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void framedReplyIsSplitIntoVariables() throws Exception {
		StringBuilder received = new StringBuilder();
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			for (int c; (c = in.read()) != -1;) {
				if (c == 0x03) {
					// noise before STX is dropped, a frame is "key=value"
					out.write("junk\u0002WEIGHT=12.5;OK;x\u0003".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				synchronized (received) {
					received.append((char) c);
				}
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("idecon", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(3, "idecon", "127.0.0.1", peer.port()), 0);
			try {
				IdeconVariable weight = var(1, ";", 0, ReturnDataType.NUMERIC);
				IdeconVariable state = var(2, ";", 1, ReturnDataType.STRING);
				IdeconVariable bad = var(3, ";", 2, ReturnDataType.NUMERIC);
				Map<Integer, Object> values = Map.of();
				for (int i = 0; i < 3 && values.isEmpty(); i++) {
					Thread.sleep(100); // the socket thread connects in the background
					values = ProtocolTestSupport.poll(pc, weight, state, bad);
				}
				assertEquals(new BigDecimal("12.5"), values.get(1));
				assertEquals("OK", values.get(2));
				// a field that is not a number gives a null value, not a failed poll
				assertEquals(3, values.size());
				assertEquals(null, values.get(3));
				synchronized (received) {
					assertEquals("\u0002GET\u0003", received.substring(0, 5));
				}
			} finally {
				pc.shutdown();
			}
		}
	}
}
