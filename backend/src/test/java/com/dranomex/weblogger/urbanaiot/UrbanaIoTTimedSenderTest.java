package com.dranomex.weblogger.urbanaiot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.dao.UrbanaDAO;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.logger.UrbanaIoTServiceFactory;
import com.dranomex.weblogger.model.entity.UrbanaLog;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

/**
 * The UrbanaIoT service as WebLogger joins it: UrbanaIoTTimedSender (full telemetry, streaming
 * only) handed to UrbanaIoTServiceFactory.scheduleLoggers, publishing through UrbanaBrokerSender
 * to an embedded Moquette broker on 127.0.0.1 (the MQTT port of the xcfg), read by a Paho
 * subscriber. The senders are built from the configuration as createUrbanaIoTServices does it,
 * which itself starts none here: there is no licence.
 */
public class UrbanaIoTTimedSenderTest {

	private static int port;
	private static Server broker;
	private static MqttClient subscriber;
	private static final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
	private UrbanaIoTServiceConfiguration conf;

	@BeforeAll
	static void startBroker() throws Exception {
		port = ServiceTestHome.freePort();
		Properties p = new Properties();
		p.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
		p.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
		p.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
		p.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
		p.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(p));
		subscriber = new MqttClient("tcp://127.0.0.1:" + port, "urbana-subscriber", new MemoryPersistence());
		subscriber.connect();
		subscriber.subscribe("#", 1, (topic, message) -> received.add(new String[] { topic, new String(message.getPayload(), "UTF-8") }));
	}

	@AfterAll
	static void stopBroker() throws Exception {
		subscriber.disconnect();
		subscriber.close();
		broker.stopServer();
	}

	@BeforeEach
	void setUp() throws Exception {
		ServiceTestHome.setUp(UrbanaIoTTimedSenderTest.class, "<xcfg:port xsi:type=\"xcfg:mqttPort\" portId=\"5\" timeout=\"1000\" retries=\"1\""
				+ " pollDelayTime=\"1000\" brokerName=\"urbana\" tcpAddress=\"127.0.0.1\" servicePort=\"" + port + "\"/>");
		WebLoggerRegistry.register(new JPARepositoryRegistry());
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		conf = new UrbanaIoTServiceConfiguration(UUID.randomUUID(), ServiceType.URBANA_IOT);
		conf.setMqttPortId(5);
		conf.setLogTimeDelay(200);
		conf.setOnlyStreaming(true);
		conf.setServiceEnabled(true);
		conf.setAuthorizationSet(ServiceTestHome.readables("URBANA_IOT", "G_1_1", "G_1_2"));
		received.clear();
	}

	@AfterEach
	void tearDown() throws Exception {
		UrbanaIoTServiceFactory.terminateProcesses();
		// terminateProcesses interrupts the calling thread (UrbanaIoTTimedSender.dispose)
		Thread.interrupted();
		// lets the stopped senders leave their last sleep
		Thread.sleep(300);
	}

	private static Map<String, JsonObject> byVariable(String json) {
		JsonArray list = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("telemetryDataList");
		Map<String, JsonObject> m = new HashMap<>();
		for (int i = 0; i < list.size(); i++) {
			JsonObject o = list.get(i).getAsJsonObject();
			m.put(o.get("devId").getAsInt() + "_" + o.get("varId").getAsInt(), o);
		}
		return m;
	}

	private void start() throws Exception {
		List<Runnable> workers = new ArrayList<>();
		workers.add(new UrbanaIoTTimedSender(conf));
		UrbanaIoTServiceFactory.scheduleLoggers(workers);
	}

	/** Each period the readable variables of a device reach the broker on the device's topic. */
	@Test
	void telemetryReachesTheBroker() throws Exception {
		start();

		String[] msg = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(msg, "no telemetry on the broker");
		assertEquals("1", msg[0]);
		Map<String, JsonObject> vars = byVariable(msg[1]);
		assertEquals(2, vars.size());
		assertEquals(21.5, vars.get("1_1").get("value").getAsDouble());
		assertTrue(vars.get("1_2").get("value").getAsBoolean());
	}

	/**
	 * Saver telemetry with only the average study on: the statistics not enabled are null, and the
	 * periods still reach the broker with the average of the numeric variable.
	 */
	@Test
	void saverTelemetryWithOneStudyReachesTheBroker() throws Exception {
		AuthorizationsService auth = WebLoggerRegistry.get(AuthorizationsService.class);
		auth.setCustomStudiesAverageValueEnabled(conf.getAuthorizationSet(), "G_1_1", true);
		conf.setSaverTelemetry(true);
		start();

		String[] msg = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(msg, "no saver telemetry on the broker");
		assertEquals(21.5, byVariable(msg[1]).get("1_1").get("avgValue").getAsDouble());
	}

	/**
	 * With the daily cap on (as the stored configuration carries it), a backlog is sent only up to
	 * maxDailyMessages.
	 */
	@Test
	void dailyCapHoldsForABacklog() throws Exception {
		Gson gson = new Gson();
		JsonObject json = gson.toJsonTree(conf).getAsJsonObject();
		json.addProperty("maxDailyMessagesEnabled", true);
		json.addProperty("maxDailyMessages", 2);
		UrbanaBrokerSender sender = new UrbanaBrokerSender(gson.fromJson(json, UrbanaIoTServiceConfiguration.class));
		for (int i = 0; i < 5; i++) {
			sender.addMessageToQueue(UrbanaIoTMessageBuilder.builder().setServiceUUID(conf.getServiceUUID()).setTopic("backlog")
					.setCreationDate(new Date()).setIsCommand(false).setMessage("{\"n\":" + i + "}").build());
		}
		sender.connect();
		try {
			sender.update(null, null);
			assertNotNull(received.poll(5, TimeUnit.SECONDS));
			assertNotNull(received.poll(1, TimeUnit.SECONDS));
			assertNull(received.poll(1, TimeUnit.SECONDS), "sent over the daily cap");
		} finally {
			sender.dispose();
		}
	}

	/** Freeing space for a service removes its oldest logs: of 5, freeing 2 leaves the 3 newest. */
	@Test
	void freeSpaceRemovesTheOldestLogsOfTheService() throws Exception {
		UrbanaDAO.createUrbanaLogsTableIfNotExists();
		List<UrbanaLog> logs = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 5; i++) {
			logs.add(new UrbanaLog(conf.getServiceUUID(), 0, 5, "t" + i, "{\"n\":" + i + "}", new Date(now + i * 1000)));
		}
		UrbanaDAO.insertUrbanaLog(logs);

		UrbanaDAO.freeSpaceOnTable(conf.getServiceUUID(), 2);

		List<Object[]> left = JobTestHome.query("SELECT TOPIC FROM " + UrbanaDAO.TABLE_NAME + " WHERE SERVICE_UUID = ? ORDER BY TS_UTC",
				conf.getServiceUUID().toString());
		assertEquals(3, left.size());
		assertEquals("t2", left.get(0)[0]);
		assertEquals("t4", left.get(2)[0]);
	}

	/** Without a licence for UrbanaIoT services the factory creates none, whatever is configured. */
	@Test
	void noLicenceNoService() throws Exception {
		// no licence: another test of this JVM may have left its LicenseInfo
		WebLoggerRegistry.unregister(LicenseInfo.class.getName());
		UrbanaIoTUtility utility = new UrbanaIoTUtility();
		utility.getmap().put(conf.getServiceUUID(), conf);
		WebLoggerRegistry.register(utility);

		assertTrue(UrbanaIoTServiceFactory.createUrbanaIoTServices().isEmpty());
	}

	/** terminateProcesses (WebLogger shutdown) stops the senders: nothing is published afterwards. */
	@Test
	void terminateStopsPublishing() throws Exception {
		start();
		assertNotNull(received.poll(10, TimeUnit.SECONDS));

		UrbanaIoTServiceFactory.terminateProcesses();
		Thread.interrupted();
		Thread.sleep(600);
		received.clear();
		assertNull(received.poll(1, TimeUnit.SECONDS), "still publishing after terminateProcesses");
	}
}
