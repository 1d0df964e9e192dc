package com.dranomex.weblogger.protocol.wipotec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.wipotec.schema.xmod.WipotecVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Wipotec checkweighers push STX ... ETX frames over telnet; each poll takes the pending frame and
 * cuts one character range per variable.
 */
public class WipotecProtocolTest {

	private static WipotecVariable var(int id, Integer start, Integer stop, ReturnDataType type) {
		WipotecVariable v = ProtocolTestSupport.variable(new WipotecVariable(), id, "range " + start + "-" + stop);
		v.setBitStart(start);
		v.setBitStop(stop);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void pushedFrameIsCutIntoVariables() throws Exception {
		try (TcpPeer peer = new TcpPeer(s -> {
			OutputStream out = s.getOutputStream();
			out.write("\u0002AB  12.5 TRUE\u0003".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			s.getInputStream().read(); // hold the line until the logger leaves
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("wipotec", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(32, "wipotec", "127.0.0.1", peer.port()), 0);
			try {
				pc.init(); // connect first, so the frame is pending when the poll reads it
				Thread.sleep(200);
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, 0, 2, ReturnDataType.STRING),
						var(2, 2, 8, ReturnDataType.NUMERIC), var(3, 9, 13, ReturnDataType.BOOLEAN),
						var(4, 0, 2, ReturnDataType.NUMERIC));
				assertEquals("AB", values.get(1));
				assertEquals(new BigDecimal("12.5"), values.get(2));
				assertEquals(Boolean.TRUE, values.get(3));
				// text where a number is expected gives a null value
				assertEquals(4, values.size());
				assertNull(values.get(4));
			} finally {
				pc.shutdown();
			}
		}
	}

	@Test
	void latestQueuedFrameIsRead() throws Exception {
		try (TcpPeer peer = new TcpPeer(s -> {
			OutputStream out = s.getOutputStream();
			out.write("\u0002AB  12.5 TRUE\u0003\u0002AB  13.0 TRUE\u0003".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			s.getInputStream().read();
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("wipotec", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(33, "wipotec", "127.0.0.1", peer.port()), 0);
			try {
				pc.init();
				Thread.sleep(200);
				assertEquals(new BigDecimal("13.0"), ProtocolTestSupport.poll(pc, var(2, 2, 8, ReturnDataType.NUMERIC)).get(2));
			} finally {
				pc.shutdown();
			}
		}
	}
}
