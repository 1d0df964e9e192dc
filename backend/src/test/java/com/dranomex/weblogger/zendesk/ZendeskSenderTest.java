/*
 * A ZendeskSender's ticket posts are checked against a local HttpServer with a single context, the
 * tickets path. Its handler records method, Authorization header and body in a queue and answers
 * {} with the status in answer. config() builds an enabled configuration aimed at that URL whose
 * authorization set allows only alarms on G_1_1. Tests edit the configuration before passing it to
 * the ZendeskSender constructor, which is all it takes for alarms set on AlarmStatus to produce
 * posts. A ticket is detected by polling the queue: a null after the timeout means none was
 * posted.
 */
package com.dranomex.weblogger.zendesk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.logger.ZendeskServiceFactory;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.ZendeskServiceConfiguration;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.zendesk.bean.ZendeskMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * The Zendesk service: a ZendeskSender listens to AlarmStatus and, for an alarm of a variable it
 * may report, opens a ticket with a basic-authenticated JSON POST (ZendeskApiCalls) to a JDK
 * HttpServer on 127.0.0.1. The home is ServiceTestHome's, with alarm 1 "Temperature high" on G_1_1
 * and alarm 2 "Stopped" on G_1_2, custom alarm 10 "Overheat" on G_1_1.
 */
public class ZendeskSenderTest {

	private HttpServer server;
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
	/**
	 * The status is 201 unless a test changes it; the handler thread reads it, hence volatile.
	 */
	private volatile int answer = 201;
	private String url;

	@BeforeEach
	void setUp() throws Exception {
		Path home = ServiceTestHome.setUp(ZendeskSenderTest.class, "");
		// Alarm 1 is active above 50 on G_1_1, alarm 2 while G_1_2 is false, and custom alarm 10
		// "Overheat" above 80 on G_1_1, listing G_1_1 among its alarmed ids.
		String xvar = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvar:itemList xmlns:xvar=\"http://www.dranomex.com/schema/xvar\">\n"
				+ "<xvar:item><xvar:xvarElement globalId=\"G_1_1\" deviceId=\"1\" variableId=\"1\" enabled=\"true\">"
				+ "<xvar:description>Temperature</xvar:description></xvar:xvarElement>"
				+ "<xvar:alarm condition=\"$G_1_1 &gt; 50\" delayOn=\"0\" delayOff=\"0\" alarmId=\"1\" enabled=\"true\">Temperature high</xvar:alarm></xvar:item>\n"
				+ "<xvar:item><xvar:xvarElement globalId=\"G_1_2\" deviceId=\"1\" variableId=\"2\" enabled=\"true\">"
				+ "<xvar:description>Running</xvar:description></xvar:xvarElement>"
				+ "<xvar:alarm condition=\"$G_1_2 == false\" delayOn=\"0\" delayOff=\"0\" alarmId=\"2\" enabled=\"true\">Stopped</xvar:alarm></xvar:item>\n"
				+ "<xvar:customAlarms><xvar:customAlarm condition=\"$G_1_1 &gt; 80\" delayOn=\"0\" delayOff=\"0\" alarmId=\"10\" enabled=\"true\""
				+ " alarmedGlobalIds=\"G_1_1\" name=\"Overheat\">Temperature over 80</xvar:customAlarm></xvar:customAlarms>\n"
				+ "</xvar:itemList>\n";
		Files.write(home.resolve("conf").resolve("weblogger.xvar"), xvar.getBytes(StandardCharsets.UTF_8));
		WebLoggerRegistry.register(XMLServiceFactory.newXvarService(WebLoggerRegistry.get(XcfgService.class)));
		WebLoggerRegistry.register(new AlarmStatus());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is handled; the URL built below uses the same path, so the sender's POST
		// lands here.
		server.createContext("/api/v2/tickets.json", ex -> {
			requests.add(new String[] { ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Authorization"),
					IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8) });
			byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(answer, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2/tickets.json";
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
	}

	private ZendeskServiceConfiguration config() {
		// A random UUID gives each configuration its own key, such as the map key used in the
		// licence test.
		ZendeskServiceConfiguration conf = new ZendeskServiceConfiguration(UUID.randomUUID(), ServiceType.ZENDESK);
		conf.setServiceEnabled(true);
		conf.seturl(url);
		conf.setusername("agent@example.com");
		conf.setpassword("<ZENDESK_PASSWORD>");
		AuthorizationSet set = new AuthorizationSet();
		// Only G_1_1 is authorized, so alarm 2 on G_1_2 falls outside the set.
		set.getAlarmablesList().add("G_1_1");
		conf.setAuthorizationSet(set);
		return conf;
	}

	/** An alarm of an authorized variable opens one ticket naming the alarm, its value and device. */
	@Test
	void alarmOpensATicket() throws Exception {
		// 60 is above 50, so alarm 1's condition holds, but the expected body reports Value:true
		// rather than 60.
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 60);
		// No reference is kept: constructing the sender is enough for the alarm set below to reach
		// it.
		new ZendeskSender(config());

		WebLoggerRegistry.get(AlarmStatus.class).setAlarm(1, new AlarmDetail(new Date(), 1, 1L));

		String[] req = requests.poll(5, TimeUnit.SECONDS);
		assertNotNull(req, "no ticket posted");
		assertEquals("POST", req[0]);
		// Basic authentication: "Basic " followed by the Base64 of username:password from
		// config().
		assertEquals("Basic " + Base64.getEncoder().encodeToString("agent@example.com:<ZENDESK_PASSWORD>".getBytes(StandardCharsets.UTF_8)), req[1]);
		JsonObject ticket = JsonParser.parseString(req[2]).getAsJsonObject().getAsJsonObject("ticket");
		assertEquals("Alarm Temperature high", ticket.get("subject").getAsString());
		assertEquals("Alarm message:Temperature high Value:true", ticket.getAsJsonObject("comment").get("body").getAsString());
		assertEquals("Line 1", ticket.getAsJsonObject("metadata").get("id").getAsString());
		// Waiting another 300 ms without a request shows that the alarm produced exactly one
		// ticket.
		assertNull(requests.poll(300, TimeUnit.MILLISECONDS), "more than one ticket");
	}

	/** An authorized custom alarm opens a ticket titled by its name, with no owner device. */
	@Test
	void customAlarmOpensATicketByName() throws Exception {
		// 90 is above both 80 and 50, so custom alarm 10 and alarm 1 can both hold.
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 90);
		ZendeskServiceConfiguration conf = config();
		conf.getAuthorizationSet().getAlarmablesList().clear();
		// With the variable list emptied, only custom alarm "10" is authorized, so the ticket can
		// come only through the custom list.
		conf.getAuthorizationSet().getCustomAlarmsList().add("10");
		new ZendeskSender(conf);

		WebLoggerRegistry.get(AlarmStatus.class).setAlarm(10, new AlarmDetail(new Date(), 10, 1L));

		String[] req = requests.poll(5, TimeUnit.SECONDS);
		assertNotNull(req, "no ticket posted");
		JsonObject ticket = JsonParser.parseString(req[2]).getAsJsonObject().getAsJsonObject("ticket");
		assertEquals("Alarm Overheat", ticket.get("subject").getAsString());
		assertEquals("Custom", ticket.getAsJsonObject("metadata").get("id").getAsString());
	}

