/*
 * Serves a JSON body from the JDK HttpServer on a free loopback port and polls three Penta
 * variables through it. Two variables share /api/status and one asks for a path that answers 404.
 * Each variable's Groovy command reads the parsed payload. The calls list, written on the server
 * thread, shows one request per distinct URL, in order.
 */
package com.dranomex.weblogger.protocol.penta;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.penta.schema.xmod.PentaVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Penta: GET http://ip:port + endpoint (once per poll per URL); the variable's Groovy parsing
 * command turns the JSON "payload" into the value; a failed call leaves the variable out.
 */
public class PentaProtocolTest {

	/**
	 * Every variable is GET and NUMERIC. The Groovy command's result decides the value, as var 2
	 * returns the String "RUN".
	 */
	private static PentaVariable var(int id, String endpoint, String command) {
		PentaVariable v = ProtocolTestSupport.variable(new PentaVariable(), id, endpoint);
		v.setMethod("GET");
		v.setEndpoint(endpoint);
		v.setParsingCommand(command);
		v.setReturnDataType(ReturnDataType.NUMERIC);
		return v;
	}

	@Test
	void groovyCommandsReadTheJsonPayload() throws Exception {
		List<String> calls = new CopyOnWriteArrayList<String>();
		// Port 0 picks a free port, read back later through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			calls.add(exchange.getRequestURI().toString());
			boolean known = exchange.getRequestURI().getPath().equals("/api/status");
			byte[] body = (known ? "{\"spindle\":{\"speed\":1200},\"state\":\"RUN\"}" : "no").getBytes(StandardCharsets.UTF_8);
			// Giving the body length means the response is sent with that fixed length.
			exchange.sendResponseHeaders(known ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Map<Integer, Object> values = ProtocolTestSupport.poll(
					ProtocolTestSupport.controller("penta", ProtocolTestSupport.ethernetPort(1000, 0),
							ProtocolTestSupport.device(81, "penta", "127.0.0.1", server.getAddress().getPort()), 0),
					var(1, "/api/status", "payload.getAsJsonObject().get('spindle').getAsJsonObject().get('speed').getAsInt()"),
					var(2, "/api/status", "payload.getAsJsonObject().get('state').getAsString()"),
					var(3, "/api/missing", "payload"));
			// getAsInt yields Integer 1200, so the value is an Integer rather than a BigDecimal.
			assertEquals(1200, values.get(1));
			assertEquals("RUN", values.get(2));
			// The 404 call leaves var 3 out of the map entirely.
			assertEquals(2, values.size());
			// /api/status was called only once although two variables use it.
			assertEquals(List.of("/api/status", "/api/missing"), calls);
		} finally {
			// stop(0) returns without waiting for open exchanges to finish.
			server.stop(0);
		}
	}
}
