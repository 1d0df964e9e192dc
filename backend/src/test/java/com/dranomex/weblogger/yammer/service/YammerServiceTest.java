/*
 * The Yammer calls are checked against a local HttpServer whose behaviour each test sets. Every
 * test gets a fresh home, xvar file, AlarmStatus and server from setUp, and the two Yammer URLs in
 * the in-memory weblogger-core.properties are pointed at that server. The handler records each
 * request as three strings (method with URI, Authorization header, body) in a BlockingQueue and
 * answers with the code and reply fields. A test therefore sets code and reply before it triggers
 * a call, then polls the queue with a timeout. The wait also covers requests sent from another
 * thread, such as the executor's.
 */
package com.dranomex.weblogger.yammer.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.yammer.enums.YammerState;
import com.dranomex.weblogger.yammer.observer.YammerAlarmObserver;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;
import com.dranomex.weblogger.yammer.utils.YammerUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * The Yammer service against a JDK HttpServer on 127.0.0.1 standing for the Yammer API (its URLs
 * are the weblogger-core.properties yammer.*.url entries): the alarm sender, the OAuth token
 * request of YammerService (as the web client's Yammer page does it) and the message post
 * through YammerUtils. The home is ServiceTestHome's with alarm 1 "Temperature high" on G_1_1.
 */
public class YammerServiceTest {

	private HttpServer server;
	/**
	 * Each entry holds the method with the URI, the Authorization header and the body; a blocking
	 * queue lets a test wait for a request with a timeout.
	 */
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
	/**
	 * The test thread writes code and reply and the server's handler thread reads them, hence
	 * volatile.
	 */
	private volatile int code;
	private volatile String reply;

	@BeforeEach
	void setUp() throws Exception {
		// the alarm sender reads its delays (seconds) once, when its class is loaded
		Path home = ServiceTestHome.setUp(YammerServiceTest.class, "", "yammer.messageTimeDelay=0", "yammer.alarmTimeDelay=1");
		// Alarm 1, "Temperature high", is active when G_1_1 is above 50; the > sign is escaped as
		// &gt; inside the XML attribute.
		String xvar = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvar:itemList xmlns:xvar=\"http://www.dranomex.com/schema/xvar\">\n"
				+ "<xvar:item><xvar:xvarElement globalId=\"G_1_1\" deviceId=\"1\" variableId=\"1\" enabled=\"true\">"
				+ "<xvar:description>Temperature</xvar:description></xvar:xvarElement>"
				+ "<xvar:alarm condition=\"$G_1_1 &gt; 50\" delayOn=\"0\" delayOff=\"0\" alarmId=\"1\" enabled=\"true\">Temperature high</xvar:alarm></xvar:item>\n"
				+ "</xvar:itemList>\n";
		// The file is written before the next line builds the xvar service from this home.
		Files.write(home.resolve("conf").resolve("weblogger.xvar"), xvar.getBytes(StandardCharsets.UTF_8));
		WebLoggerRegistry.register(XMLServiceFactory.newXvarService(WebLoggerRegistry.get(XcfgService.class)));
		WebLoggerRegistry.register(new AlarmStatus());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A missing Authorization header is recorded as null.
			requests.add(new String[] { ex.getRequestMethod() + " " + ex.getRequestURI(), ex.getRequestHeaders().getFirst("Authorization"),
					IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8) });
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The status is whatever the running test set in code, such as 201 for a created
			// message or 401 for a refusal.
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
			// Closing ends the exchange, so the client gets a complete response.
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// in memory only: weblogger-core.properties is the one on the class path
		PropertiesConfiguration core = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties");
		// Without this, each setProperty below could write the changed URLs back to the properties
		// file.
		core.setAutoSave(false);
		// The %CID%, %CSCRT% and %CODE% placeholders are filled from the requestTokens arguments:
		// ("cid", "s3cret", "code-9") gives client_id=cid&client_secret=s3cret&code=code-9.
		core.setProperty("yammer.accessToken.url", base + "/oauth2/access_token?client_id=%CID%&client_secret=%CSCRT%&code=%CODE%");
		core.setProperty("yammer.postMessage.url", base + "/api/v1/messages.json");
	}

	@AfterEach
	void tearDown() {
		// Runs after every test, so the next setUp can start a new server.
		server.stop(0);
	}

	/**
	 * The alarm service as WebLogger starts it (YammerAlarmObserver on AlarmStatus, then
	 * YammerExecutorService): an alarm opens a thread in each enabled group, its end replies to
	 * that thread.
	 */
	@Test
	void alarmOpensAThreadAndItsEndReplies() throws Exception {
		YammerPropertiesConfiguration.setAccessToken("tok-1");
		YammerPropertiesConfiguration.setYammerAlarmServiceEnabled(true);
		// Group 11 is the only enabled group, so the post must carry group_id 11.
		YammerPropertiesConfiguration.setYammerEnabledGroup(11, true);
		code = 201;
		// 201 marks the message as created; its thread_id 77 is what the reply at the alarm's end
		// must quote as replied_to_id.
		reply = "{\"messages\":[{\"id\":5,\"thread_id\":77}]}";
		AlarmStatus status = WebLoggerRegistry.get(AlarmStatus.class);
		YammerAlarmObserver observer = new YammerAlarmObserver();
		// The observer is attached before the service starts and before any alarm is set, so the
		// alarm change reaches it.
		status.addObserver(observer);
		YammerExecutorService service = new YammerExecutorService();
		service.startService(observer);
		try {
			status.setAlarm(1, new AlarmDetail(new Date(), 1, 1L));
			// The wait is up to 5 seconds because the post comes from the executor's thread after
			// yammer.alarmTimeDelay (1 second here).
			String[] open = requests.poll(5, TimeUnit.SECONDS);
			assertNotNull(open, "no thread opened");
			assertEquals("POST /api/v1/messages.json", open[0]);
			// The header is "Bearer " followed by the token set at the start of the test.
			assertEquals("Bearer tok-1", open[1]);
			JsonObject msg = JsonParser.parseString(open[2]).getAsJsonObject();
			assertEquals(11, msg.get("group_id").getAsInt());
			assertTrue(msg.get("body").getAsString().contains("Temperature high"), msg.toString());

			status.removeAlarm(1);
			String[] end = requests.poll(5, TimeUnit.SECONDS);
			assertNotNull(end, "no reply at the alarm's end");
			msg = JsonParser.parseString(end[2]).getAsJsonObject();
			assertEquals(77, msg.get("replied_to_id").getAsInt());
			assertTrue(msg.get("body").getAsString().contains("Temperature high"), msg.toString());
		} finally {
			// Stopping in finally keeps the executor from running on into the next test.
			service.stopService();
		}
	}

	/** The authorization code is exchanged for the token and user id, which persist stores. */
	@Test
	void tokenRequestStoresTokenAndUser() throws Exception {
		code = 200;
		reply = "{\"access_token\":{\"token\":\"tok-123\",\"user_id\":42}}";
		YammerService service = new YammerService();
		// A new service with no stored token starts in INVALID_ACCESS_TOKEN.
		assertEquals(YammerState.INVALID_ACCESS_TOKEN, service.getState());

		service.requestTokens("cid", "s3cret", "code-9");
		service.persist();

		// If no request arrives within the second, poll returns null and indexing it throws, which
		// fails the test.
		assertEquals("GET /oauth2/access_token?client_id=cid&client_secret=s3cret&code=code-9", requests.poll(1, TimeUnit.SECONDS)[0]);
		assertEquals(YammerState.OK, service.getState());
		assertEquals("tok-123", YammerPropertiesConfiguration.getAccessToken());
		// user_id 42 in the JSON reply is stored and read back as the Integer 42.
		assertEquals(Integer.valueOf(42), YammerPropertiesConfiguration.getUserId());
	}

	/** A refused token request throws and leaves the service without a token. */
	@Test
	void refusedTokenRequestThrows() {
		code = 401;
		reply = "{\"error\":\"invalid code\"}";
		YammerService service = new YammerService();
		assertThrows(Exception.class, () -> service.requestTokens("cid", "s", "bad"));
		// The failed request leaves the state where a new service starts.
		assertEquals(YammerState.INVALID_ACCESS_TOKEN, service.getState());
	}

	/** A post Yammer answers with anything but 201 "Created" opened no thread: there is none to reply to. */
	@Test
	void postNotCreatedGivesNoThread() throws Exception {
		YammerPropertiesConfiguration.setAccessToken("tok-123");
		code = 200;
		reply = "{\"messages\":[{\"id\":5,\"thread_id\":77}]}";
		// The reply body does carry thread_id 77, so the null comes from the 200 status alone.
		assertNull(YammerUtils.postMessage("{\"body\":\"b\",\"group_id\":11}"));
		// The request did reach the server, so the null is not due to a post that was never sent.
		assertNotNull(requests.poll(1, TimeUnit.SECONDS));
	}
}
