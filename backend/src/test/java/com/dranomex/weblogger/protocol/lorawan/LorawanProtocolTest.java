package com.dranomex.weblogger.protocol.lorawan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.lorawan.protocolcontroller.LorawanBean;
import com.dranomex.weblogger.protocol.lorawan.protocolcontroller.LorawanUtility;
import com.dranomex.weblogger.protocol.lorawan.schema.xmod.LorawanVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * LoRaWAN sensors: the uplink stored for the device (LorawanUtility, keyed by the device path) is
 * taken once; a plain variable reads the base64 payload and decodes it with its sensor type
 * (AM100 series: little-endian channels), the decrypted variables read the decoded fields.
 */
public class LorawanProtocolTest {

	private static LorawanVariable var(int id, String command, boolean decrypted, ReturnDataType type) {
		LorawanVariable v = ProtocolTestSupport.variable(new LorawanVariable(), id, command);
		v.setCommand(command);
		v.setDecrypted(decrypted);
		v.setReturnDataType(type);
		return v;
	}

	/** A LoRaWAN device of the given EUI whose one uplink, in the AM100 format, waits to be read. */
	private static ProtocolController am100(int deviceId, String devEui, String data) throws Exception {
		LorawanUtility uplinks = new LorawanUtility();
		WebLoggerRegistry.register(uplinks);
		Device device = ProtocolTestSupport.device(deviceId, "lorawan", null, null);
		device.getConfig().setPath(devEui);
		ProtocolController pc = ProtocolTestSupport.controller("lorawan", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
		LorawanBean uplink = new LorawanBean();
		uplink.setDevEUI(devEui);
		uplink.setData(data);
		uplinks.getjsonlist().put(devEui, uplink);
		return pc;
	}

	@Test
	void am100UplinkIsDecodedOnce() throws Exception {
		// battery 92 %, temperature 24.1, humidity 40, CO2 1000, TVOC 7, pressure 1000.0, illuminance
		ProtocolController pc = am100(31, "24e124128a123456", "AXVcA2fxAARoUAd96AMIfQcACXMQJwZlFAAoAAoA");

		LorawanVariable payload = var(1, "lorawanbean.data", false, ReturnDataType.STRING);
		payload.setSensorType("LorawanDecodeAM100Series");
		LorawanVariable[] vars = { payload,
				var(2, "lorawandecode.battery", true, ReturnDataType.NUMERIC),
				var(3, "lorawandecode.temp", true, ReturnDataType.NUMERIC),
				var(4, "lorawandecode.hum", true, ReturnDataType.NUMERIC),
				var(5, "lorawandecode.co2", true, ReturnDataType.NUMERIC),
				var(6, "lorawandecode.tvoc", true, ReturnDataType.NUMERIC),
				var(7, "lorawandecode.barometric", true, ReturnDataType.NUMERIC) };
		Map<Integer, Object> values = ProtocolTestSupport.poll(pc, vars);
		assertEquals("AXVcA2fxAARoUAd96AMIfQcACXMQJwZlFAAoAAoA", values.get(1));
		assertEquals(new BigDecimal("92.0"), values.get(2));
		assertEquals(new BigDecimal("24.1"), values.get(3));
		assertEquals(new BigDecimal("40.0"), values.get(4));
		assertEquals(new BigDecimal("1000.0"), values.get(5));
		assertEquals(new BigDecimal("7.0"), values.get(6));
		assertEquals(new BigDecimal("1000.0"), values.get(7));
		// the uplink is consumed: the next poll has nothing
		assertTrue(ProtocolTestSupport.poll(pc, vars).isEmpty());
	}

	@Test
	void am100ActivityLeavesIlluminationAndLaterFieldsDecoded() throws Exception {
		// the uplink above plus activity 3 (056A 0300); illuminance 20 lux, visible+infrared 40, infrared 10
		ProtocolController pc = am100(32, "24e124128a123457", "AXVcA2fxAARoUAd96AMIfQcACXMQJwZlFAAoAAoABWoDAA==");

		LorawanVariable payload = var(1, "lorawanbean.data", false, ReturnDataType.STRING);
		payload.setSensorType("LorawanDecodeAM100Series");
		Map<Integer, Object> values = ProtocolTestSupport.poll(pc, payload,
				var(2, "lorawandecode.activity", true, ReturnDataType.NUMERIC),
				var(3, "lorawandecode.illumination", true, ReturnDataType.NUMERIC),
				var(4, "lorawandecode.infra", true, ReturnDataType.NUMERIC),
				var(5, "lorawandecode.tvoc", true, ReturnDataType.NUMERIC),
				var(6, "lorawandecode.barometric", true, ReturnDataType.NUMERIC));
		assertEquals(new BigDecimal("3.0"), values.get(2));
		assertEquals(new BigDecimal("20.0"), values.get(3));
		assertEquals(new BigDecimal("10.0"), values.get(4));
		assertEquals(new BigDecimal("7.0"), values.get(5));
		assertEquals(new BigDecimal("1000.0"), values.get(6));
	}
}
