/*
 * Tests the REST controller against one loopback HTTP server per test. The server records each
 * request in the instance list calls as "METHOD URI body", with whitespace runs collapsed to
 * single spaces. It answers by path: an XML machine document for /machine.xml, a two-object JSON
 * array for /lots, and a status object for anything else. controller() stores the exchange format
 * ("Json" or "Xml") as the device config extension. var() builds STRING variables named by
 * endpoint and tag. Tests check the values by variable id together with the recorded calls.
 */
package com.dranomex.weblogger.protocol.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.rest.schema.xmod.RestVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * REST: the device's exchange format (set in the UI, stored as the config extension) chooses JSON
 * tag paths or a Groovy command over the XML reply's elements; each endpoint is called once per
 * poll.
 */
public class RestProtocolTest {

	/**
	 * This is an instance field, and JUnit creates a new instance for each test method by default,
	 * so every test starts with an empty list. It is concurrent because the server's handler
	 * threads append to it.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();

	private HttpServer server() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// ISO-8859-1 maps each byte to one character, so any request body, multipart included,
			// is kept intact for the substring checks.
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// Collapsing line breaks keeps a multipart body on one entry, so checks such as
			// contains("M42") don't depend on its layout.
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + request.replaceAll("\\s+", " "));
			String path = exchange.getRequestURI().getPath();
			// Any other path, e.g. /status, gets state.code "RUN" and alarms ["E1","E2"].
			String body = path.equals("/machine.xml") ? "<machine state=\"RUN\"><speed>1500</speed></machine>"
					: path.equals("/lots") ? "[{\"id\":\"A\"},{\"id\":\"B\"}]"
					: "{\"state\":{\"code\":\"RUN\"},\"alarms\":[\"E1\",\"E2\"]}";
			byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static ProtocolController controller(HttpServer server, int deviceId, String exchangeFormat) throws Exception {
		Device device = ProtocolTestSupport.device(deviceId, "rest", null, null);
		device.getConfig().setUrl("127.0.0.1:" + server.getAddress().getPort() + "/");
		// The extension string chooses the reply handling: "Json" uses tag paths, "Xml" uses the
		// variable's Groovy command.
		device.getConfig().setExtension(exchangeFormat);
		return ProtocolTestSupport.controller("rest", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
	}

	private static RestVariable var(int id, String method, String endpoint, String tag) {
		RestVariable v = ProtocolTestSupport.variable(new RestVariable(), id, endpoint + " " + tag);
		v.setMethod(method);
		v.setEndpoint(endpoint);
		v.setJsonTagName(tag);
		v.setReturnDataType(ReturnDataType.STRING);
		return v;
	}

	@Test
	void jsonRepliesReachTheVariables() throws Exception {
		HttpServer server = server();
		try {
			RestVariable alarm = var(2, "GET", "/status", "alarms");
			// objectArrayId "1" picks index 1 inside the alarms array: ["E1","E2"] gives "E2".
			alarm.setObjectArrayId("1");
			RestVariable lot = var(3, "POST", "/lots", "id");
			// jsonArrayId "1" picks element 1 of the top-level reply array:
			// [{"id":"A"},{"id":"B"}] gives "B".
			lot.setJsonArrayId("1");
			lot.setUser("op1");
			// The user and matricola go into the POST body, which the assertion on calls.get(1)
			// searches for a "user" field and the value M42.
			lot.setMatricola("M42");
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(server, 71, "Json"),
					var(1, "GET", "/status", "state.code"), alarm, lot);
			assertEquals("RUN", values.get(1));
			assertEquals("E2", values.get(2));
			assertEquals("B", values.get(3));
			assertEquals(2, calls.size()); // /status once for both of its variables
			// The POST is the second recorded request, so here /status was called before /lots.
			assertTrue(calls.get(1).startsWith("POST /lots "));
			assertTrue(calls.get(1).contains("name=\"user\"") && calls.get(1).contains("M42"), calls.get(1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void aJsonArrayOfManyValuesIsSkippedAndTheOtherVariablesRead() throws Exception {
		HttpServer server = server();
		try {
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(server, 74, "Json"),
					var(1, "GET", "/status", "alarms"), var(2, "GET", "/status", "state.code"));
			// "alarms" holds two values and no index picks one, so id 1 has no entry at all
			// (Map.of equality), while id 2 still reads "RUN".
			assertEquals(Map.of(2, "RUN"), values);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void xmlRepliesGoThroughTheGroovyCommand() throws Exception {
		HttpServer server = server();
		try {
			RestVariable state = var(1, "GET", "/machine.xml", null);
			// elements[0] must be the <machine> element, since only it carries the state
			// attribute.
			state.setCommand("elements[0].getAttribute('state')");
			RestVariable speed = var(2, "GET", "/machine.xml", null);
			speed.setCommand("elements[0].getElementsByTagName('speed').item(0).textContent as Integer");
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(server, 72, "Xml"), state, speed);
			assertEquals("RUN", values.get(1));
			// The variable is typed STRING, yet the Integer produced by the command's "as Integer"
			// must come through unchanged, since 1500 is compared as an Integer.
			assertEquals(1500, values.get(2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void selfSignedHttpsDeviceIsRefused() throws Exception {
		HttpsServer server = ProtocolTestSupport.selfSignedHttpsServer(exchange -> {
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] bytes = "{\"state\":{\"code\":\"RUN\"}}".getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		try {
			Device device = ProtocolTestSupport.device(73, "rest", null, null);
			device.getConfig().setUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/");
			// The format is set so that only the TLS handshake decides the outcome.
			device.getConfig().setExtension("Json");
			ProtocolController pc = ProtocolTestSupport.controller("rest", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			// the certificate is not in the JVM trust store: the handshake fails, no request is sent
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "GET", "/status", "state.code"));
			// A failed connection here yields an empty map rather than an exception, unlike the
			// MTConnect controller.
			assertTrue(values.isEmpty(), values.toString());
			assertTrue(calls.isEmpty(), calls.toString());
		} finally {
			server.stop(0);
		}
	}
}
