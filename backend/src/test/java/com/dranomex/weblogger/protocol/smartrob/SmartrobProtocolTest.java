package com.dranomex.weblogger.protocol.smartrob;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.smartrob.schema.xmod.SmartrobVariable;
import com.dranomex.weblogger.protocol.support.BrokerTestSupport;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Comau SmartRob: the robot publishes on comau/smartrob/&lt;ip with _&gt;/...: raw data as parallel
 * id/ts/v arrays, alarms as parallel arrays (idx 1 = newest), status as an object; each poll maps
 * what arrived since the previous one.
 */
public class SmartrobProtocolTest {

	private static SmartrobVariable var(int id, String type, String tag, Integer idx, ReturnDataType returnType) {
		// The variable's name joins type and tag, e.g. "ALARM MSG".
		SmartrobVariable v = ProtocolTestSupport.variable(new SmartrobVariable(), id, type + " " + tag);
		v.setType(type);
		v.setTagName(tag);
		v.setIdx(idx);
		v.setReturnDataType(returnType);
		return v;
	}

	@Test
	void robotMessagesReachTheVariables() throws Exception {
		WebLoggerRegistry.register(DataBuffer.getInstance());
		try (BrokerTestSupport broker = new BrokerTestSupport()) {
			ProtocolController pc = ProtocolTestSupport.controller("smartrob", broker.port(),
					ProtocolTestSupport.device(151, "smartrob", "127.0.0.1", null), 0);
			SmartrobVariable[] vars = { var(1, "RAW_DATA", "axis1.temp", null, ReturnDataType.NUMERIC),
					var(2, "ALARM", "MSG", 1, ReturnDataType.STRING), var(3, "ALARM", "COD", 2, ReturnDataType.NUMERIC),
					var(4, "STATUS", "STATUS", null, ReturnDataType.STRING) };
			String robot = "comau/smartrob/127_0_0_1/";
			try {
				ProtocolTestSupport.poll(pc, vars); // connects and subscribes
				Map<Integer, Object> values = Map.of();
				// Each round publishes the full set again, so a round whose messages are missed
				// does not end the test; when the deadline hits, the assertions below show which
				// value is missing.
				for (long end = System.currentTimeMillis() + 1500; values.size() < 4 && System.currentTimeMillis() < end;) {
					// id and v are parallel arrays: axis1.temp pairs with "41.5", and axis2.temp
					// is published but not asked for.
					broker.publish(robot + "data/cu", "{\"id\":[\"axis1.temp\",\"axis2.temp\"],\"ts\":[1700000000000,1700000000000],\"v\":[\"41.5\",\"39\"]}", false);
					// With two alarms, idx 1 is the last entry and idx 2 the one before it: MSG
					// idx 1 gives "new", and COD idx 2 gives 501.
					broker.publish(robot + "data/alarms", "{\"ts\":[1,2],\"num\":[10,11],\"cod\":[501,502],\"sev\":[1,2],\"msg\":[\"old\",\"new\"],\"state\":[1,1]}", false);
					broker.publish(robot + "status", "{\"ts\":\"1700000000000\",\"wt\":\"5\",\"status\":\"RUN\",\"version\":\"2\"}", false);
					Thread.sleep(100);
					values = ProtocolTestSupport.poll(pc, vars);
				}
				// BigDecimal.equals compares scale too, so the value must come from "41.5" with
				// scale 1, not from a double.
				assertEquals(new BigDecimal("41.5"), values.get(1));
				assertEquals("new", values.get(2));
				assertEquals(new BigDecimal(501), values.get(3));
				assertEquals("RUN", values.get(4));
			} finally {
				// The controller is shut down while the broker is still up.
				pc.shutdown();
			}
		}
	}

	@Test
	void gunDataTopicsReachTheVariables() throws Exception {
		WebLoggerRegistry.register(DataBuffer.getInstance());
		try (BrokerTestSupport broker = new BrokerTestSupport()) {
			ProtocolController pc = ProtocolTestSupport.controller("smartrob", broker.port(),
					ProtocolTestSupport.device(152, "smartrob", "127.0.0.1", null), 0);
			// The swg. and sg. tags arrive on their own topics, data/swg and data/sg, not data/cu.
			SmartrobVariable[] vars = { var(1, "RAW_DATA", "swg.force", null, ReturnDataType.NUMERIC),
					var(2, "RAW_DATA", "sg.pos", null, ReturnDataType.NUMERIC) };
			String robot = "comau/smartrob/127_0_0_1/";
			try {
				ProtocolTestSupport.poll(pc, vars); // connects and subscribes
				Map<Integer, Object> values = Map.of();
				for (long end = System.currentTimeMillis() + 1500; values.size() < 2 && System.currentTimeMillis() < end;) {
					broker.publish(robot + "data/swg", "{\"id\":[\"swg.force\"],\"ts\":[1700000000000],\"v\":[\"2.5\"]}", false);
					broker.publish(robot + "data/sg", "{\"id\":[\"sg.pos\"],\"ts\":[1700000000000],\"v\":[\"12\"]}", false);
					Thread.sleep(100);
					values = ProtocolTestSupport.poll(pc, vars);
				}
				assertEquals(new BigDecimal("2.5"), values.get(1));
				// "12" must give scale 0, matching new BigDecimal("12").
				assertEquals(new BigDecimal("12"), values.get(2));
			} finally {
				pc.shutdown();
			}
		}
	}
}
