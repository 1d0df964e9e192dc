/*
 * Registers two serial devices on the same port with different addresses and fills the shared
 * DataBuffer with values for both. It then polls the device with address 5. The expected map holds
 * only that device's values, so a value stored for the other device must not leak in, even though
 * its global ids are set up the same way.
 */
package com.dranomex.weblogger.protocol.serial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.serial.schema.xmod.SerialVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Serial: the device shows the values the data buffer holds for the xcfg device on the same port
 * with the same address, not those of another device on that port.
 */
public class SerialProtocolTest {

	private static SerialVariable var(int id, ReturnDataType type) {
		SerialVariable v = ProtocolTestSupport.variable(new SerialVariable(), id, "v" + id);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void bufferedValuesOfTheDeviceOnThePortReachTheVariables() throws Exception {
		// Device 210 is registered through the catalog helper, while device 211 is added directly
		// to the XcfgService further down.
		Device other = ProtocolTestSupport.device(210, "serial", null, null); // same port, other address
		other.getConfig().setDeviceId(9);
		Device device = ProtocolTestSupport.device(211, "serial", null, null);
		device.getConfig().setDeviceId(5);
		ProtocolTestSupport.registerCatalog(other, new com.dranomex.weblogger.schema.xmod.Device());
		com.dranomex.weblogger.xml.xcfg.XcfgService xcfg = WebLoggerRegistry.get(com.dranomex.weblogger.xml.xcfg.XcfgService.class);
		xcfg.addDevice(device);
		DataBuffer buffer = DataBuffer.getInstance();
		// Each device gets two NUMERIC buffer entries under its global ids, so both devices have a
		// slot for variables 1 and 2.
		for (int deviceId : new int[] { 210, 211 }) {
			for (int id = 1; id <= 2; id++) {
				buffer.addData(GlobalIdUtil.createGlobalId(deviceId, id), ReturnDataType.NUMERIC);
			}
		}
		buffer.setDataValue(GlobalIdUtil.createGlobalId(211, 1), new Date(), new Date(), new BigDecimal("4.2"), true);
		// This slot was added as NUMERIC but holds the string "ON", which the STRING variable
		// returns unchanged.
		buffer.setDataValue(GlobalIdUtil.createGlobalId(211, 2), new Date(), new Date(), "ON", true);
		// Only variable 1 of device 210 gets a value, 99, and it must not appear in the result.
		buffer.setDataValue(GlobalIdUtil.createGlobalId(210, 1), new Date(), new Date(), new BigDecimal(99), true);
		// The buffer is registered after being filled, so the registry hands out this filled
		// instance.
		WebLoggerRegistry.register(buffer);
		SerialPort port = new SerialPort(); // the devices' port 1
		port.setPortId(1);
		port.setPortName("COM1");
		Map<Integer, Object> values = ProtocolTestSupport.poll(ProtocolTestSupport.controller("serial", port, device, 0),
				var(1, ReturnDataType.NUMERIC), var(2, ReturnDataType.STRING));
		// The map must match exactly: any value from device 210 would add or replace an entry.
		assertEquals(Map.of(1, new BigDecimal("4.2"), 2, "ON"), values);
	}
}
