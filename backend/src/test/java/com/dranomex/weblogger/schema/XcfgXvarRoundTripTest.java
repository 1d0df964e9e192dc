/*
 * Loads test copies of weblogger.xcfg and weblogger.xvar through the same services the application
 * uses, then checks ports, devices, items and alarms through the services' getters. It then
 * persists both files and rebuilds new services from the written files. Setup copies the resources
 * into a fresh temporary home and points WEBLOGGER_HOME at it. It also reinitialises JaxbWrapper
 * and registers an XmodService before the services are built. Teardown restores the previous
 * system property and registry entry.
 */
package com.dranomex.weblogger.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.commons.PollingPriority;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.JaxbWrapper;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

/**
 * Reads a weblogger.xcfg and a weblogger.xvar through XcfgDAO/XcfgService and XvarDAO/XvarService,
 * built by XMLServiceFactory as WebLoggerConfigurer does (a temporary WEBLOGGER_HOME/conf, the
 * JaxbWrapper initialised on the XSDs of META-INF/schemas, an XmodService in the registry), checks
 * them field by field through the services' getters, persists them and reads the written files
 * again through new services.
 */
public class XcfgXvarRoundTripTest {

	/**
	 * JUnit creates a new temporary directory for each test and removes it afterwards, so
	 * persisting never touches the resource files.
	 */
	@TempDir
	Path home;

	/**
	 * Saved in setUp and put back in tearDown, so other tests see the JVM as it was before.
	 */
	private String previousHome;
	private Object previousXmodService;
	private XcfgService xcfgService;
	private XvarService xvarService;

	@BeforeEach
	void setUp() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		for (String name : new String[] { "weblogger.xcfg", "weblogger.xvar" }) {
			// The resources sit next to this class on the classpath and are copied into conf under
			// the same names.
			try (InputStream in = XcfgXvarRoundTripTest.class.getResourceAsStream(name)) {
				Files.copy(in, home.resolve("conf").resolve(name));
			}
		}
		previousHome = System.getProperty("WEBLOGGER_HOME");
		previousXmodService = WebLoggerRegistry.getobjectregistered(XmodService.class.getName());
		// Must be set before the factory builds the services, since the services read and write
		// under this home.
		System.setProperty("WEBLOGGER_HOME", home.toString());

