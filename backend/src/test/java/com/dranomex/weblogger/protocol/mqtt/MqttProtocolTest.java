/*
 * Drives the mqtt controller against a BrokerTestSupport broker holding retained messages on two
 * topics. Before polling, the device's data buffer entries, built from device id 141 and each
 * variable id, are added and registered. The first poll returns nothing, and later polls are
 * retried until all three values appear or 1.5 s pass. Two variables share one topic and take
 * different JSON fields through Groovy commands, while the third takes the raw payload.
 */
package com.dranomex.weblogger.protocol.mqtt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.mqtt.schema.xmod.MqttVariable;
import com.dranomex.weblogger.protocol.support.BrokerTestSupport;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * MQTT: the first poll only collects the variables' topics; the next one connects to the broker of
 * the MQTT port and subscribes; from then on each variable takes the last payload of its topic,
 * through its Groovy command on the JSON ("mqtt") when it has one.
 */
public class MqttProtocolTest {

	private static MqttVariable var(int id, String topic, String command, ReturnDataType type) {
		MqttVariable v = ProtocolTestSupport.variable(new MqttVariable(), id, topic);
		v.setTopicName(topic);
		v.setCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void lastPayloadsReachTheVariables() throws Exception {
		try (BrokerTestSupport broker = new BrokerTestSupport()) {
			// Published with the retain flag, so the subscription made on a later poll still
			// receives these payloads.
			broker.publish("line1/press/state", "{\"temp\":71.5,\"run\":true}", true);
			broker.publish("line1/press/mode", "AUTO", true);
			MqttVariable[] vars = { var(1, "line1/press/state", "mqtt.getAsJsonObject().get('temp').getAsString()", ReturnDataType.NUMERIC),
					var(2, "line1/press/state", "mqtt.getAsJsonObject().get('run').getAsBoolean()", ReturnDataType.BOOLEAN),
					var(3, "line1/press/mode", null, ReturnDataType.STRING) };
			DataBuffer buffer = DataBuffer.getInstance();
			for (MqttVariable v : vars) {
				// Buffer keys are the global id of device 141 and the variable id, matching the
				// device created below.
				buffer.addData(GlobalIdUtil.createGlobalId(141, v.getVariableId()), v.getReturnDataType());
			}
			WebLoggerRegistry.register(buffer);
			ProtocolController pc = ProtocolTestSupport.controller("mqtt", broker.port(),
					ProtocolTestSupport.device(141, "mqtt", null, null), 0);
			try {
				assertTrue(ProtocolTestSupport.poll(pc, vars).isEmpty());
				// Starts empty so the loop below polls at least once, every 50 ms, until three
				// values are present or 1500 ms have passed.
				Map<Integer, Object> values = Map.of();
				// the retained messages reach the new subscription shortly after the connect
				for (long end = System.currentTimeMillis() + 1500; values.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(50)) {
					values = ProtocolTestSupport.poll(pc, vars);
				}
				// The Groovy getAsString gives "71.5", which the NUMERIC type turns into
				// BigDecimal 71.5.
				assertEquals(new BigDecimal("71.5"), values.get(1));
				assertEquals(Boolean.TRUE, values.get(2));
				assertEquals("AUTO", values.get(3));
			} finally {
				pc.shutdown();
			}
		}
	}
}
