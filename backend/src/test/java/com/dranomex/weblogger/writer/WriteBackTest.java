package com.dranomex.weblogger.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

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
import com.dranomex.weblogger.poller.Poller;
import com.dranomex.weblogger.protocol.dummy.protocolcontroller.DummyProtocolController;
import com.dranomex.weblogger.protocol.dummy.schema.xmod.DummyVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

/**
 * Write-back: a write request queued on the protocol's WriteQueue (as the UI, REST or an event
 * does) is drained by the Poller's cycle (do&lt;X&gt;Write) and the written value reaches the
 * DataBuffer in the same cycle. Here device 3 on the loopback port 2, whose writes go through
 * DummyWriteQueue and doDummyWrite.
 */
public class WriteBackTest {

	@BeforeAll
	static void setUp() throws Exception {
		JobTestHome.setUp(WriteBackTest.class);
		// A Poller encrypts properties with the password the installation gives, obfuscated, in
		// the OBFUSCATION_PASSWORD system property: the test gives its own.
		if (System.getProperty("OBFUSCATION_PASSWORD") == null) {
			System.setProperty("OBFUSCATION_PASSWORD", PropertiesPasswordEncryptor.getInstance().encrypt("write-back-test"));
		}
		WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
		WebLoggerRegistry.register(new DataBufferUpdater());
		WebLoggerRegistry.register(new DummyWriteQueue());
		WebLoggerRegistry.register(new VirtualVariableWriteQueue());
		WebLoggerRegistry.register(new AlarmManager());
		WebLoggerRegistry.register(new EventManager());
	}

	@Test
	void pollerDrainsTheQueueIntoTheBuffer() throws Exception {
		DummyVariable target = new DummyVariable();
		target.setVariableId(1);
		target.setWrite(true);
		target.setReturnDataType(ReturnDataType.NUMERIC);
		JobTestHome.xmodVariables.put("3_1", target);
		JobTestHome.set("G_3_1", ReturnDataType.NUMERIC, 0);

		XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
		Port port = xcfg.getPort(2);
		Device device = new Device(3, "Loopback", new DummyProtocolController(port, xcfg.getDevice(3), 0));
		device.setDeviceXvarVariables(Arrays.<Variable> asList(target));
		Poller poller = new Poller(port);
		poller.addDevice(device);

		DummyWriteQueue queue = WebLoggerRegistry.get(DummyWriteQueue.class);
		queue.add(3, 1, new BigDecimal("42"));
		poller.run();

		assertEquals(0, queue.size());
		assertEquals(0, new BigDecimal("42").compareTo((BigDecimal) DataBuffer.getInstance().getData("G_3_1").getValue()));
		assertTrue(WebLoggerRegistry.get(DeviceStatus.class).isOnline(3));
	}
}
