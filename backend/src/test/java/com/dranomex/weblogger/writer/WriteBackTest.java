/*
 * Both tests run one synchronous Poller cycle and check that a single queued write was consumed.
 * setUp runs once for the class, so its registry entries and the JobTestHome maps are shared by
 * both tests. Each test follows the same order: it registers the target variable in JobTestHome,
 * builds a Device around a protocol controller for a configured port, adds the Device to a Poller
 * for that port, queues one write and calls run(). The Dummy test then reads the value back from
 * DataBuffer and DeviceStatus. The Meldas test reads the request URIs recorded by a local
 * HttpServer.
 */
package com.dranomex.weblogger.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.alarm.xvar.AlarmManager;
import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.device.Device;
import com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor;
import com.dranomex.weblogger.event.EventManager;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.poller.Poller;
import com.dranomex.weblogger.protocol.dummy.protocolcontroller.DummyProtocolController;
import com.dranomex.weblogger.protocol.dummy.schema.xmod.DummyVariable;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasProtocolController;
import com.dranomex.weblogger.protocol.meldas.schema.xmod.MeldasVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.sun.net.httpserver.HttpServer;

/**
 * Write-back: a write request queued on the protocol's WriteQueue (as the UI, REST or an event
 * does) is drained by the Poller's cycle (do&lt;X&gt;Write) and the written value reaches the
 * DataBuffer in the same cycle. Here device 3 on the loopback port 2, whose writes go through
 * DummyWriteQueue and doDummyWrite, and a Meldas device whose writes go through the queue the
 * writers choose for its variable (MeldasWriteQueue) and doMeldasWrite to the Meldas helper
 * service (an HTTP peer on 127.0.0.1 plays it; the device has no xvar items, so only the requests
 * the service receives are looked at).
 */
public class WriteBackTest {

	@BeforeAll
	static void setUp() throws Exception {
		JobTestHome.setUp(WriteBackTest.class);
		// A Poller encrypts properties with the password the installation gives, obfuscated, in
		// the OBFUSCATION_PASSWORD system property: the test gives its own.
		if (System.getProperty("OBFUSCATION_PASSWORD") == null) {
			// The property is set only when it is absent, so a value given on the JVM command line
			// or left by an earlier test class is kept.
			System.setProperty("OBFUSCATION_PASSWORD", PropertiesPasswordEncryptor.getInstance().encrypt("write-back-test"));
		}
		WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
		WebLoggerRegistry.register(new DataBufferUpdater());
		// The test later fetches this same instance with
		// WebLoggerRegistry.get(DummyWriteQueue.class), so the queue it fills is the one
		// registered here.
		WebLoggerRegistry.register(new DummyWriteQueue());
		WebLoggerRegistry.register(new MeldasWriteQueue());
		WebLoggerRegistry.register(new VirtualVariableWriteQueue());
		WebLoggerRegistry.register(new AlarmManager());
		WebLoggerRegistry.register(new EventManager());
	}

	@Test
	void pollerDrainsTheQueueIntoTheBuffer() throws Exception {
		// Variable 1 of device 3: the key "3_1" below and the write queued later (device 3,
		// variable 1) must use the same pair of ids.
		DummyVariable target = new DummyVariable();
		target.setVariableId(1);
		target.setWrite(true);
		target.setReturnDataType(ReturnDataType.NUMERIC);
		JobTestHome.xmodVariables.put("3_1", target);
		// G_3_1 starts at 0, so reading 42 after the cycle can only come from the write.
		JobTestHome.set("G_3_1", ReturnDataType.NUMERIC, 0);

		XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
		Port port = xcfg.getPort(2);
		// The port and device 3 come from the xcfg that XcfgService holds, so the controller is
		// built for a device the configuration knows.
		Device device = new Device(3, "Loopback", new DummyProtocolController(port, xcfg.getDevice(3), 0));
		device.setDeviceXvarVariables(Arrays.<Variable> asList(target));
		Poller poller = new Poller(port);
		// The device must be added before run(), or the cycle has nothing to poll or write.
		poller.addDevice(device);

		DummyWriteQueue queue = WebLoggerRegistry.get(DummyWriteQueue.class);
		queue.add(3, 1, new BigDecimal("42"));
		// run() is called on the test thread, so the whole cycle, including the drain of the
		// queue, has ended before the assertions and nothing needs to wait.
		poller.run();

		assertEquals(0, queue.size());
		// compareTo ignores scale, whereas BigDecimal.equals would tell 42 from 42.0; a result of
		// 0 means the buffered value is numerically 42.
		assertEquals(0, new BigDecimal("42").compareTo((BigDecimal) DataBuffer.getInstance().getData("G_3_1").getValue()));
		// The device must also be reported online after the cycle that carried the write.
		assertTrue(WebLoggerRegistry.get(DeviceStatus.class).isOnline(3));
	}