		// Resets the singleton first, so init runs again on this test's setup and not on state
		// left by an earlier test.
		JaxbWrapper.resetInstance();
		JaxbWrapper.getInstance().init();
		// The smallest XmodService the constructor accepts: an empty catalog, no keystore, no key.
		WebLoggerRegistry.register(new XmodService(home.resolve("xmod").toString(), null, null));
		// The xvar service is built on top of the xcfg service; it uses the xcfg service to answer
		// getXcfgDevice below.
		xcfgService = XMLServiceFactory.newXcfgService();
		xvarService = XMLServiceFactory.newXvarService(xcfgService);
	}

	@AfterEach
	void tearDown() {
		if (previousHome == null) {
			System.clearProperty("WEBLOGGER_HOME");
		} else {
			System.setProperty("WEBLOGGER_HOME", previousHome);
		}
		if (previousXmodService == null) {
			// When no XmodService was registered before, the one added in setUp is removed rather
			// than kept.
			WebLoggerRegistry.unregister(XmodService.class);
		} else {
			WebLoggerRegistry.register(XmodService.class.getName(), previousXmodService);
		}
	}

	@Test
	void xcfgRoundTrip() throws Exception {
		final List<Port> ports = xcfgService.getPorts();
		assertEquals(2, ports.size());
		final SerialPort serial = assertInstanceOf(SerialPort.class, xcfgService.getPort(1));
		assertEquals(1000, serial.getTimeout());
		assertEquals(3, serial.getRetries());
		assertEquals(500, serial.getPollDelayTime());
		assertEquals("/dev/ttyS0", serial.getPortName());
		assertEquals(19200, serial.getBaudRate());
		assertEquals(8, serial.getDataBits());
		assertFalse(serial.isUndeletable());
		final EthernetPort eth = assertInstanceOf(EthernetPort.class, xcfgService.getPort(2));
		assertEquals(1000, eth.getPollDelayTime());
		assertEquals(5, eth.getHighPriorityPollDelayTime());
		assertEquals(20000, eth.getLowPriorityPollDelayTime());
		assertTrue(eth.isUndeletable());
		assertEquals(set("/dev/ttyS0"), xcfgService.getSerialPortNames());
		assertEquals(set(1, 2), xcfgService.getPortsPortIds());
		// 500 is the smaller of the two ports' poll delays (500 and 1000); the Ethernet port's
		// high-priority delay of 5 does not count.
		assertEquals(500, xcfgService.getMinPollDelayTime());
		assertEquals(2, xcfgService.getMaxPortId());

		assertEquals(3, xcfgService.getDevices().size());
		final Device pump = xcfgService.getDevice(1);
		assertEquals(Integer.valueOf(1), pump.getPortId());
		assertEquals("Pump", pump.getAlias());
		assertEquals("Acme", pump.getSupplier());
		assertEquals("P100", pump.getModel());
		assertEquals("1.0", pump.getVersion());
		assertEquals("modbus", pump.getProtocol());
		assertEquals("Pump on the serial line", pump.getDescription());
		assertEquals(7, pump.getConfig().getDeviceId());
		assertNull(pump.getConfig().getIpAddress());
		final Config press = xcfgService.getDevice(2).getConfig();
		assertEquals("127.0.0.1", press.getIpAddress());
		assertEquals(Integer.valueOf(502), press.getPort());
		assertFalse(press.isModbusEncapsulation());
		final Device oven = xcfgService.getDevice(3);
		assertEquals("Oven", oven.getDescription());
		assertTrue(oven.isHidden());
		assertEquals(Integer.valueOf(0), oven.getConfig().getS7Rack());
		assertEquals(Integer.valueOf(2), oven.getConfig().getS7Slot());
		// Device 3's key combines supplier, model, version and protocol.
		assertEquals(new XmodKey("Acme", "S7", "3", "s7"), xcfgService.getDeviceXmodKey(3));
		assertEquals(set(2, 3), xcfgService.getPortDeviceIds(2));
		assertTrue(xcfgService.hasAssignedPort(1));
		assertNull(xcfgService.getModem());

		xcfgService.persist();
		final Path written = home.resolve("conf").resolve("weblogger.xcfg");
		// The persisted text differs from the resource text, which shows the file was written
		// again and not left as it was.
		assertNotEquals(new String(readResource("weblogger.xcfg")), new String(Files.readAllBytes(written)));
		// A new service reads the file just written; the checks below compare the two services by
		// equals and require separate objects.
		final XcfgService again = XMLServiceFactory.newXcfgService();
		assertNotSame(xcfgService.getDevice(3), again.getDevice(3));
		assertEquals(xcfgService.getPorts(), again.getPorts());
		assertEquals(xcfgService.getDevices(), again.getDevices());
		assertNull(again.getModem());
		assertInstanceOf(EthernetPort.class, again.getPort(2));
		assertEquals("Oven", again.getDevice(3).getDescription());
	}

	@Test
	void xvarRoundTrip() throws Exception {
		assertEquals(3, xvarService.getItems().size());
		// Global ids take the form deviceId_variableId, so device 2 variable 4 is "2_4", the id
		// getItem(2, 4) looks up below.
		final Item pressureItem = xvarService.getItem("1_1");
		final XvarElement pressure = pressureItem.getXvarElement();
		assertEquals(1, pressure.getDeviceId());
		assertEquals(1, pressure.getVariableId());
		assertTrue(pressure.isEnabled());
		assertEquals(PollingPriority.HIGH_PRIORITY, pressure.getPollingPriority());
		assertEquals("Pressure", pressure.getDescription());
		assertEquals("fast", pressureItem.getDbLogging().getLoggingGroup());
		assertTrue(xvarService.isLoggingEnabled("1_1"));
		// Only 1_1 is logged in group "fast"; 2_4 has no DB logging, so isLoggingEnabled gives
		// false for it.
		assertEquals(set("1_1"), xvarService.getLoggedGlobalIds("fast", true));
		assertNull(pressureItem.getAlarm());

		final Item temperature = xvarService.getItem(2, 4);
		assertEquals("2_4", temperature.getXvarElement().getGlobalId());
		assertEquals(new BigDecimal("1.5"), temperature.getXvarElement().getOffset());
		assertEquals(new BigDecimal("0.1"), temperature.getXvarElement().getScaleFactor());
		assertNull(temperature.getDbLogging());
		assertFalse(xvarService.isLoggingEnabled("2_4"));
		assertEquals("Press", xvarService.getXcfgDevice("2_4").getDescription());
		final Alarm hot = xvarService.getAlarm(10);
		assertEquals(temperature.getAlarm(), hot);
		assertEquals("VALUE > 80", hot.getCondition());
		assertEquals(5, hot.getDelayOn());
		assertEquals(0, hot.getDelayOff());
		assertEquals("Hot", hot.getName());
		assertEquals("Temperature too high", hot.getValue());
		assertEquals(1, xvarService.getAllAlarms(false).size());
		assertEquals(1, xvarService.getDeviceAlarms(2, false).size());
		assertEquals(10, xvarService.getMaxAlarmId());

		final XvarElement door = xvarService.getItem("3_2").getXvarElement();
		assertEquals(3, xvarService.getDeviceId("3_2"));
		assertFalse(door.isEnabled());
		// The disabled 3_2 is not read-enabled, and getGlobalIds(true) leaves it out while
		// getGlobalIds(false) includes it.
		assertFalse(xvarService.isReadEnabled("3_2"));
		assertEquals("Door open", door.getDescription());
		assertEquals(set("1_1", "2_4"), xvarService.getGlobalIds(true));
		assertEquals(set("1_1", "2_4", "3_2"), xvarService.getGlobalIds(false));
		assertTrue(xvarService.getCustomAlarms().isEmpty());
		assertTrue(xvarService.getAllEvents(false).isEmpty());

		xvarService.persist();
		final Path written = home.resolve("conf").resolve("weblogger.xvar");
		assertNotEquals(new String(readResource("weblogger.xvar")), new String(Files.readAllBytes(written)));
		// The xvar file is read again through a new xcfg service as well, so both files come from
		// disk.
		final XvarService again = XMLServiceFactory.newXvarService(XMLServiceFactory.newXcfgService());
		assertEquals(xvarService.getGlobalIds(false), again.getGlobalIds(false));
		for (String globalId : xvarService.getGlobalIds(false)) {
			assertNotSame(xvarService.getItem(globalId), again.getItem(globalId));
			// Each item must be a separate object but equal to the item before persisting.
			assertEquals(xvarService.getItem(globalId), again.getItem(globalId));
		}
		assertEquals(xvarService.getCustomAlarms(), again.getCustomAlarms());
		assertEquals(xvarService.getAllEvents(false), again.getAllEvents(false));
		assertEquals("VALUE > 80", again.getAlarm(10).getCondition());
	}

	@SafeVarargs
	private static <T> Set<T> set(T... values) {
		return new HashSet<T>(Arrays.asList(values));
	}

	private static byte[] readResource(String name) throws Exception {
		// Returns the unmodified resource bytes, to compare with the persisted file.
		try (InputStream in = XcfgXvarRoundTripTest.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}
}
