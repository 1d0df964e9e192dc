/*
 * Starts a JDK HttpServer on a loopback port chosen by the OS. The server checks each request's
 * HMAC headers and answers with a fixed real-time JSON body, or with a 401 error body when the
 * signature does not match. The test sets key, secret and machine name on the device and polls a
 * numeric and a string variable whose Groovy commands walk the parsed data. It then checks both
 * values and the first query string the server recorded.
 */
package com.dranomex.weblogger.protocol.printos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.printos.schema.xmod.PrintosVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;

/**
 * HP PrintOS (PrintBeat): each variable's request carries devices=&lt;press&gt; and the HMAC headers
 * (key:HMAC-SHA256(secret, METHOD path date)); the real-time JSON goes through the variable's Groovy
 * command ("RealTimeData"); a request the API refuses gives no value.
 */
public class PrintosProtocolTest {

	/**
	 * A single press record: printedJobs feeds the NUMERIC variable and pressName feeds the STRING
	 * one.
	 */
	private static final String BODY = "{\"data\":[{\"pressName\":\"HP-7K\",\"printedJobs\":42}],\"unitSystem\":\"Metric\"}";

	/**
	 * Every variable targets the same path and query parameters; the command doubles as the
	 * variable's label.
	 */
	private static PrintosVariable var(int id, String url, String command, ReturnDataType type) {
		PrintosVariable v = ProtocolTestSupport.variable(new PrintosVariable(), id, command);
		v.setUrl(url);
		v.setPath("externalApi/v1/RealTimeData");
		v.setQueryparams("resolution=Day");
		v.setCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void signedRequestsReachTheVariables() throws Exception {
		// A copy-on-write list, because the server handler runs on a different thread from the
		// assertions.
		List<String> queries = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			String date = exchange.getRequestHeaders().getFirst("x-hp-hmac-date");
			String auth = exchange.getRequestHeaders().getFirst("x-hp-hmac-authentication");
			boolean signed;
			try {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec("s3cret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
				// The signed text is "GET ", then the raw path, then the date header, with no
				// separator between path and date. The expected header is the key, a colon and the
				// lowercase hex digest.
				String expected = "k3y:" + Hex.encodeHexString(mac.doFinal(("GET " + exchange.getRequestURI().getPath() + date).getBytes(StandardCharsets.UTF_8)));
				signed = expected.equals(auth);
			} catch (Exception e) {
				signed = false;
			}
			byte[] body = (signed ? BODY : "{\"error\":\"unauthorized\"}").getBytes(StandardCharsets.UTF_8);
			// The body length is sent up front, so the response has a fixed length rather than
			// being chunked.
			exchange.sendResponseHeaders(signed ? 200 : 401, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// Port 0 at creation let the OS pick a free port, which is read back here.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			Device device = ProtocolTestSupport.device(191, "printos", null, null);
			device.getConfig().setMachineName("47100123");
			device.getConfig().setKey(ProtocolTestSupport.storedPassword("k3y"));
			device.getConfig().setSecret(ProtocolTestSupport.storedPassword("s3cret"));
			ProtocolController pc = ProtocolTestSupport.controller("printos", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
					var(1, url, "RealTimeData.getData().get(0).getPrintedJobs()", ReturnDataType.NUMERIC),
					var(2, url, "RealTimeData.getData().get(0).getPressName()", ReturnDataType.STRING));
			// BigDecimal equals also compares scale, so the numeric value must come back as 42
			// with no fraction digits.
			assertEquals(new BigDecimal(42), values.get(1));
			assertEquals("HP-7K", values.get(2));
			// The machine name is sent as devices, ahead of the variable's own query parameters.
			assertEquals("devices=47100123&resolution=Day", queries.get(0));
		} finally {
			server.stop(0);
		}
	}
}
