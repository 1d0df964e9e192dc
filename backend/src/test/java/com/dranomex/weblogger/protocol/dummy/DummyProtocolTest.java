/*
 * Checks that a dummy controller returns values straight from the DataBuffer singleton. The test
 * registers the buffer in WebLoggerRegistry, stores 7.5 under the global id of device 61 variable
 * 1, then polls two variables of that device. No socket or file is involved, so host and port are
 * null.
 */
package com.dranomex.weblogger.protocol.dummy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.dummy.schema.xmod.DummyVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Loopback devices (dummy job) read their variables back from the DataBuffer: a value set there is
 * what the next poll returns, and a variable the buffer does not hold reads as null.
 */
public class DummyProtocolTest {

	@Test
	void loopbackReadsTheDataBuffer() throws Exception {
		DataBuffer buffer = DataBuffer.getInstance();
		WebLoggerRegistry.register(buffer);
		// Key made from device 61 and variable 1. No key is ever added for variable 2.
		String globalId = GlobalIdUtil.createGlobalId(61, 1);
		buffer.addData(globalId, ReturnDataType.NUMERIC);
		// The value has to be in the buffer before the poll, which reads what the buffer holds at
		// that moment.
		buffer.setDataValue(globalId, new Date(), new Date(), new BigDecimal("7.5"), true);

		ProtocolController pc = ProtocolTestSupport.controller("dummy", ProtocolTestSupport.ethernetPort(1000, 0),
				ProtocolTestSupport.device(61, "dummy", null, null), 0);
		Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
				ProtocolTestSupport.variable(new DummyVariable(), 1, "set"),
				ProtocolTestSupport.variable(new DummyVariable(), 2, "never set"));
		Map<Integer, Object> expected = new HashMap<Integer, Object>();
		expected.put(1, new BigDecimal("7.5"));
		// Variable 2 is in the result with a null value, not left out. A HashMap is needed because
		// Map.of rejects null values.
		expected.put(2, null);
		assertEquals(expected, values);
	}
}
