/*
 * Runs the MQTT sender end to end against an embedded broker on a loopback port. setUp writes the
 * test home, seeds G_1_1 = 21.5 and G_1_2 = true, and prepares service 7's configuration, but
 * starts neither the broker nor the service. This lets each test add options, or keep the broker
 * down, before startBroker and startService. Messages under wl/ collect in received as topic and
 * text pairs, and byVariable indexes a telemetry payload by device and variable. tearDown
 * unschedules and deletes the service and then closes whatever broker and subscriber exist.
 */
package com.dranomex.weblogger.services.mqtt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.logger.ServiceFactory;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;

/**
 * MqttSender as the web app starts it: the configuration saved in conf/mqtt.cfgd, read by
 * MQTTCFG.init and scheduled by ServiceFactory.initialServicesSchedule; the broker is an embedded
 * Moquette on 127.0.0.1 with a Paho subscriber.
 */
public class MqttSenderTest {

	private static final int SERVICE_ID = 7;

	private Server broker;
	private MqttClient subscriber;
	private MqttServiceConfiguration conf;
	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

	/**
	 * The return value is the port that the broker must later be started on. onlyStreaming is
	 * passed through; only the offline-queue test uses false.
	 */
	private int setUp(boolean onlyStreaming) throws Exception {
		int port = ServiceTestHome.freePort();
		// xcfg port 5 points at the chosen port. It has no honoagent attribute, unlike the Hono
		// test's port.
		ServiceTestHome.setUp(MqttSenderTest.class, "<xcfg:port xsi:type=\"xcfg:mqttPort\" portId=\"5\" timeout=\"1000\" retries=\"1\""
				+ " pollDelayTime=\"1000\" brokerName=\"test\" tcpAddress=\"127.0.0.1\" servicePort=\"" + port + "\"/>");
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		conf = new MqttServiceConfiguration(SERVICE_ID, ServiceType.MQTT);
		conf.setMqttPortId(5);
		conf.setTelemetryTopic("wl/telemetry");
		conf.setLogTimeDelay(200);
		conf.setOnlyStreaming(onlyStreaming);
		conf.setServiceEnabled(true);
		conf.setAuthorizationSet(ServiceTestHome.readables("MQTT", "G_1_1", "G_1_2"));
		return port;
	}

	/**
	 * A new broker and subscriber are created on each call, so after a restart the fields refer to
	 * the new ones and tearDown closes only those.
	 */
	private void startBroker(int port) throws Exception {
		broker = ServiceTestHome.broker(port);
		subscriber = new MqttClient("tcp://127.0.0.1:" + port, "test-subscriber", new MemoryPersistence());
		subscriber.connect();
		// The wildcard also delivers the wl/cmd commands this same client publishes, as well as
		// the sender's telemetry and replies.
		subscriber.subscribe("wl/#", 1, (topic, message) -> received.add(new String[] { topic, new String(message.getPayload(), "UTF-8") }));
	}

	private void startService() throws Exception {
		MQTTCFG.save(conf);
		MQTTCFG.init();
		ServiceFactory.initialServicesSchedule();
	}

	@AfterEach
	void tearDown() throws Exception {
		ISCServiceSchedulator.get().notifyConfigDeleted(conf);
		MQTTCFG.delete(SERVICE_ID);
		// These null checks matter because queuedWhileOfflineAndResent can fail before startBroker
		// has set the fields.
		if (subscriber != null) {
			subscriber.disconnect();
			subscriber.close();
		}
		if (broker != null) {
			broker.stopServer();
		}
	}

	/**
	 * Each entry is keyed as devId_varId; for example, devId 1 and varId 1 give 1_1. With
	 * duplicate keys, the last entry wins.
	 */
	private static Map<String, JsonObject> byVariable(String json) {
		JsonArray list = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("telemetryDataList");
		Map<String, JsonObject> m = new HashMap<>();
		for (int i = 0; i < list.size(); i++) {
			JsonObject o = list.get(i).getAsJsonObject();
			m.put(o.get("devId").getAsInt() + "_" + o.get("varId").getAsInt(), o);
		}
		return m;
	}

	/** Each period the readable variables reach the telemetry topic with value and quality. */
	@Test
	void telemetryReachesTheBroker() throws Exception {
		startBroker(setUp(true));
		startService();

		String[] msg = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(msg, "no telemetry on the broker");
		assertEquals("wl/telemetry", msg[0]);
		Map<String, JsonObject> vars = byVariable(msg[1]);
		assertEquals(2, vars.size());
		assertEquals(21.5, vars.get("1_1").get("value").getAsDouble());
		assertTrue(vars.get("1_1").get("quality").getAsBoolean());
		assertTrue(vars.get("1_2").get("value").getAsBoolean());
	}

