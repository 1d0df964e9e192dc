/*
 * Runs the mecmatica controller against a loopback HTTP server that plays the driver. The server
 * issues the token "tok42" only for user op with password secret. It answers any path under the
 * token's prefix according to the path's last segment and refuses everything else with 403. Each
 * test builds its own server and controller, and every request path is recorded in calls, so a
 * test can check the exact URL built after placeholder substitution. The server is always stopped
 * in finally so its port is released.
 */
package com.dranomex.weblogger.protocol.mecmatica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.mecmatica.schema.xmod.MecmaticaVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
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
 * Mecmatica: init fetches a token from /DRIVER_MES_FANUC/rest/gettoken/user/password; each
 * variable's endpoint gets $TOKEN$, $IP$, $NC$ and $PARAMn$ filled in; numbers are plain text,
 * strings and booleans come as {"Result": ...}.
 */
public class MecmaticaProtocolTest {

	/**
	 * Request paths in arrival order: index 0 is the token request made during init, so index 1 is
	 * the first variable read. It is copy-on-write because the server's handler thread appends
	 * while the test thread reads.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<String>();

	private HttpServer driver() throws Exception {
		// Port 0 lets the system pick a free loopback port; the controller learns it through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			calls.add(path);
			String body;
			if (path.equals("/DRIVER_MES_FANUC/rest/gettoken/op/secret")) {
				body = "\"tok42\"";
			} else if (path.startsWith("/DRIVER_MES_FANUC/rest/tok42/")) {
				// The path ending chooses the reply format: /count gives plain text 17, /mode a
				// JSON string result, anything else a JSON true.
				body = path.endsWith("/count") ? "17" : path.endsWith("/mode") ? "{\"Result\":\"AUTO\"}" : "{\"Result\":true}";
			} else {
				body = "denied";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Only the denied body gets 403, and that refusal is what the init and refused-read
			// tests rely on.
			exchange.sendResponseHeaders(body.equals("denied") ? 403 : 200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static ProtocolController controller(HttpServer server, String password) throws Exception {
		Device device = ProtocolTestSupport.device(82, "mecmatica", "127.0.0.1", server.getAddress().getPort());
		device.getConfig().setUsername("op");
		device.getConfig().setPassword(password);
		device.getConfig().setMachineName("127.0.0.1");
		return ProtocolTestSupport.controller("mecmatica", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
	}

	private static MecmaticaVariable var(int id, String endpoint, ReturnDataType type) {
		MecmaticaVariable v = ProtocolTestSupport.variable(new MecmaticaVariable(), id, endpoint);
		v.setMethod("GET");
		v.setEndpoint(endpoint);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void tokenAndPlaceholdersReachTheDriver() throws Exception {
		HttpServer server = driver();
		try {
			MecmaticaVariable count = var(1, "/rest/$TOKEN$/$IP$/$NC$/$PARAM0$/count", ReturnDataType.NUMERIC);
			count.setPath((short) 2);
			count.setParam0("P7");
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(server, "secret"), count,
					var(2, "/rest/$TOKEN$/mode", ReturnDataType.STRING), var(3, "/rest/$TOKEN$/run", ReturnDataType.BOOLEAN));
			assertEquals(17, values.get(1));
			assertEquals("AUTO", values.get(2));
			assertEquals(Boolean.TRUE, values.get(3));
			// The /DRIVER_MES_FANUC prefix is put in front of the variable's own /rest endpoint.
			assertEquals("/DRIVER_MES_FANUC/rest/tok42/127.0.0.1/2/P7/count", calls.get(1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void refusedTokenFailsTheInit() throws Exception {
		HttpServer server = driver();
		try {
			// With password wrong the token path is unknown to the server, which replies 403, and
			// init must then throw.
			assertThrows(ProtocolInitException.class, controller(server, "wrong")::init);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void refusedReadsLeaveTheConnectionsFree() throws Exception {
		HttpServer server = driver();
		try {
			// two refused reads would hold both pooled connections if their replies stayed open
			Map<Integer, Object> values = ProtocolTestSupport.poll(controller(server, "secret"), var(1, "/rest/other/a", ReturnDataType.STRING),
					var(2, "/rest/other/b", ReturnDataType.STRING), var(3, "/rest/$TOKEN$/count", ReturnDataType.NUMERIC));
			// Only the third variable carries the real token; its value 17 shows it still got a
			// connection after the two 403 replies.
			assertEquals(17, values.get(3));
		} finally {
			server.stop(0);
		}
	}
}
