/*
 * Runs the Cumulocity MQTT service against an embedded broker and checks the SmartREST lines it
 * publishes. setUp starts the broker on a free port, subscribes a test client to every "s/" topic,
 * puts a scheduler of its own in the registry and stores the service configuration. tearDown
 * undoes these steps in reverse order. The first two tests start the service through the factory
 * and read the collected messages with awaitMeasurement. The third drives the queue backup and
 * restore threads directly.
 */
package com.dranomex.weblogger.cumulocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.logger.CumulocityMqttServiceFactory;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.services.mqtt.MqttMsg;

import io.moquette.broker.Server;

/**
 * Cumulocity as WebLogger starts it: CumulocityMqttServiceFactory.createCumulocityMqttServices
 * (init) over conf/cumulocity.cfgd, then scheduleLoggers (run); the Cumulocity MQTT endpoint is an
 * embedded Moquette on 127.0.0.1 and the test reads the SmartREST lines it gets.
 */
public class CumulocityTimedSenderTest {

	/**
	 * The id shows up in the expected gateway name ("..._14"), in the configuration that tearDown
	 * deletes and in the backup file name.
	 */
	private static final int SERVICE_ID = 14;

	private Server broker;
	private MqttClient subscriber;
	private ScheduledThreadPoolExecutor scheduler;
	/**
	 * Filled by the MQTT callback thread with {topic, payload} pairs and drained by the test
	 * thread; the blocking queue lets the tests poll with a timeout.
	 */
	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