	/**
	 * Saver telemetry with a study on one variable (the other has none): the first batch reaches
	 * the broker with the statistic of that variable.
	 */
	@Test
	void saverTelemetryWithStudiesReachesTheBroker() throws Exception {
		startBroker(setUp(true));
		conf.setSaverTelemetry(true);
		// Enables the average study on G_1_1 only, in the set already attached to conf, before
		// startService saves it.
		WebLoggerRegistry.get(AuthorizationsService.class).setCustomStudiesAverageValueEnabled(conf.getAuthorizationSet(), "G_1_1", true);
		startService();

		String[] msg = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(msg, "no saver telemetry on the broker");
		// G_1_1 stays at 21.5, so its average is 21.5 as well.
		assertEquals(21.5, byVariable(msg[1]).get("1_1").get("avgValue").getAsDouble());
	}

	/** With gzipPayload on, the telemetry payload is the gzip of the JSON. */
	@Test
	void gzippedTelemetryReachesTheBroker() throws Exception {
		startBroker(setUp(true));
		BlockingQueue<byte[]> payloads = new LinkedBlockingQueue<>();
		// The raw bytes are captured here because the wl/# callback decodes payloads as UTF-8
		// text, which would corrupt gzip data.
		subscriber.subscribe("wl/telemetry", 1, (topic, message) -> payloads.add(message.getPayload()));
		conf.setGzipPayload(true);
		startService();

		byte[] payload = payloads.poll(10, TimeUnit.SECONDS);
		assertNotNull(payload, "no telemetry on the broker");
		// The payload is decompressed and decoded as UTF-8 before the usual JSON checks.
		String json = new String(new GZIPInputStream(new ByteArrayInputStream(payload)).readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(21.5, byVariable(json).get("1_1").get("value").getAsDouble());
	}

	/**
	 * The broker restarts and the client reconnects on its own: the commands topic is subscribed
	 * again, so a command sent afterwards still gets its reply.
	 */
	@Test
	void commandsAnsweredAfterAutomaticReconnect() throws Exception {
		int port = setUp(true);
		conf.setReceivedCommandsTopic("wl/cmd");
		conf.setCommandTopicEnabled(true);
		startBroker(port);
		startService();
		assertNotNull(received.poll(10, TimeUnit.SECONDS), "no telemetry on the broker");

		// The test client is dropped without a clean disconnect and then closed, because
		// startBroker will create a new subscriber for the restarted broker.
		subscriber.disconnectForcibly();
		subscriber.close();
		broker.stopServer();
		// down long enough for the sender's own connect to fail and wait 10 s, so the client's
		// automatic reconnect is the one that gets through
		Thread.sleep(1500);
		startBroker(port);

		// the command is sent again each second, as the sender is back only after some seconds
		long deadline = System.currentTimeMillis() + 20000;
		String[] msg;
		do {
			subscriber.publish("wl/cmd", "{\"component\":\"INFO\"}".getBytes(StandardCharsets.UTF_8), 1, false);
			msg = received.poll(1, TimeUnit.SECONDS);
		} while ((msg == null || !msg[1].contains("uuid")) && System.currentTimeMillis() < deadline);
		assertTrue(msg != null && msg[1].contains("uuid"), "no reply to the command after the reconnect");
	}

	/** With the daily cap on, no more than maxDailyMessages are published that day. */
	@Test
	void dailyCapStopsSending() throws Exception {
		startBroker(setUp(true));
		conf.setMaxDailyMessagesEnabled(true);
		conf.setMaxDailyMessages(2);
		startService();

		assertNotNull(received.poll(10, TimeUnit.SECONDS));
		assertNotNull(received.poll(10, TimeUnit.SECONDS));
		// ten more periods
		Thread.sleep(2000);
		assertTrue(received.isEmpty(), "sent over the daily cap: " + received.size());
	}

	/**
	 * While the broker cannot be reached the telemetry is queued (on disk); once it is up, the
	 * queue is sent oldest first.
	 */
	@Test
	void queuedWhileOfflineAndResent() throws Exception {
		// With onlyStreaming false and no broker listening, telemetry is queued. The wait lasts
		// until at least two entries are queued or 5 s have passed.
		int port = setUp(false);
		startService();
		long deadline = System.currentTimeMillis() + 5000;
		while (ISCTaskHelper.getQueueLengthAttribute(SERVICE_ID) < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue(ISCTaskHelper.getQueueLengthAttribute(SERVICE_ID) >= 2, "nothing queued while offline");
		// The new value makes the first resent message tell old from new: 21.5 means a queued
		// entry went first, 99 would mean a fresh reading.
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 99);

		startBroker(port);

		// the sender retries the connection every 10 s
		String[] first = received.poll(15, TimeUnit.SECONDS);
		assertNotNull(first, "queued telemetry not resent");
		assertEquals(21.5, byVariable(first[1]).get("1_1").get("value").getAsDouble());
	}
}
