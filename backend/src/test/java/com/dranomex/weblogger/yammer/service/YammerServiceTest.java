package com.dranomex.weblogger.yammer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.yammer.enums.YammerState;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;
import com.dranomex.weblogger.yammer.utils.YammerUtils;
import com.sun.net.httpserver.HttpServer;

/**
 * The Yammer service against a JDK HttpServer on 127.0.0.1 standing for the Yammer API (its URLs
 * are the weblogger-core.properties yammer.*.url entries): the OAuth token request of
 * YammerService (as the web client's Yammer page does it) and the message post the alarm sender
 * makes through YammerUtils.
 */
public class YammerServiceTest {

	private HttpServer server;
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
	private volatile int code;
	private volatile String reply;

	@BeforeEach
	void setUp() throws Exception {
		JobTestHome.setUp(YammerServiceTest.class);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.add(new String[] { ex.getRequestMethod() + " " + ex.getRequestURI(), ex.getRequestHeaders().getFirst("Authorization"),
					IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8) });
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// in memory only: weblogger-core.properties is the one on the class path
		PropertiesConfiguration core = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties");
		core.setAutoSave(false);
		core.setProperty("yammer.accessToken.url", base + "/oauth2/access_token?client_id=%CID%&client_secret=%CSCRT%&code=%CODE%");
		core.setProperty("yammer.postMessage.url", base + "/api/v1/messages.json");
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
	}

	/** The authorization code is exchanged for the token and user id, which persist stores. */
	@Test
	void tokenRequestStoresTokenAndUser() throws Exception {
		code = 200;
		reply = "{\"access_token\":{\"token\":\"tok-123\",\"user_id\":42}}";
		YammerService service = new YammerService();
		assertEquals(YammerState.INVALID_ACCESS_TOKEN, service.getState());

		service.requestTokens("cid", "s3cret", "code-9");
		service.persist();

		assertEquals("GET /oauth2/access_token?client_id=cid&client_secret=s3cret&code=code-9", requests.poll(1, TimeUnit.SECONDS)[0]);
		assertEquals(YammerState.OK, service.getState());
		assertEquals("tok-123", YammerPropertiesConfiguration.getAccessToken());
		assertEquals(Integer.valueOf(42), YammerPropertiesConfiguration.getUserId());
	}

	/** A refused token request throws and leaves the service without a token. */
	@Test
	void refusedTokenRequestThrows() {
		code = 401;
		reply = "{\"error\":\"invalid code\"}";
		YammerService service = new YammerService();
		assertThrows(Exception.class, () -> service.requestTokens("cid", "s", "bad"));
		assertEquals(YammerState.INVALID_ACCESS_TOKEN, service.getState());
	}

	/**
	 * A post goes out with the stored bearer token and gives the id of the thread it opened
	 * (what the alarm sender replies to); any answer but 201 gives no thread.
	 */
	@Test
	void postMessageGivesTheThreadId() throws Exception {
		YammerPropertiesConfiguration.setAccessToken("tok-123");
		code = 201;
		reply = "{\"messages\":[{\"id\":5,\"thread_id\":77}]}";
		assertEquals(Integer.valueOf(77), YammerUtils.postMessage("{\"body\":\"b\",\"group_id\":11}"));
		String[] req = requests.poll(1, TimeUnit.SECONDS);
		assertEquals("POST /api/v1/messages.json", req[0]);
		assertEquals("Bearer tok-123", req[1]);
		assertEquals("{\"body\":\"b\",\"group_id\":11}", req[2]);

		code = 200;
		assertNull(YammerUtils.postMessage("{\"body\":\"b\",\"group_id\":11}"));
	}
}
