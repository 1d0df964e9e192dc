package com.dranomex.weblogger.protocol.selca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.selca.schema.xmod.SelcaVariable;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Selca machines are read through SelcaService at selcaServerHost:selcaServerPort: JSON messages
 * ending with '$', IS_CONNECTED at init, then one DATA request per poll whose "data" map holds the
 * values by variable name.
 */
public class SelcaProtocolTest {

	@Test
	void serviceIsReachedOnTheConfiguredPort() throws Exception {
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder request = new StringBuilder();
			for (int c; (c = in.read()) != -1;) {
				if (c != '$') {
					request.append((char) c);
					continue;
				}
				String reply = request.indexOf("IS_CONNECTED") >= 0 ? "{\"success\":true}" : "{\"data\":{\"speed\":12.5}}";
				out.write((reply + "$").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				request.setLength(0);
			}
		})) {
			// not 127.0.0.1, so no local service is started
			ProtocolTestSupport.registerWebLoggerConfig("selcaServerHost=localhost", "selcaServerPort=" + peer.port());
			Device device = ProtocolTestSupport.device(91, "selca", "10.0.0.9", null);
			device.setVersion("V 3.2.0");
			SelcaVariable speed = ProtocolTestSupport.variable(new SelcaVariable(), 1, "speed");
			speed.setVarName("speed");
			Map<Integer, Object> values = ProtocolTestSupport.poll(
					ProtocolTestSupport.controller("selca", ProtocolTestSupport.ethernetPort(1000, 0), device, 0), speed);
			assertEquals(Map.of(1, 12.5), values);
		}
	}
}
