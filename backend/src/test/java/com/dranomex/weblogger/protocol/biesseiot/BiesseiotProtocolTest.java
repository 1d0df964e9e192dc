/*
 * Checks a REST job against a fake HTTP peer that serves two JSON replies. Each variable names a
 * method, an endpoint, a JSON tag and an optional array index. Expected values show the
 * conversions: numeric flags become "Si" or "No", an array element is picked by index, and the
 * POST statistics list is read newest first. The request log checks that one statistics POST
 * serves both POST variables, and what its body contains.
 */
package com.dranomex.weblogger.protocol.biesseiot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.biesseiot.schema.xmod.BiesseiotVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Biesse IoT machines over REST: GET variables read a JSON tag (a numeric flag becomes "Si"/"No",
 * an array element by jsonArrayId); POST variables read the statistics list (newest first) once
 * per poll.
 */
public class BiesseiotProtocolTest {

	/**
	 * The tag name doubles as the variable description; every variable shares the same JSON array
	 * name, which only the POST replies contain.
	 */
	private static BiesseiotVariable var(int id, String method, String endpoint, String tag, String arrayId, ReturnDataType type) {
		BiesseiotVariable v = ProtocolTestSupport.variable(new BiesseiotVariable(), id, tag);
		v.setMethod(method);
		v.setEndpoint(endpoint);
		v.setJsonTagName(tag);
		v.setJsonArrayId(arrayId);
		v.setJsonArrayName("elementiStatistica");
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void restRepliesReachTheVariables() throws Exception {
		try (ProtocolTestSupport.HttpPeer peer = new ProtocolTestSupport.HttpPeer()) {
			// Running 1 and Alarm 0 feed the flag conversion; Axes is the array read by index.
			peer.reply("/api/status", "{\"Running\":1,\"Alarm\":0,\"Program\":\"P12\",\"Axes\":[\"X\",\"Y\",\"Z\"]}");
			// Two statistics entries, so index 0 and index 1 read different ones.
			peer.reply("/api/stat", "{\"elementiStatistica\":[{\"Code\":24,\"Descr\":\"BBOX T_ON\"},{\"Code\":7,\"Descr\":\"STOP\"}]}");
			// Called with no lines, so weblogger.properties holds only a newline.
			ProtocolTestSupport.registerWebLoggerConfig();
			ProtocolController pc = ProtocolTestSupport.controller("biesseiot", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(21, "biesseiot", "127.0.0.1", peer.port()), 0);
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
					var(1, "GET", "/api/status", "Running", null, ReturnDataType.NUMERIC),
					var(2, "GET", "/api/status", "Alarm", null, ReturnDataType.NUMERIC),
					var(3, "GET", "/api/status", "Program", null, ReturnDataType.STRING),
					var(4, "GET", "/api/status", "Axes", "1", ReturnDataType.STRING),
					var(5, "POST", "/api/stat", "Descr", "0", ReturnDataType.STRING),
					var(6, "POST", "/api/stat", "Code", "1", ReturnDataType.STRING),
					var(7, "GET", "/api/missing", "Running", null, ReturnDataType.NUMERIC));
			Map<Integer, Object> expected = new HashMap<Integer, Object>();
			// Running is 1 in the reply and comes back as "Si"; Alarm 0 comes back as "No".
			expected.put(1, "Si");
			expected.put(2, "No");
			expected.put(3, "P12");
			// Index 1 of ["X","Y","Z"] gives "Y".
			expected.put(4, "Y");
			// Index 0 gives the last element, STOP, and index 1 gives the first (Code 24): the
			// list is read newest first.
			expected.put(5, "STOP");
			expected.put(6, "24");
			// /api/missing has no registered reply, so the peer answers 404 and the variable's
			// value is null.
			expected.put(7, null);
			assertEquals(expected, values);
			// the statistics are asked once per poll, for the last interval
			assertEquals(1, peer.requests.stream().filter(r -> r.startsWith("POST /api/stat")).count());
			// The statistics body must carry "Descr": "1"; the request log is printed if the check
			// fails.
			assertTrue(peer.requests.stream().anyMatch(r -> r.startsWith("POST /api/stat") && r.contains("\"Descr\": \"1\"")), peer.requests.toString());
		}
	}
}
