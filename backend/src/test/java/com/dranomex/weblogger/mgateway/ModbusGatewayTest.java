package com.dranomex.weblogger.mgateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.writer.MqttWriteQueue;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.serotonin.modbus4j.ModbusFactory;
import com.serotonin.modbus4j.ModbusMaster;
import com.serotonin.modbus4j.code.RegisterRange;
import com.serotonin.modbus4j.exception.ErrorResponseException;
import com.serotonin.modbus4j.ip.IpParameters;
import com.serotonin.modbus4j.locator.BinaryLocator;
import com.serotonin.modbus4j.locator.NumericLocator;

/**
 * ModbusGateway as WebLogger starts it with modbusGW.enabled: the mapping is built from the
 * xcfg/xvar (device 1 on the simulation port: TCP port 800 + modbus.gateway.offset, slave id 1,
 * booleans as coils from 1, numbers as word-swapped 4-byte floats in the holding registers from 1), and a
 * Modbus TCP master on 127.0.0.1 reads what the gateway serves.
 */
public class ModbusGatewayTest {

	private static final int FOUR_BYTE_FLOAT_SWAPPED = 9;

	private ModbusGateway gateway;
	private ModbusMaster master;

	@BeforeEach
	void setUp() throws Exception {
		int port = ServiceTestHome.freePort();
		ServiceTestHome.setUp(ModbusGatewayTest.class, "", "modbus.gateway.offset=" + (port - 800));
		WebLoggerRegistry.register(XMLServiceFactory.newMGatewayMappingService());
		WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 0);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.FALSE);

		gateway = new ModbusGateway();
		gateway.start();

		IpParameters ip = new IpParameters();
		ip.setHost("127.0.0.1");
		ip.setPort(port);
		master = new ModbusFactory().createTcpMaster(ip, true);
		master.setTimeout(2000);
		master.setRetries(0);
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try {
				master.init();
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterEach
	void tearDown() {
		master.destroy();
		gateway.stop();
	}

	private static <T> T eventually(Callable<T> read, T expected) throws Exception {
		long deadline = System.currentTimeMillis() + 3000;
		T value = read.call();
		while (!expected.equals(value) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			value = read.call();
		}
		return value;
	}

	private Float temperature() throws Exception {
		return master.getValue(new NumericLocator(1, RegisterRange.HOLDING_REGISTER, 1, FOUR_BYTE_FLOAT_SWAPPED)).floatValue();
	}

	private Boolean running() throws Exception {
		return master.getValue(new BinaryLocator(1, RegisterRange.COIL_STATUS, 1));
	}

	/** Once the device is online, its variables' new values are served on its slave. */
	@Test
	void onlineDeviceValuesAreServed() throws Exception {
		WebLoggerRegistry.get(DeviceStatus.class).setOnline(1, true);
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);

		assertEquals(21.5f, eventually(this::temperature, 21.5f));
		assertEquals(Boolean.TRUE, eventually(this::running, Boolean.TRUE));
	}

	/** A device whose protocol cannot write gets back its value when a master writes over it. */
	@Test
	void writesToReadOnlyDeviceAreUndone() throws Exception {
		WebLoggerRegistry.get(DeviceStatus.class).setOnline(1, true);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		assertEquals(Boolean.TRUE, eventually(this::running, Boolean.TRUE));

		master.setValue(new BinaryLocator(1, RegisterRange.COIL_STATUS, 1), Boolean.FALSE);

		assertEquals(Boolean.TRUE, running());
	}

	/** A device whose protocol can write (here MQTT) gets a master's write queued for it. */
	@Test
	void writesToWritableDeviceAreQueued() throws Exception {
		JobTestHome.protocols.put("Simulator", "mqtt");
		WebLoggerRegistry.get(XcfgService.class).getDevice(1).setProtocol("mqtt");
		MqttWriteQueue writes = new MqttWriteQueue();
		WebLoggerRegistry.register(writes);
		WebLoggerRegistry.get(DeviceStatus.class).setOnline(1, true);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		assertEquals(Boolean.TRUE, eventually(this::running, Boolean.TRUE));

		master.setValue(new BinaryLocator(1, RegisterRange.COIL_STATUS, 1), Boolean.FALSE);

		assertEquals(Boolean.FALSE, writes.poll(1).getVariableValue());
	}

	/** An offline device is taken off the gateway: its slave id no longer answers. */
	@Test
	void offlineDeviceIsRemoved() throws Exception {
		DeviceStatus status = WebLoggerRegistry.get(DeviceStatus.class);
		status.setOnline(1, true);
		assertEquals(0f, temperature());

		status.setOnline(1, false);

		assertThrows(Exception.class, this::temperature);
	}
}
