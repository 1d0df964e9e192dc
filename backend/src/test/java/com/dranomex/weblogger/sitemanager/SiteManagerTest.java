/*
 * Tests the gateway's site manager over MQTT, with an embedded broker and a Paho client acting as
 * the coordinator. setUp writes the remote-communication properties, subscribes the coordinator to
 * its reply topics and then schedules the site manager services. Messages both ways are
 * RemoteMessage objects sent as Java-serialized payloads, which ping builds and the subscription
 * callback reads back into a queue. Two tests work over the broker. The others call
 * CoordinatorPingProcedure with an in-process MqttTalker, or call DataGenerator after replacing or
 * filling entries in WebLoggerRegistry.
 */
package com.dranomex.weblogger.sitemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.remotecomm.costants.ServiceType;
import com.dranomex.remotecomm.mqtt.CustomMqttCallback;
import com.dranomex.remotecomm.mqtt.MqttTalker;
import com.dranomex.remotecomm.mqtt.TopicListener;
import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;
import com.dranomex.remotecomm.mqtt.payloads.PingPayloadV1;
import com.dranomex.remotecomm.mqtt.payloads.beans.DeviceConfigurationBeanV1;
import com.dranomex.remotecomm.mqtt.payloads.beans.TelemetryBeanV1;
import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.sitemanager.procedures.CoordinatorPingProcedure;
import com.dranomex.weblogger.sitemanager.proxy.datagenerator.DataGenerator;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import io.moquette.broker.Server;

/**
 * The site manager as WebLogger.run starts it: SMFactory.scheduleServices with REMOTE_COMM_ENABLED
 * and the coordinator broker in conf/properties.cfgd; the BrokerRunner connects its MqttTalker to
 * an embedded Moquette broker on 127.0.0.1 and registers the persistent listeners. The test plays
 * the coordinator with a Paho client speaking RemoteMessage objects (the serialized objects the
 * remotecomm MqttTalker sends).
 */
public class SiteManagerTest {

	private Server broker;
	private MqttClient coordinator;
	/**
	 * Filled on Paho's callback thread with each deserialized message that arrives on
	 * services/coordinator/portal/#.
	 */
	private final BlockingQueue<RemoteMessage> replies = new LinkedBlockingQueue<>();

