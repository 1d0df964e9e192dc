/*
 * Tests the MTConnect controller against an HTTP agent started in the same JVM on the loopback at
 * a free port. agent() serves a fixed streams document at /current and an error element on any
 * other path, with a status code the test chooses. controller() points a device at that agent, and
 * var() builds variables that are matched on their dataItemId attribute. Each test polls once
 * through ProtocolTestSupport.poll and checks the map it returns, keyed by variable id. Each test
 * then stops its server in a finally block, so the port is freed even when an assertion fails.
 */
package com.dranomex.weblogger.protocol.mtconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.mtconnect.schema.xmod.MtconnectVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * MTConnect: each poll GETs the agent's /current document; a variable takes the text of the
 * element whose identifier attribute (e.g. dataItemId) equals its value; UNAVAILABLE means no value.
 */
public class MtconnectProtocolTest {

	/**
	 * The agent's reply covers each case under test: S1 holds a decimal with a point, L1 holds
	 * UNAVAILABLE, exec and door are events, and no element carries the id "absent".
	 */
	private static final String CURRENT = "<?xml version=\"1.0\"?><MTConnectStreams><Streams><DeviceStream name=\"m1\">"
			+ "<ComponentStream><Samples><SpindleSpeed dataItemId=\"S1\" timestamp=\"t\">1200.5</SpindleSpeed>"
			+ "<Load dataItemId=\"L1\">UNAVAILABLE</Load></Samples>"
			+ "<Events><Execution dataItemId=\"exec\">ACTIVE</Execution><Door dataItemId=\"door\">true</Door></Events>"
			+ "</ComponentStream></DeviceStream></Streams></MTConnectStreams>";

	private static HttpServer agent(int status) throws Exception {
		// Port 0 lets the system pick a free port, so the tests never collide on a fixed number; a
		// backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Only the exact path /current gets the document, so the value assertions pass only if
			// the controller requests that path.
			byte[] body = (exchange.getRequestURI().getPath().equals("/current") ? CURRENT : "<Error/>").getBytes(StandardCharsets.UTF_8);
			// Every path gets the same status, so agent(500) fails the /current request while its
			// body is still the full document.
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static ProtocolController controller(HttpServer server) throws Exception {
		Device device = ProtocolTestSupport.device(61, "mtconnect", null, null);
		// The port is read from the bound address because it is only known after binding; this URL
		// carries no scheme, unlike the HTTPS test below.
		device.getConfig().setUrl("127.0.0.1:" + server.getAddress().getPort() + "/");
		return ProtocolTestSupport.controller("mtconnect", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
	}

	private static MtconnectVariable var(int id, String dataItemId, ReturnDataType type) {
		MtconnectVariable v = ProtocolTestSupport.variable(new MtconnectVariable(), id, dataItemId);
		// The identifier tag name picks which attribute is compared with the variable's value,
		// here "S1", "exec" and so on.
		v.setIdentifierTagName("dataItemId");
		v.setValue(dataItemId);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void currentDocumentReachesTheVariables() throws Exception {
		HttpServer server = agent(200);
		try {
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(server), var(1, "S1", ReturnDataType.NUMERIC),
					var(2, "exec", ReturnDataType.STRING), var(3, "door", ReturnDataType.BOOLEAN),
					var(4, "L1", ReturnDataType.NUMERIC), var(5, "absent", ReturnDataType.STRING));
			// Reading the value through Number.doubleValue keeps the check independent of which
			// Number type the controller returns.
			assertEquals(1200.5, ((Number) values.get(1)).doubleValue());
			assertEquals("ACTIVE", values.get(2));
			assertEquals(Boolean.TRUE, values.get(3));
			// A size of 5 together with the two null checks shows that ids 4 (UNAVAILABLE) and 5
			// (absent) are kept in the map with null values rather than dropped.
			assertEquals(5, values.size());
			assertNull(values.get(4));
			assertNull(values.get(5));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void agentErrorFailsThePoll() throws Exception {
		HttpServer server = agent(500);
		try {
			// An HTTP 500 from the agent must make the poll throw, not return an empty map.
			assertThrows(ProtocolInitException.class, () -> ProtocolTestSupport.poll(controller(server), var(1, "S1", ReturnDataType.NUMERIC)));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void decimalPointIsReadUnderAnItalianLocale() throws Exception {
		Locale before = Locale.getDefault();
		// The Italian locale writes decimals with a comma, so a parser that follows the default
		// locale would misread "1200.5".
		Locale.setDefault(Locale.ITALY);
		HttpServer server = agent(200);
		try {
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(server), var(1, "S1", ReturnDataType.NUMERIC));
			assertEquals(1200.5, ((Number) values.get(1)).doubleValue());
		} finally {
			server.stop(0);
			// The saved locale is restored after the server stops, so later tests in the same JVM
			// see the original default.
			Locale.setDefault(before);
		}
	}

	@Test
	void selfSignedHttpsAgentIsRefused() throws Exception {
		// The handler runs on a server thread while the test thread reads the list, hence a
		// concurrent list.
		List<String> calls = new CopyOnWriteArrayList<String>();
		// The handler records each path before it replies, so an empty list afterwards means no
		// request got through.
		HttpsServer server = ProtocolTestSupport.selfSignedHttpsServer(exchange -> {
			calls.add(exchange.getRequestURI().getPath());
			byte[] body = CURRENT.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		try {
			Device device = ProtocolTestSupport.device(66, "mtconnect", null, null);
			device.getConfig().setUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/");
			ProtocolController pc = ProtocolTestSupport.controller("mtconnect", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			// the certificate is not in the JVM trust store: the handshake fails, no request is sent
			assertThrows(ProtocolInitException.class, () -> ProtocolTestSupport.poll(pc, var(1, "S1", ReturnDataType.NUMERIC)));
			assertTrue(calls.isEmpty(), calls.toString());
		} finally {
			server.stop(0);
		}
	}
}
