/*
 * Runs the Splunk sender end to end against a JDK HttpServer that plays the HTTP Event Collector
 * on a free loopback port. For each post, the handler answers with the status held in answer and
 * records the Authorization header and body in accepted only when that status is 200. setUp seeds
 * G_1_1 = 21.5 and G_1_2 = true and builds service 8's configuration, which tests may change
 * before startService saves and schedules it. tearDown unschedules and deletes the service and
 * then stops the server.
 */
package com.dranomex.weblogger.services.splunk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.fileconfig.SPLUNKCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.logger.ServiceFactory;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SplunkServiceConfiguration;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * SplunkSender as the web app starts it (conf/splunk.cfgd, SPLUNKCFG.init,
 * ServiceFactory.initialServicesSchedule) against an HTTP Event Collector played by a JDK
 * HttpServer on 127.0.0.1.
 */
public class SplunkSenderTest {

	private static final int SERVICE_ID = 8;

	private HttpServer collector;
	/**
	 * volatile because the server's handler thread reads the status that the test thread switches.
	 */
	private volatile int answer = 200;
	private final BlockingQueue<String[]> accepted = new LinkedBlockingQueue<>();
	private SplunkServiceConfiguration conf;

	@BeforeEach
	void setUp() throws Exception {
		// An empty ports string leaves only the simulation port; the sender reaches the collector
		// through the URL and port in its configuration.
		ServiceTestHome.setUp(SplunkSenderTest.class, "");
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		// Port 0 picks a free port, which getAddress reads back for the configuration.
		collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		collector.createContext("/services/collector", exchange -> {
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// The status is read once per request, so each exchange uses a single status. Only a
			// 200 records the post, so refused posts never reach accepted.
			int status = answer;
			if (status == 200) {
				accepted.add(new String[] { exchange.getRequestHeaders().getFirst("Authorization"), body });
			}
			// A response length of -1 sends no response body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		collector.start();
		// The configuration holds the base URL without a path, the collector's port and the token.
		// The test expects the token back in the Authorization header as "Splunk hec-token".
		conf = new SplunkServiceConfiguration(SERVICE_ID, ServiceType.SPLUNK, "http://127.0.0.1", collector.getAddress().getPort(), "hec-token");
		conf.setLogTimeDelay(200);
		conf.setOnlyStreaming(true);
		conf.setServiceEnabled(true);
		conf.setAuthorizationSet(ServiceTestHome.readables("SPLUNK", "G_1_1", "G_1_2"));
	}

	private void startService() throws Exception {
		SPLUNKCFG.save(conf);
		SPLUNKCFG.init();
		ServiceFactory.initialServicesSchedule();
	}

	@AfterEach
	void tearDown() throws Exception {
		ISCServiceSchedulator.get().notifyConfigDeleted(conf);
		SPLUNKCFG.delete(SERVICE_ID);
		collector.stop(0);
	}

	/** The readable variables reach the collector as one metric event with the HEC token. */
	@Test
	void metricsReachTheCollector() throws Exception {
		startService();

		String[] post = accepted.poll(10, TimeUnit.SECONDS);
		assertNotNull(post, "nothing reached the collector");
		assertEquals("Splunk hec-token", post[0]);
		JsonObject event = JsonParser.parseString(post[1]).getAsJsonObject();
		assertEquals("metric", event.get("event").getAsString());
		JsonObject fields = event.getAsJsonObject("fields");
		assertEquals(21.5, fields.get("metric_name:G_1_1").getAsDouble());
		// The boolean value true is posted as the number 1.
		assertEquals(1, fields.get("metric_name:G_1_2").getAsInt());
	}

	/** With the daily cap on, no more than maxDailyMessages events are posted that day. */
	@Test
	void dailyCapStopsSending() throws Exception {
		conf.setMaxDailyMessagesEnabled(true);
		conf.setMaxDailyMessages(2);
		startService();

		assertNotNull(accepted.poll(10, TimeUnit.SECONDS));
		assertNotNull(accepted.poll(10, TimeUnit.SECONDS));
		Thread.sleep(2000);
		assertTrue(accepted.isEmpty(), "sent over the daily cap: " + accepted.size());
	}

	/** Events the collector refuses stay queued and are posted, oldest first, once it accepts. */
	@Test
	void refusedEventsAreKeptAndResent() throws Exception {
		// Posts are refused with 503 for about 1 s, roughly five periods, so that events stay
		// queued. Then G_1_1 changes to 99 and posts are accepted again, so a first accepted value
		// of 21.5 shows that an old event was resent first.
		answer = 503;
		startService();
		Thread.sleep(1000);
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 99);
		answer = 200;

		String[] first = accepted.poll(10, TimeUnit.SECONDS);
		assertNotNull(first, "nothing resent");
		assertEquals(21.5, JsonParser.parseString(first[1]).getAsJsonObject().getAsJsonObject("fields").get("metric_name:G_1_1").getAsDouble());
	}
}
