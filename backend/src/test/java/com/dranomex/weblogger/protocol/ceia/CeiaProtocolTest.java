/*
 * Checks a telnet job against a loopback peer that reads command lines and answers "RS" with the
 * echoed command, the value and a closing '#'. The device carries a username and a stored,
 * encrypted password, as the configuration would hold them. Because the client reads only what is
 * buffered after the first reply byte, a poll may come back empty, so the test polls up to ten
 * times before comparing.
 */
package com.dranomex.weblogger.protocol.ceia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ceia.schema.xmod.CeiaVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * CEIA metal detectors over telnet: a command is echoed back with its value and ends with '#'.
 * The client waits for the first byte of the reply, then reads what is already buffered.
 */
public class CeiaProtocolTest {

	@Test
	void telnetReplyReachesTheVariable() throws Exception {
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			// Lines other than "RS" get no answer.
			for (String line; (line = in.readLine()) != null;) {
				if (line.equals("RS")) {
					// The reply puts the command before its value, and ends the message with '#'
					// after a carriage return.
					out.write("RS 42.5\r#".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
			}
		})) {
			com.dranomex.weblogger.schema.xcfg.Device device = ProtocolTestSupport.device(5, "ceia", "127.0.0.1", peer.port());
			device.getConfig().setUsername("op");
			// The password is stored the way the configuration keeps it, so the controller
			// decrypts it before logging in.
			device.getConfig().setPassword(ProtocolTestSupport.storedPassword("secret"));
			ProtocolController pc = ProtocolTestSupport.controller("ceia", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			CeiaVariable v = ProtocolTestSupport.variable(new CeiaVariable(), 1, "reject count");
			v.setCommand("RS");
			v.setReturnDataType(ReturnDataType.NUMERIC);
			try {
				Map<Integer, Object> values = Map.of();
				// Stops at the first poll that returns a value; at most ten polls, 50 ms apart.
				for (int i = 0; i < 10 && values.isEmpty(); i++) {
					values = ProtocolTestSupport.poll(pc, v);
					Thread.sleep(50);
				}
				// A numeric value comes back as BigDecimal, so the expected value must be
				// BigDecimal("42.5"), not a double.
				assertEquals(Map.of(1, new BigDecimal("42.5")), values);
			} finally {
				// Shutting down closes the telnet session, which ends the peer's readLine loop.
				pc.shutdown();
			}
		}
	}
}
