/*
 * Polls a Gallus device against a local HTTP peer through a real ProtocolController. Both
 * variables use the same api path, so the test shows that one GET answers both and that each
 * variable runs its own Groovy expression on the parsed JSON.
 */
package com.dranomex.weblogger.protocol.gallus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.gallus.schema.xmod.GallusVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Gallus printing presses over REST: each variable GETs its api path (once per path and poll) and
 * evaluates its Groovy command on the JSON message.
 */
public class GallusProtocolTest {

	/**
	 * Every variable uses the same method and path, which is what lets the poll share a single
	 * request between them.
	 */
	private static GallusVariable var(int id, String command, ReturnDataType type) {
		GallusVariable v = ProtocolTestSupport.variable(new GallusVariable(), id, "v" + id);
		v.setMethod("GET");
		v.setApirest("/data/1.0/Machine/State/MachineSpeed");
		v.setCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void jsonReplyIsEvaluatedPerVariable() throws Exception {
		try (ProtocolTestSupport.HttpPeer peer = new ProtocolTestSupport.HttpPeer()) {
			peer.reply("/data/1.0/Machine/State/MachineSpeed",
					"{\"header\":{\"status\":0},\"body\":{\"value\":{\"name\":\"Machine/State/MachineSpeed\",\"value\":87.5,\"unit\":\"m/min\"}}}");
			// The controller expects the logger configuration to be in the registry before it is
			// built.
			ProtocolTestSupport.registerWebLoggerConfig();
			ProtocolController pc = ProtocolTestSupport.controller("gallus", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(22, "gallus", "127.0.0.1", peer.port()), 0);
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
					var(1, "message.get('body').get('value').get('value').getAsString()", ReturnDataType.NUMERIC),
					var(2, "message.get('body').get('value').get('unit').getAsString()", ReturnDataType.STRING));
			// The numeric variable turns the string "87.5" into a BigDecimal, and the string
			// variable keeps "m/min" as it is.
			assertEquals(Map.of(1, new BigDecimal("87.5"), 2, "m/min"), values);
			// Two variables but only one recorded request, which confirms one GET per path and
			// poll.
			assertEquals(1, peer.requests.size(), peer.requests.toString());
		}
	}
}
