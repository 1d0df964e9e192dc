package com.dranomex.weblogger.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.schema.commons.PollingPriority;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xcfg.Settings;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.ItemList;
import com.dranomex.weblogger.schema.xvar.XvarElement;

/**
 * Reads a weblogger.xcfg and a weblogger.xvar through the schema classes, checks them field by field,
 * writes them back and reads the output again. The context is built on the same classes the back
 * end binds (XsdFiles / JaxbWrapper), without the XSD validation (the schema files are not in the tree).
 */
public class XcfgXvarRoundTripTest {

	private static JAXBContext ctx;

	@BeforeAll
	static void createContext() throws Exception {
		ctx = JAXBContext.newInstance(
				com.dranomex.weblogger.schema.xmod.Device.class,
				com.dranomex.weblogger.schema.xcfg.Settings.class,
				com.dranomex.weblogger.schema.xvar.ItemList.class,
				com.dranomex.weblogger.schema.commons.DbLogging.class,
				com.dranomex.weblogger.schema.xmod.Alarm.class,
				com.dranomex.weblogger.schema.commons.ReturnDataType.class,
				com.dranomex.weblogger.schema.xvvar.Xvvars.class,
				com.dranomex.weblogger.schema.xlog.LoggingGroups.class,
				com.dranomex.weblogger.schema.xntf.Notifications.class,
				org.w3._2000._09.xmldsig_.SignatureType.class,
				org.w3._2001._04.xmlenc_.ReferenceList.class,
				com.dranomex.weblogger.schema.synccatalog.Catalog.class,
				com.dranomex.weblogger.schema.modbusgw.ModbusGwMapping.class,
				com.dranomex.weblogger.schema.authorizations.AuthorizationList.class,
				com.dranomex.weblogger.schema.xcfg.ObjectFactory.class,
				com.dranomex.weblogger.schema.xvar.ObjectFactory.class);
	}

	private static <T> T read(String resource, Class<T> type) throws Exception {
		try (InputStream in = XcfgXvarRoundTripTest.class.getResourceAsStream(resource)) {
			return type.cast(ctx.createUnmarshaller().unmarshal(in));
		}
	}

	private static <T> T writeAndRead(T obj, Class<T> type) throws Exception {
		final Marshaller m = ctx.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		final StringWriter out = new StringWriter();
		m.marshal(obj, out);
		return type.cast(ctx.createUnmarshaller().unmarshal(new StringReader(out.toString())));
	}

	@Test
	void xcfgRoundTrip() throws Exception {
		final Settings settings = read("weblogger.xcfg", Settings.class);

		final List<Port> ports = settings.getPorts().getPort();
		assertEquals(2, ports.size());
		final SerialPort serial = assertInstanceOf(SerialPort.class, ports.get(0));
		assertEquals(1, serial.getPortId());
		assertEquals(1000, serial.getTimeout());
		assertEquals(3, serial.getRetries());
		assertEquals("/dev/ttyS0", serial.getPortName());
		assertEquals(19200, serial.getBaudRate());
		assertEquals(8, serial.getDataBits());
		assertFalse(serial.isUndeletable());
		final EthernetPort eth = assertInstanceOf(EthernetPort.class, ports.get(1));
		assertEquals(2, eth.getPortId());
		assertEquals(1000, eth.getPollDelayTime());
		assertEquals(5, eth.getHighPriorityPollDelayTime());
		assertEquals(20000, eth.getLowPriorityPollDelayTime());
		assertTrue(eth.isUndeletable());

		final List<Device> devices = settings.getDeviceList().getDevice();
		assertEquals(3, devices.size());
		final Device pump = devices.get(0);
		assertEquals(1, pump.getDeviceId());
		assertEquals(Integer.valueOf(1), pump.getPortId());
		assertEquals("Pump", pump.getAlias());
		assertEquals("Acme", pump.getSupplier());
		assertEquals("P100", pump.getModel());
		assertEquals("1.0", pump.getVersion());
		assertEquals("modbus", pump.getProtocol());
		assertEquals("Pump on the serial line", pump.getDescription());
		assertEquals(7, pump.getConfig().getDeviceId());
		assertNull(pump.getConfig().getIpAddress());
		final Config press = devices.get(1).getConfig();
		assertEquals("127.0.0.1", press.getIpAddress());
		assertEquals(Integer.valueOf(502), press.getPort());
		assertFalse(press.isModbusEncapsulation());
		final Device oven = devices.get(2);
		assertEquals("s7", oven.getProtocol());
		assertTrue(oven.isHidden());
		assertEquals(Integer.valueOf(0), oven.getConfig().getS7Rack());
		assertEquals(Integer.valueOf(2), oven.getConfig().getS7Slot());

		final Settings again = writeAndRead(settings, Settings.class);
		assertNotSame(settings, again);
		assertEquals(settings, again);
		assertInstanceOf(EthernetPort.class, again.getPorts().getPort().get(1));
		assertEquals("Oven", again.getDeviceList().getDevice().get(2).getDescription());
	}

	@Test
	void xvarRoundTrip() throws Exception {
		final ItemList itemList = read("weblogger.xvar", ItemList.class);

		final List<Item> items = itemList.getItem();
		assertEquals(3, items.size());
		final XvarElement pressure = items.get(0).getXvarElement();
		assertEquals("1_1", pressure.getGlobalId());
		assertEquals(1, pressure.getDeviceId());
		assertEquals(1, pressure.getVariableId());
		assertTrue(pressure.isEnabled());
		assertEquals(PollingPriority.HIGH_PRIORITY, pressure.getPollingPriority());
		assertEquals("Pressure", pressure.getDescription());
		assertEquals("fast", items.get(0).getDbLogging().getLoggingGroup());
		assertNull(items.get(0).getAlarm());

		final Item temperature = items.get(1);
		assertEquals(2, temperature.getXvarElement().getDeviceId());
		assertEquals(4, temperature.getXvarElement().getVariableId());
		assertEquals(new BigDecimal("1.5"), temperature.getXvarElement().getOffset());
		assertEquals(new BigDecimal("0.1"), temperature.getXvarElement().getScaleFactor());
		assertNull(temperature.getDbLogging());
		assertEquals(10, temperature.getAlarm().getAlarmId());
		assertEquals("VALUE > 80", temperature.getAlarm().getCondition());
		assertEquals(5, temperature.getAlarm().getDelayOn());
		assertEquals("Hot", temperature.getAlarm().getName());
		assertEquals("Temperature too high", temperature.getAlarm().getValue());

		final XvarElement door = items.get(2).getXvarElement();
		assertEquals("3_2", door.getGlobalId());
		assertFalse(door.isEnabled());
		assertEquals("Door open", door.getDescription());

		final ItemList again = writeAndRead(itemList, ItemList.class);
		assertNotSame(itemList, again);
		assertEquals(itemList, again);
		assertEquals("VALUE > 80", again.getItem().get(1).getAlarm().getCondition());
	}
}
