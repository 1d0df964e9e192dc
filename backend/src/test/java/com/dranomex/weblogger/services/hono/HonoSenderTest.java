/*
 * Runs HonoSender end to end against an embedded MQTT broker. setUp builds a fresh test home whose
 * xcfg declares MQTT port 6 on a free local port, and sets two variable values. It then starts the
 * broker and a Paho subscriber on telemetry/#, and prepares a service configuration that
 * startService saves, loads and schedules. Messages reaching the subscriber are queued as topic
 * and payload pairs, so each test waits for them with timed polls. tearDown unschedules the
 * service and deletes its saved configuration before closing the subscriber and the broker.
 */
package com.dranomex.weblogger.services.hono;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.dao.HonoDAO;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.logger.ServiceFactory;
import com.dranomex.weblogger.model.entity.HonoLog;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;

/**
 * HonoSender as the web app starts it (conf/hono.cfgd, HONOCFG.init,
 * ServiceFactory.initialServicesSchedule) towards the MQTT adapter of its MQTT port, an embedded
 * Moquette broker on 127.0.0.1.
 */
public class HonoSenderTest {

	private static final int SERVICE_ID = 12;

	private Server broker;
	private MqttClient subscriber;
	private HonoServiceConfiguration conf;
	/**
	 * Filled on Paho's callback thread and drained by the test thread; each entry is {topic, UTF-8
	 * payload}.
	 */
	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

	@BeforeEach
	void setUp() throws Exception {
		int port = ServiceTestHome.freePort();
		// portId 6 is the port that conf.setMqttPortId(6) selects, and servicePort is the same
		// free port that the broker and the subscriber use.
		ServiceTestHome.setUp(HonoSenderTest.class, "<xcfg:port xsi:type=\"xcfg:mqttPort\" portId=\"6\" timeout=\"1000\" retries=\"1\""
				+ " pollDelayTime=\"1000\" brokerName=\"hono\" tcpAddress=\"127.0.0.1\" honoagent=\"true\" servicePort=\"" + port + "\"/>");
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		broker = ServiceTestHome.broker(port);
		subscriber = new MqttClient("tcp://127.0.0.1:" + port, "test-subscriber", new MemoryPersistence());
		subscriber.connect();
		// Subscribed at QoS 1 before any test starts the service, so the first telemetry message
		// cannot be published before the subscription exists.
		subscriber.subscribe("telemetry/#", 1, (topic, message) -> received.add(new String[] { topic, new String(message.getPayload(), "UTF-8") }));
		conf = new HonoServiceConfiguration(SERVICE_ID, ServiceType.HONO);
		conf.setMqttPortId(6);
		conf.setTelemetryTopic("telemetry/tenant/device");
		conf.setLogTimeDelay(200);
		conf.setOnlyStreaming(true);
		conf.setServiceEnabled(true);
		conf.setAuthorizationSet(ServiceTestHome.readables("HONO", "G_1_1", "G_1_2"));
	}

	/**
	 * The configuration is saved, loaded and scheduled only here, so any change a test makes to
	 * conf before calling this is what the service runs with.
	 */
	private void startService() throws Exception {
		HONOCFG.save(conf);
		HONOCFG.init();
		ServiceFactory.initialServicesSchedule();
	}

	@AfterEach
	void tearDown() throws Exception {
		// Unscheduling comes before the configuration and the broker are removed, and SERVICE_ID
		// is deleted because the next test saves it again.
		ISCServiceSchedulator.get().notifyConfigDeleted(conf);
		HONOCFG.delete(SERVICE_ID);
		subscriber.disconnect();
		subscriber.close();
		broker.stopServer();
	}

	/** Each period the readable variables reach the telemetry topic with their values. */
	@Test
	void telemetryReachesTheAdapter() throws Exception {
		startService();

		// poll returns null if nothing arrives within 10 s, and assertNotNull reports that as the
		// failure.
		String[] msg = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(msg, "no telemetry on the broker");
		assertEquals("telemetry/tenant/device", msg[0]);
		JsonArray list = JsonParser.parseString(msg[1]).getAsJsonObject().getAsJsonArray("telemetryDataList");
		assertEquals(2, list.size());
		// The entries are not assumed to be in any order, so each one is checked by its varId: 1
		// must hold 21.5 and the other must hold true.
		for (int i = 0; i < list.size(); i++) {
			JsonObject var = list.get(i).getAsJsonObject();
			if (var.get("varId").getAsInt() == 1) {
				assertEquals(21.5, var.get("value").getAsDouble());
			} else {
				assertTrue(var.get("value").getAsBoolean());
			}
		}
	}

	/** With the daily cap on, no more than maxDailyMessages are published that day. */
	@Test
	void dailyCapStopsSending() throws Exception {
		conf.setMaxDailyMessagesEnabled(true);
		conf.setMaxDailyMessages(2);
		startService();

		// With a cap of 2, both allowed messages must arrive; a third one during the 2 s wait
		// would stay in the queue and fail the isEmpty check.
		assertNotNull(received.poll(10, TimeUnit.SECONDS));
		assertNotNull(received.poll(10, TimeUnit.SECONDS));
		Thread.sleep(2000);
		assertTrue(received.isEmpty(), "sent over the daily cap: " + received.size());
	}

	/** A log kept in HONO_LOGS reads back by service with its own service id, not its row id. */
	@Test
	void storedLogReadsBackWithItsServiceId() throws Exception {
		HonoDAO.insertHonoLog(Collections.singletonList(new HonoLog(SERVICE_ID, 0, 6, "telemetry/tenant/device", "{}", new Date())));

		assertEquals(SERVICE_ID, HonoDAO.getLatestElementsByService(1, SERVICE_ID).get(0).getServiceId());
	}
}
