/*
 * Runs TeamviewerSender end to end against an embedded MQTT broker that stands for the IoT agent's
 * broker. setUp declares MQTT port 7 on a free local port in the test home's xcfg, sets two
 * variable values, starts the broker, and subscribes a Paho client to every /v1.0/ topic. It then
 * builds a configuration that startService saves, loads and schedules. Received messages are
 * queued as topic and payload pairs for timed polls. One test drives TeamviewerBrokerSync directly
 * across a broker restart. Another reads a stored log back through TeamviewerDAO without starting
 * the service.
 */
package com.dranomex.weblogger.services.teamviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.TeamviewerDAO;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.logger.ServiceFactory;
import com.dranomex.weblogger.model.entity.TeamviewerLog;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;

/**
 * TeamviewerSender as the web app starts it (conf/teamviewer.cfgd, TEAMVIEWERCFG.init,
 * ServiceFactory.initialServicesSchedule) towards the IoT agent's broker of its MQTT port, an
 * embedded Moquette on 127.0.0.1: one message per device, on
 * /&lt;version&gt;/&lt;clientId&gt;/sensor/&lt;device description and alias&gt;/metric/pushValues.
 */
public class TeamviewerSenderTest {

	private static final int SERVICE_ID = 13;
	/**
	 * v1.0 and agent-1 match setVersion and setClientId below; the sensor segment comes from the
	 * device description and alias in the test home.
	 */
	private static final String TOPIC = "/v1.0/agent-1/sensor/Line-1-L1/metric/pushValues";

	private Server broker;
	private MqttClient subscriber;
	private TeamviewerServiceConfiguration conf;
	/**
	 * Filled on Paho's callback thread and drained by the test thread; each entry is {topic, UTF-8
	 * payload}.
	 */
	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

	@BeforeEach
	void setUp() throws Exception {
		int port = ServiceTestHome.freePort();
		// portId 7 is the port that conf.setTeamviewerPortId(7) selects; servicePort is the free
		// port shared by the broker and the subscriber.
		ServiceTestHome.setUp(TeamviewerSenderTest.class, "<xcfg:port xsi:type=\"xcfg:mqttPort\" portId=\"7\" timeout=\"1000\" retries=\"1\""
				+ " pollDelayTime=\"1000\" brokerName=\"agent\" tcpAddress=\"127.0.0.1\" teamvieweragent=\"true\" servicePort=\"" + port + "\"/>");
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		broker = ServiceTestHome.broker(port);
		subscriber = new MqttClient("tcp://127.0.0.1:" + port, "test-subscriber", new MemoryPersistence());
		subscriber.connect();
		// Topics here start with a slash, so the filter is /v1.0/#, and it is subscribed before
		// the service can publish.
		subscriber.subscribe("/v1.0/#", 1, (topic, message) -> received.add(new String[] { topic, new String(message.getPayload(), "UTF-8") }));
		conf = new TeamviewerServiceConfiguration(SERVICE_ID, ServiceType.TEAMVIEWER);
		conf.setTeamviewerPortId(7);
		conf.setVersion("v1.0");
		conf.setClientId("agent-1");
		conf.setLogTimeDelay(200);
		conf.setOnlyStreaming(true);
		conf.setServiceEnabled(true);
		conf.setAuthorizationSet(ServiceTestHome.readables("TEAMVIEWER", "G_1_1", "G_1_2"));
	}

	private void startService() throws Exception {
		// The configuration is saved, loaded and scheduled only here, so changes a test makes to
		// conf beforehand are what the service runs with.
		TEAMVIEWERCFG.save(conf);
		TEAMVIEWERCFG.init();
		ServiceFactory.initialServicesSchedule();
	}

	@AfterEach
	void tearDown() throws Exception {
		// The service is unscheduled before its saved configuration is deleted and before the
		// broker stops.
		ISCServiceSchedulator.get().notifyConfigDeleted(conf);
		TEAMVIEWERCFG.delete(SERVICE_ID);
		subscriber.disconnect();
		subscriber.close();
		broker.stopServer();
	}