	@BeforeEach
	void setUp() throws Exception {
		int port = ServiceTestHome.freePort();
		// The service configuration below names this port by portId 8, so the service connects to
		// the broker started on the same free port.
		ServiceTestHome.setUp(CumulocityTimedSenderTest.class, "<xcfg:port xsi:type=\"xcfg:mqttPort\" portId=\"8\" timeout=\"1000\" retries=\"1\""
				+ " pollDelayTime=\"1000\" brokerName=\"c8y\" tcpAddress=\"127.0.0.1\" servicePort=\"" + port + "\"/>");
		// These values come back in the measurement lines: 21.5 unchanged, and TRUE as 1.
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		broker = ServiceTestHome.broker(port);
		subscriber = new MqttClient("tcp://127.0.0.1:" + port, "test-subscriber", new MemoryPersistence());
		subscriber.connect();
		// QoS 1 on "s/#" catches both the gateway topic s/us and the device topic s/us/<device>.
		subscriber.subscribe("s/#", 1, (topic, message) -> received.add(new String[] { topic, new String(message.getPayload(), "UTF-8") }));
		scheduler = new ScheduledThreadPoolExecutor(2);
		// The factory's loggers run on this pool, which tearDown can shut down and then replace
		// with JobTestHome's scheduler.
		WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), scheduler);

		CumulocityMqttServiceConfiguration conf = new CumulocityMqttServiceConfiguration(SERVICE_ID, ServiceType.CUMULOCITY);
		conf.setMqttPortId(8);
		conf.setLogTimeDelay(300);
		conf.setServiceEnabled(true);
		// Only these two variables are readable by the service, and they are the two whose 200
		// lines are checked.
		conf.setAuthorizationSet(ServiceTestHome.readables("CUMULOCITY", "G_1_1", "G_1_2"));
		// The configuration is saved before init is called, so the factory later creates a service
		// for id 14.
		CUMULOCITYCFG.save(conf);
		CUMULOCITYCFG.init();
	}

	@AfterEach
	void tearDown() throws Exception {
		// The service processes are stopped before their scheduler, and the client disconnects
		// before the broker stops.
		CumulocityMqttServiceFactory.terminateProcesses();
		scheduler.shutdownNow();
		// Waits at most 5 s; the result is not checked.
		scheduler.awaitTermination(5, TimeUnit.SECONDS);
		WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), JobTestHome.scheduler());
		CUMULOCITYCFG.delete(SERVICE_ID);
		subscriber.disconnect();
		subscriber.close();
		broker.stopServer();
	}

	/**
	 * The gateway and its device are created first (100 and 101 on s/us), then the readings go to
	 * the device's topic as 200 (measurement) lines.
	 */
	@Test
	void devicesAreCreatedThenMeasurementsSent() throws Exception {
		List<Runnable> workers = new ArrayList<>(CumulocityMqttServiceFactory.createCumulocityMqttServices());
		// Exactly one enabled service is configured, so there is one worker.
		assertEquals(1, workers.size());
		CumulocityMqttServiceFactory.scheduleLoggers(workers);

		// The first message must be the gateway creation. Its 100 line carries the gateway name
		// with the service id appended, then its type.
		String[] created = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(created, "no device creation");
		assertEquals("s/us", created[0]);
		assertEquals("100,DranomexGW_wl-test-gateway_" + SERVICE_ID + ",DranomexGW", created[1]);
		String[] child = received.poll(5, TimeUnit.SECONDS);
		assertEquals("s/us", child[0]);
		// Only the prefix is checked, because the rest of the 101 line is not asserted.
		assertTrue(child[1].startsWith("101,wl-test-gateway_1,\"Line 1\""), child[1]);

		// The 100 and 101 lines have already been taken off the queue, and awaitMeasurement drops
		// anything else that is not a 200 line.
		String[] measurement = awaitMeasurement();
		assertNotNull(measurement, "no measurement");
		assertEquals("s/us/wl-test-gateway_1", measurement[0]);
		// Both readings are looked for in one payload with contains, so their order within it does
		// not matter.
		assertTrue(measurement[1].contains("200,\"Temperature\",na,21.5,na,"), measurement[1]);
		assertTrue(measurement[1].contains("200,\"Running\",na,1,na,"), measurement[1]);
	}

	/**
	 * With the broker down when the service starts, each failed initialization pass is followed
	 * by a pause, so only a few passes (one error line each) run in 3 seconds; once the broker is
	 * back the measurements arrive.
	 */
	@Test
	void initializationPausesBetweenPassesWhileBrokerIsDown() throws Exception {
		String uri = subscriber.getServerURI();
		int port = Integer.parseInt(uri.substring(uri.lastIndexOf(':') + 1));
		subscriber.disconnect();
		broker.stopServer();

		AtomicInteger failedPasses = new AtomicInteger();
		AppenderSkeleton counter = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				// Counts ERROR and FATAL events, taken as one per failed initialization pass.
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					failedPasses.incrementAndGet();
				}
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger senderLog = Logger.getLogger(CumulocityTimedSender.class);
		senderLog.addAppender(counter);
		try {
			CumulocityMqttServiceFactory.scheduleLoggers(new ArrayList<>(CumulocityMqttServiceFactory.createCumulocityMqttServices()));
			Thread.sleep(3000);
		} finally {
			// Removed in finally so that the appender is not left on the sender's logger for later
			// tests.
			senderLog.removeAppender(counter);
		}
		assertTrue(failedPasses.get() <= 10, failedPasses.get() + " failed initialization passes in 3 s");

		// The broker comes back on the same port, the one the service is configured with.
		broker = ServiceTestHome.broker(port);
		subscriber.connect();
		// The resubscribe is needed because the client reconnects with a clean session by default,
		// which drops its earlier subscription.
		subscriber.subscribe("s/#", 1, (topic, message) -> received.add(new String[] { topic, new String(message.getPayload(), "UTF-8") }));
		String[] measurement = awaitMeasurement();
		assertNotNull(measurement, "no measurement after the broker came back");
		assertEquals("s/us/wl-test-gateway_1", measurement[0]);
	}

	/**
	 * A queue saved by CumulocityOnFileBackupper comes back, in order, through
	 * CumulocityFromFileRetriever at the next start.
	 */
	@Test
	void savedQueueIsRestoredAfterRestart() throws Exception {
		LinkedBlockingDeque<MqttMsg> queue = new LinkedBlockingDeque<>();
		for (int i = 0; i < 6; i++) {
			// Six messages, "200,m0" to "200,m5", in insertion order.
			queue.add(new MqttMsg(SERVICE_ID, "s/us", "200,m" + i, new Date(), false));
		}
		File file = new File("cumulocityQuequeBackupFile_" + SERVICE_ID);
		CumulocityOnFileBackupper backupper = new CumulocityOnFileBackupper(queue, SERVICE_ID);
		try {
			backupper.start();
			long deadline = System.currentTimeMillis() + 5000;
			// Checks every 50 ms for up to 5 s until the backup file appears.
			while (!file.exists() && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			// stops the backupper once its first write is done
			backupper.dispose();
			backupper.join(5000);

			LinkedBlockingDeque<MqttMsg> restored = new LinkedBlockingDeque<>();
			CumulocityFromFileRetriever retriever = new CumulocityFromFileRetriever(restored, SERVICE_ID);
			retriever.start();
			// The retriever fills the restored deque on its own thread, and join waits for it to
			// finish.
			retriever.join(5000);
			assertEquals(6, restored.size());
			// Comparing the first and last entries checks that the saved order survives the round
			// trip.
			assertEquals("200,m0", restored.peekFirst().getMessage());
			assertEquals("200,m5", restored.peekLast().getMessage());
		} finally {
			// Runs again on the failure path. Deleting the file keeps a later start from restoring
			// this queue.
			backupper.dispose();
			FileUtils.deleteQuietly(file);
		}
	}

	/** The first measurement ("200,...") received within 15 s, or null. */
	private String[] awaitMeasurement() throws InterruptedException {
		// Each poll waits up to 1 s, so the loop can run about 1 s past the 15 s deadline. Every
		// non-200 message it meets is taken off the queue and lost.
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			String[] m = received.poll(1, TimeUnit.SECONDS);
			if (m != null && m[1].startsWith("200,")) {
				return m;
			}
		}
		return null;
	}
}
