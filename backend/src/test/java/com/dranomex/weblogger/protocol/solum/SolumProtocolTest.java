/*
 * Tests the Solum controller against a loopback HTTP server that each test builds itself and stops
 * in a finally block. Every device URL has no scheme except in the HTTPS test. var() builds STRING
 * variables that pick a JSON value by tag, by index in the reply array or by index inside an array
 * tag. The first test records the requests and checks both the values and the exact list of calls,
 * including the stationCode query parameter.
 */
package com.dranomex.weblogger.protocol.solum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.solum.schema.xmod.SolumVariable;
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
 * Solum: each endpoint (plus ?stationCode=) is called once per poll; variables pick a JSON value by
 * dotted tag name, array index of the reply or index inside an array tag.
 */
public class SolumProtocolTest {

	private static SolumVariable var(int id, String method, String endpoint, String tag) {
		// The variable's name joins endpoint and tag, e.g. "/status state.code".
		SolumVariable v = ProtocolTestSupport.variable(new SolumVariable(), id, endpoint + " " + tag);
		v.setMethod(method);
		v.setEndpoint(endpoint);
		v.setJsonTagName(tag);
		v.setReturnDataType(ReturnDataType.STRING);
		return v;
	}

	@Test
	void jsonRepliesReachTheVariables() throws Exception {
		// The handler runs on server threads while the test thread reads the list, hence a
		// concurrent list.
		List<String> calls = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// Any path other than /status, here /list, gets the two-object array.
			String body = exchange.getRequestURI().getPath().equals("/status")
					? "{\"state\":{\"code\":\"RUN\"},\"lots\":[\"L1\",\"L2\"]}"
					: "[{\"n\":\"first\"},{\"n\":\"second\"}]";
			byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		try {
			Device device = ProtocolTestSupport.device(62, "solum", null, null);
			device.getConfig().setUrl("127.0.0.1:" + server.getAddress().getPort() + "/");
			// servername1 "ST7" is sent as ?stationCode=ST7 on every call, as the expected list of
			// calls shows.
			device.getConfig().setServername1("ST7");
			ProtocolController pc = ProtocolTestSupport.controller("solum", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			SolumVariable lot = var(2, "GET", "/status", "lots");
			// objectArrayId "1" picks index 1 of "lots": ["L1","L2"] gives "L2".
			lot.setObjectArrayId("1");
			SolumVariable second = var(3, "POST", "/list", "n");
			// jsonArrayId "1" picks element 1 of the reply array: [{"n":"first"},{"n":"second"}]
			// gives "second".
			second.setJsonArrayId("1");
			// Three variables over two endpoints: ids 1 and 2 share the one GET /status, and id 3
			// uses POST /list.
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "GET", "/status", "state.code"), lot, second);
			assertEquals("RUN", values.get(1));
			assertEquals("L2", values.get(2));
			assertEquals("second", values.get(3));
			// one call per endpoint, with the station code
			assertEquals(List.of("GET /status?stationCode=ST7", "POST /list?stationCode=ST7"), calls);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void nullValueLeavesTheOtherVariables() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Every path and method gets the same object, where "code" is a JSON null.
			byte[] bytes = "{\"code\":null,\"lot\":\"L1\"}".getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		try {
			Device device = ProtocolTestSupport.device(63, "solum", null, null);
			device.getConfig().setUrl("127.0.0.1:" + server.getAddress().getPort() + "/");
			ProtocolController pc = ProtocolTestSupport.controller("solum", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "GET", "/status", "code"), var(2, "GET", "/status", "lot"));
			// A JSON null leaves id 1 out of the map entirely (Map.of equality), while id 2 still
			// reads "L1".
			assertEquals(Map.of(2, "L1"), values);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void selfSignedHttpsDeviceIsRefused() throws Exception {
		List<String> calls = new CopyOnWriteArrayList<String>();
		// The handler records each request before it replies, so an empty list afterwards means no
		// request got through.
		HttpsServer server = ProtocolTestSupport.selfSignedHttpsServer(exchange -> {
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] bytes = "{\"code\":\"RUN\"}".getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		try {
			Device device = ProtocolTestSupport.device(67, "solum", null, null);
			device.getConfig().setUrl("https://127.0.0.1:" + server.getAddress().getPort() + "/");
			ProtocolController pc = ProtocolTestSupport.controller("solum", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			// the certificate is not in the JVM trust store: the handshake fails, no request is sent
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "GET", "/status", "code"));
			// As in the REST controller, a refused connection gives an empty map, not an
			// exception.
			assertTrue(values.isEmpty(), values.toString());
			assertTrue(calls.isEmpty(), calls.toString());
		} finally {
			server.stop(0);
		}
	}
}
