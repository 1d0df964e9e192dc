package com.dranomex.weblogger.protocol.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.cli.schema.xmod.CliVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * CLI machines: a command line (%%SERIAL%% replaced by the machine name) goes out with CR LF, the
 * reply line is parsed by each variable's Groovy command ("data"); a command is sent once per
 * poll. Here the socket is the one another controller of the same device (another polling
 * priority) registered, as PollerFactory builds one controller per priority.
 */
public class CliProtocolTest {

	private static CliVariable var(int id, String parsing, ReturnDataType type) {
		CliVariable v = ProtocolTestSupport.variable(new CliVariable(), id, parsing);
		v.setCommand("show status %%SERIAL%%");
		v.setParsingCommand(parsing);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void replyLineReachesTheVariables() throws Exception {
		List<String> lines = new CopyOnWriteArrayList<String>();
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			for (String line; (line = in.readLine()) != null;) {
				lines.add(line);
				out.write("state=RUN;count=17\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		})) {
			Device device = ProtocolTestSupport.device(121, "cli", "127.0.0.1", peer.port());
			device.getConfig().setMachineName(" SN-0042 ");
			ProtocolController pc = ProtocolTestSupport.controller("cli", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			Socket registered = new Socket(InetAddress.getLoopbackAddress(), peer.port());
			WebLoggerRegistry.register("121", registered);
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
						var(1, "data.split(';')[0].split('=')[1]", ReturnDataType.STRING),
						var(2, "data.split(';')[1].split('=')[1]", ReturnDataType.NUMERIC));
				assertEquals(Map.of(1, "RUN", 2, new BigDecimal("17")), values);
				assertEquals(List.of("show status SN-0042"), lines);
			} finally {
				pc.shutdown();
				WebLoggerRegistry.unregister("121");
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
			Device device = ProtocolTestSupport.device(122, "cli", "127.0.0.1", peer.port());
			device.getConfig().setMachineName("SN-0043");
			ProtocolController pc = ProtocolTestSupport.controller("cli", ProtocolTestSupport.ethernetPort(500, 0), device, 0);
			try {
				// init waits 5 s before it connects; the reply read then gives up after the port's 500 ms
				Map<Integer, Object> values = assertTimeoutPreemptively(Duration.ofSeconds(12),
						() -> ProtocolTestSupport.poll(pc, var(1, "data", ReturnDataType.STRING)));
				assertEquals(Map.of(), values);
			} finally {
				pc.shutdown();
				WebLoggerRegistry.unregister("122");
			}
		}
	}
}