	/** The device's readable variables reach its pushValues topic as metrics named by description. */
	@Test
	void metricsReachTheAgent() throws Exception {
		startService();

		String[] msg = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(msg, "nothing on the agent's broker");
		assertEquals(TOPIC, msg[0]);
		JsonArray metrics = JsonParser.parseString(msg[1]).getAsJsonObject().getAsJsonArray("metrics");
		// Metrics are keyed by metricId, so their order in the array does not matter; the ids are
		// the variables' descriptions.
		Map<String, JsonObject> byId = new HashMap<>();
		for (int i = 0; i < metrics.size(); i++) {
			byId.put(metrics.get(i).getAsJsonObject().get("metricId").getAsString(), metrics.get(i).getAsJsonObject());
		}
		assertEquals(21.5, byId.get("Temperature").get("value").getAsDouble());
		assertTrue(byId.get("Running").get("value").getAsBoolean());
	}

	/** With the daily cap on, no more than maxDailyMessages are published that day. */
	@Test
	void dailyCapStopsSending() throws Exception {
		conf.setMaxDailyMessagesEnabled(true);
		conf.setMaxDailyMessages(2);
		startService();

		// With a cap of 2, both allowed messages must arrive; a third one during the 2 s wait
		// would remain in the queue and fail the isEmpty check.
		assertNotNull(received.poll(10, TimeUnit.SECONDS));
		assertNotNull(received.poll(10, TimeUnit.SECONDS));
		Thread.sleep(2000);
		assertTrue(received.isEmpty(), "sent over the daily cap: " + received.size());
	}

	/**
	 * A topic subscribed while connected is subscribed again when the client connects anew, with a
	 * clean session, after the broker has restarted.
	 */
	@Test
	void topicSubscribedWhileConnectedIsKeptOnReconnect() throws Exception {
		// Port 7 as declared in setUp's xcfg; its servicePort is used below to restart the broker
		// on the same address.
		MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(7);
		// Built directly rather than through startService, so no sender publishes during this
		// test.
		TeamviewerBrokerSync sync = new TeamviewerBrokerSync(port, conf);
		BlockingQueue<String> commands = new LinkedBlockingQueue<>();
		// Only message payloads are recorded; the test needs no other callbacks.
		sync.setCallback(new MqttCallback() {
			@Override
			public void messageArrived(String topic, MqttMessage message) {
				commands.add(new String(message.getPayload(), StandardCharsets.UTF_8));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
			}

			@Override
			public void connectionLost(Throwable cause) {
			}
		});
		sync.connect();
		sync.subscribeTopic("agent/commands");

		// The restarted broker keeps no sessions or subscriptions from before, so agent/commands
		// reaches sync only if it subscribes again itself.
		broker.stopServer();
		broker = ServiceTestHome.broker(port.getServicePort());
		long deadline = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for both clients to notice the dropped connection before calling connect
		// on them again.
		while ((sync.isConnected() || subscriber.isConnected()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// subscribeTopic is not called again; the test checks that connecting anew restores the
		// earlier subscription.
		sync.connect();
		subscriber.connect();
		// QoS 1 and not retained, so the message reaches sync only through a subscription that
		// exists at the moment it is published.
		subscriber.publish("agent/commands", "ping".getBytes(StandardCharsets.UTF_8), 1, false);

		String command = commands.poll(5, TimeUnit.SECONDS);
		// Disconnects before the assertion, so the client is closed even when no command arrived
		// within 5 s and command is null.
		sync.disconnect();
		assertEquals("ping", command);
	}

	/** A log kept in TEAMVIEWER_LOGS reads back by service with its own service id, not its row id. */
	@Test
	void storedLogReadsBackWithItsServiceId() throws Exception {
		// The log row uses SERVICE_ID 13, port 7 and TOPIC; reading back the latest row for
		// service 13 must return 13 as its service id.
		TeamviewerDAO.insertTeamviewerLog(Collections.singletonList(new TeamviewerLog(SERVICE_ID, 0, 7, TOPIC, "{}", new Date())));

		assertEquals(SERVICE_ID, TeamviewerDAO.getLatestElementsByService(1, SERVICE_ID).get(0).getServiceId());
	}
}