	@Test
	void meldasWriteReachesTheHelperService() throws Exception {
		// the Meldas service: every request answers status 0 and result 0
		List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back from getAddress() when the
		// Meldas port property is set.
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/", exchange -> {
			// The handler runs on the server's thread while the test reads the list afterwards,
			// hence the synchronized list.
			requests.add(exchange.getRequestURI().toString());
			byte[] body = "{\"status\":0,\"result\":0}".getBytes(StandardCharsets.UTF_8);
			// The exact body length is sent as the content length, so the client can read the
			// whole JSON reply.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		service.start();
		try {
			// a host other than 127.0.0.1 keeps the controller from starting the service itself
			WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
			config.getConfig("weblogger.properties").setProperty("meldasServerHost", "localhost");
			// The controller must reach the HttpServer started above, on the port the system chose
			// for it.
			config.getConfig("weblogger.properties").setProperty("meldasServerPort", service.getAddress().getPort());

			XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
			// Fully qualified because the imported Device is the runtime device class, not this
			// xcfg schema type.
			com.dranomex.weblogger.schema.xcfg.Device cnc = new com.dranomex.weblogger.schema.xcfg.Device();
			cnc.setDeviceId(4);
			cnc.setPortId(1);
			cnc.setSupplier("Mitsubishi");
			cnc.setModel("M80");
			cnc.setVersion("1.0");
			cnc.setProtocol("meldas");
			cnc.setConfig(new Config());
			cnc.getConfig().setDeviceId(4);
			cnc.getConfig().setIpAddress("127.0.0.1");
			// Device 4 is added to the xcfg before its controller is built, on port 1, the port
			// the Poller is created for.
			xcfg.addDevice(cnc);
			// Model M80 is mapped to the meldas protocol, the protocol given to the xcfg device.
			JobTestHome.protocols.put("M80", "meldas");
			MeldasVariable target = new MeldasVariable();
			target.setVariableId(7);
			target.setWrite(true);
			target.setReturnDataType(ReturnDataType.NUMERIC);
			// nccontrol=1 is expected to appear in the write query.
			target.setNccontrol(1);
			target.setEndpoint("/api/machine/read");
			// The write goes to the write endpoint, so the expected request path is
			// /api/machine/write and not the read endpoint.
			target.setWriteEndpoint("/api/machine/write");
			JobTestHome.xmodVariables.put("4_7", target);

			Port port = xcfg.getPort(1);
			Device device = new Device(4, "M80", new MeldasProtocolController(port, cnc, 0));
			device.setDeviceXvarVariables(Collections.<Variable> emptyList());
			Poller poller = new Poller(port);
			poller.addDevice(device);

			// the queue the writers (REST, write popup, events) choose for the variable
			ProtocolControllerWriteQueue queue = ProtocolControllerWriteQueue.getQueueFromTypeVariable(target);
			// Device 4, variable 7 matches the key "4_7" of the variable registered above.
			queue.add(4, 7, new BigDecimal("42"));
			poller.run();

			assertEquals(0, queue.size());
			// startsWith accepts any further query parameters after value=42; the list is passed
			// as the failure message so that a failure shows what the service did receive.
			assertTrue(requests.stream().anyMatch(r -> r.startsWith("/api/machine/write?host=127.0.0.1&port=683&nccontrol=1&value=42")), requests.toString());
		} finally {
			// Stopping in finally releases the port even when an assertion fails; 0 means no wait
			// for exchanges still in progress.
			service.stop(0);
		}
	}
}