	/** An alarm of a variable outside the authorization set, or one that is no longer active, opens none. */
	@Test
	void otherOrInactiveAlarmsOpenNoTicket() throws Exception {
		// False makes alarm 2's condition hold, but G_1_2 is not authorized.
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.FALSE);
		ZendeskSender sender = new ZendeskSender(config());
		WebLoggerRegistry.get(AlarmStatus.class).setAlarm(2, new AlarmDetail(new Date(), 2, 1L));
		// update is called directly for alarm 1, which was never set on AlarmStatus, so it is not
		// active and gives no ticket.
		sender.update(WebLoggerRegistry.get(AlarmStatus.class), 1);
		assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
	}

	/** Without a licence for Zendesk services the factory starts no sender, whatever is configured. */
	@Test
	void noLicenceNoSender() throws Exception {
		// no licence: another test of this JVM may have left its LicenseInfo
		WebLoggerRegistry.unregister(LicenseInfo.class.getName());
		ZendeskUtility utility = new ZendeskUtility();
		ZendeskServiceConfiguration conf = config();
		// The configuration is stored under its own UUID, so the factory would find one enabled
		// Zendesk service if a licence allowed it.
		utility.getmap().put(conf.getServiceUUID(), conf);
		WebLoggerRegistry.register(utility);
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 60);

		// With no licence, the factory returns an empty list of services.
		assertTrue(ZendeskServiceFactory.createZendeskServices().isEmpty());
		WebLoggerRegistry.get(AlarmStatus.class).setAlarm(1, new AlarmDetail(new Date(), 1, 1L));
		// No sender is listening either, so the alarm posts nothing.
		assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
	}

	/** A refusal from Zendesk is reported as not sent, and an unreachable host does not throw. */
	@Test
	void refusalAndUnreachableHostAreNotSent() throws Exception {
		// 422 makes the server refuse the ticket.
		answer = 422;
		assertFalse(ZendeskApiCalls.call(new ZendeskMessage(), url, "a", "b"));
		// The request did arrive, so the false reflects the refusal and not a failed connection.
		assertNotNull(requests.poll(1, TimeUnit.SECONDS));
		server.stop(0);
		// Once the server has stopped, the same URL has nothing listening: the call must return
		// false without throwing.
		assertFalse(ZendeskApiCalls.call(new ZendeskMessage(), url, "a", "b"));
	}
}
