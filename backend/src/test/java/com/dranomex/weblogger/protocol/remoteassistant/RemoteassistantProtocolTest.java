/*
 * Polls three variables, one for each return type, on a remoteassistant device that has an
 * ethernet port and no host or port. It expects exactly one value per variable.
 */
package com.dranomex.weblogger.protocol.remoteassistant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.remoteassistant.schema.xmod.RemoteassistantVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Remote assistance: a device with no machine behind it; every poll gives each variable the fixed
 * value of its type (true, 0, empty text), so the device always shows as online.
 */
public class RemoteassistantProtocolTest {

	/**
	 * Only the return type matters here; the label is "v" plus the id.
	 */
	private static RemoteassistantVariable var(int id, ReturnDataType type) {
		RemoteassistantVariable v = ProtocolTestSupport.variable(new RemoteassistantVariable(), id, "v" + id);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void everyVariableGetsTheFixedValueOfItsType() throws Exception {
		Map<Integer, Object> values = ProtocolTestSupport.poll(
				ProtocolTestSupport.controller("remoteassistant", ProtocolTestSupport.ethernetPort(1000, 0),
						ProtocolTestSupport.device(221, "remoteassistant", null, null), 0),
				var(1, ReturnDataType.BOOLEAN), var(2, ReturnDataType.NUMERIC), var(3, ReturnDataType.STRING));
		// Map equality also fails on any extra key. BigDecimal.ZERO has scale 0, so a zero with
		// fraction digits would not match.
		assertEquals(Map.of(1, Boolean.TRUE, 2, BigDecimal.ZERO, 3, ""), values);
	}
}
