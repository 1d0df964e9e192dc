package com.dranomex.weblogger.protocol.codenet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.codenet.schema.xmod.CodenetVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Codenet printers over TCP: a command goes out as ESC command EOT, the reply comes back framed
 * the same way and its text (frame bytes dropped) is the variable's value.
 */
public class CodenetProtocolTest {

	private static CodenetVariable var(int id, String command, ReturnDataType type) {
		CodenetVariable v = ProtocolTestSupport.variable(new CodenetVariable(), id, command);
		v.setCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void framedRepliesReachTheVariables() throws Exception {
		List<String> commands = new CopyOnWriteArrayList<String>();
		Map<String, String> replies = Map.of("GC", "00042", "GS", "PRINTING");
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder frame = new StringBuilder();
			for (int c; (c = in.read()) != -1;) {
				frame.append((char) c);
				if (c == 0x04) {
					commands.add(frame.toString());
					String command = frame.substring(1, frame.length() - 1);
					out.write(("\u001b" + replies.get(command) + "\u0004").getBytes(StandardCharsets.US_ASCII));
					out.flush();
					frame.setLength(0);
				}
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("codenet", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(111, "codenet", "127.0.0.1", peer.port()), 0);
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
						var(1, "GC", ReturnDataType.NUMERIC), var(2, "GS", ReturnDataType.STRING));
				assertEquals(Map.of(1, new BigDecimal("42"), 2, "PRINTING"), values);
				assertEquals(List.of("\u001bGC\u0004", "\u001bGS\u0004"), commands);
			} finally {
				pc.shutdown();
			}
		}
	}

	@Test
	void eachPollLeavesOneConnectionOpen() throws Exception {
		AtomicInteger open = new AtomicInteger();
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			open.incrementAndGet();
			try {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				for (int c; (c = in.read()) != -1;) {
					if (c == 0x04) {
						out.write("\u001b7\u0004".getBytes(StandardCharsets.US_ASCII));
						out.flush();
					}
				}
			} finally {
				open.decrementAndGet();
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("codenet", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(112, "codenet", "127.0.0.1", peer.port()), 0);
			try {
				CodenetVariable count = var(1, "GC", ReturnDataType.NUMERIC);
				assertEquals(Map.of(1, new BigDecimal("7")), ProtocolTestSupport.poll(pc, count));
				assertEquals(Map.of(1, new BigDecimal("7")), ProtocolTestSupport.poll(pc, count));
				// the connection of the first poll is closed by the second one
				for (int i = 0; i < 50 && open.get() != 1; i++) {
					Thread.sleep(20);
				}
				assertEquals(1, open.get());
			} finally {
				pc.shutdown();
			}
		}
	}

	@Test
	void silentDeviceEndsThePollAfterThePortTimeout() throws Exception {
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			// takes the command and never answers, keeping the connection open
			s.setSoTimeout(0);
			while (s.getInputStream().read() != -1) {
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("codenet", ProtocolTestSupport.ethernetPort(500, 0),
					ProtocolTestSupport.device(113, "codenet", "127.0.0.1", peer.port()), 0);
			try {
				Map<Integer, Object> values = assertTimeoutPreemptively(Duration.ofSeconds(5),
						() -> ProtocolTestSupport.poll(pc, var(1, "GC", ReturnDataType.NUMERIC)));
				assertEquals(Map.of(), values);
			} finally {
				pc.shutdown();
			}
		}
	}
}