	@BeforeEach
	void setUp() throws Exception {
		int port = ServiceTestHome.freePort();
		ServiceTestHome.setUp(SiteManagerTest.class, "");
		broker = ServiceTestHome.broker(port);

		// Properties are loaded and then written before SMFactory.scheduleServices runs, so the
		// site manager starts with remote communication on and the broker URL pointing at the
		// embedded broker.
		Properties.init();
		Properties.save(Props.REMOTE_COMM_ENABLED.toString(), Boolean.TRUE);
		Properties.save(Props.COORDINATOR_BROKER_HOST.toString(), "tcp://127.0.0.1:" + port);
		Properties.save(Props.COORDINATOR_BROKER_USERNAME.toString(), "gateway");
		Properties.save(Props.COORDINATOR_BROKER_PASSWORD.toString(), "secret");

		coordinator = new MqttClient("tcp://127.0.0.1:" + port, "coordinator", new MemoryPersistence());
		coordinator.connect();
		// Replies addressed to "portal" arrive under this prefix; the subscription exists before
		// the site manager starts, so an early reply is not missed.
		coordinator.subscribe("services/coordinator/portal/#", 1, (topic, message) -> {
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(message.getPayload()))) {
				replies.add((RemoteMessage) in.readObject());
			}
		});

		// Called last, once the broker, the properties and the coordinator's subscription are all
		// in place.
		SMFactory.scheduleServices();
	}

	@AfterEach
	void tearDown() throws Exception {
		// The site manager is shut down before the coordinator and the broker go away.
		SMFactory.shutdown();
		coordinator.disconnect();
		coordinator.close();
		broker.stopServer();
	}

	/**
	 * Builds a RemoteMessage from "portal" with a fresh UUID as message id and a ping payload
	 * naming the given sender type. It then serializes the message and publishes it on the given
	 * topic.
	 */
	private void ping(String topic, String destination, ServiceType from) throws Exception {
		RemoteMessage msg = new RemoteMessage("portal", destination, UUID.randomUUID().toString(),
				new PingPayloadV1("portal", from, null, null, null));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream in try-with-resources flushes it, so toByteArray holds the whole
		// serialized object.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(msg);
		}
		coordinator.publish(topic, new MqttMessage(bytes.toByteArray()));
	}

	/** Pings the broadcast topic until the gateway, once connected, answers. */
	private RemoteMessage firstReply() throws Exception {
		// The gateway connects to the broker on its own schedule, and pings published before it
		// subscribes get no answer. So a broadcast ping is repeated every 500 ms until a reply
		// arrives or 15 s pass, when null is returned.
		long deadline = System.currentTimeMillis() + 15000;
		RemoteMessage reply = null;
		while (reply == null && System.currentTimeMillis() < deadline) {
			ping("services/gateway/ping", RemoteMessage.DESTINATION_BROADCAST, ServiceType.COORDINATOR);
			reply = replies.poll(500, TimeUnit.MILLISECONDS);
		}
		return reply;
	}

	/** A coordinator's ping gets the gateway's ping back on the coordinator's reply topic. */
	@Test
	void answersCoordinatorPing() throws Exception {
		RemoteMessage reply = firstReply();

		assertNotNull(reply, "no answer to the ping");
		// The gateway names itself with SystemUtils.getSystemName() and answers to the ping's
		// source, "portal".
		assertEquals(SystemUtils.getSystemName(), reply.getSource());
		assertEquals("portal", reply.getDestination());
		PingPayloadV1 payload = (PingPayloadV1) reply.getPayload();
		assertEquals(ServiceType.GATEWAY, payload.getServiceType());
		assertEquals(SystemUtils.getSystemName(), payload.getSystemName());
	}

	/** Messages for another gateway, and pings from gateways, get no answer. */
	@Test
	void ignoresPingsNotForIt() throws Exception {
		assertNotNull(firstReply());
		// The repeated pings in firstReply may still draw late answers, so the queue is cleared
		// after a short pause before the negative checks.
		Thread.sleep(300);
		replies.clear();

		// The first ping uses this gateway's own topic but names another destination; the second
		// is broadcast but comes from a GATEWAY. An answer to either would show up within 1.5 s.
		ping("services/gateway/" + SystemUtils.getSystemName() + "/ping", "another-gateway", ServiceType.COORDINATOR);
		ping("services/gateway/ping", RemoteMessage.DESTINATION_BROADCAST, ServiceType.GATEWAY);

		assertNull(replies.poll(1500, TimeUnit.MILLISECONDS));
	}

	/** A coordinator reply that comes before the ping starts waiting ends it (wait time 0: no limit). */
	@Test
	void pingTakesAReplyThatComesAtOnce() throws Exception {
		// A one-element array, because the anonymous classes below can only capture effectively
		// final locals.
		TopicListener[] ping = new TopicListener[1];
		MqttTalker talker = new MqttTalker("tcp://127.0.0.1:1", null, null, "fast") {
			// The dispatcher hands over the listener that CoordinatorPingProcedure registers, so
			// sendMessage can answer it directly.
			private final CustomMqttCallback callback = new MqttMessagesDispatcher(this) {
				@Override
				public void addTopicObserver(String topic, TopicListener listener) {
					ping[0] = listener;
				}
			};

			@Override
			public CustomMqttCallback getMqttCallback() {
				return callback;
			}

			@Override
			public void sendMessage(String topic, RemoteMessage message) {
				// Answers synchronously inside sendMessage, with the request's source as
				// destination and the same message id, so the reply exists before the procedure
				// starts waiting.
				ping[0].update(new RemoteMessage("portal", message.getSource(), message.getMessageId(),
						new PingPayloadV1("portal", ServiceType.COORDINATOR, null, "c1", "portal")));
			}
		};

		// With no limit on the wait, a reply that is missed would block forever; the preemptive 5
		// s timeout aborts the call and fails the test instead.
		PingPayloadV1 reply = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new CoordinatorPingProcedure(0, talker).call());

		assertEquals("c1", reply.getCoordinatorId());
	}

	/** The telemetry gives a device variable the name of its xmod block as group. */
	@Test
	void telemetryGroupIsTheBlockName() throws Exception {
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		// The registered XmodService is kept so the replacement can delegate getVariable to it.
		XmodService xmod = WebLoggerRegistry.get(XmodService.class);
		// Replaces the registry entry with a subclass that reports no categories and names each
		// variable's block "Block " plus its id, so variable 1 gets "Block 1".
		WebLoggerRegistry.register(XmodService.class.getName(), new XmodService(System.getProperty("WEBLOGGER_HOME") + "/xmod",
				KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey()) {
			@Override
			public Variable getVariable(XmodKey catalogKey, int variableId) {
				return xmod.getVariable(catalogKey, variableId);
			}

			@Override
			public Set<String> getVariableCategories(XmodKey xmodKey, int variableId) {
				return null;
			}

			@Override
			public String getVariableBlockName(XmodKey catalogKey, int variableId) {
				return "Block " + variableId;
			}
		});

		// Only the first telemetry bean with varId 1 is checked; without one the test fails.
		for (TelemetryBeanV1 telem : DataGenerator.getTelemetry().getTelemetry()) {
			if (telem.getVarId() == 1) {
				assertEquals("Block 1", telem.getGroup());
				return;
			}
		}
		fail("variable 1 not in the telemetry");
	}

	/** The device configuration tells an online device as online. */
	@Test
	void deviceConfigurationHasTheOnlineState() throws Exception {
		// A DeviceOnlineChronometerManager is registered before device 1 is marked online through
		// the registered DeviceStatus.
		WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
		WebLoggerRegistry.get(DeviceStatus.class).setOnline(1, true);

		// Only the first configuration bean of device 1 is checked; without one the test fails.
		for (DeviceConfigurationBeanV1 dev : DataGenerator.getDeviceConfiguration()) {
			if (dev.getDevId() == 1) {
				assertTrue(dev.isOnline());
				return;
			}
		}
		fail("device 1 not in the configuration");
	}
}
