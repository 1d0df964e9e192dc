/*
 * Checks a euromap63 controller reading POLLING.OUT from a temporary shared folder given as the
 * device url. The first poll returns nothing and only the second returns values, so a test of this
 * job has to poll twice. Values come back as strings: quotes are removed, a bracketed list stays
 * whole, and a name missing from the file maps to null.
 */
package com.dranomex.weblogger.protocol.euromap63;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.euromap63.schema.xmod.Euromap63Variable;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Euromap 63 injection moulding machines exchange files in a shared folder: the machine rewrites
 * POLLING.OUT (names row, values row starting with TIME and DATE); a poll reads it when its
 * timestamp is readable, splitting on commas outside [...] and dropping quotes.
 */
public class Euromap63ProtocolTest {

	/**
	 * Temporary folder that the device url points at.
	 */
	@TempDir
	Path shared;

	/**
	 * The variable's name and its Euromap variable name are the same string.
	 */
	private static Euromap63Variable var(int id, String name) {
		Euromap63Variable v = ProtocolTestSupport.variable(new Euromap63Variable(), id, name);
		v.setVarName(name);
		return v;
	}

	@Test
	void pollingOutReachesTheVariables() throws Exception {
		// The header row names the columns. The values row starts with time and date, followed by
		// ActCntCyc, ActStsMach and SetTimCyc, the last a bracketed list containing a comma.
		Files.write(shared.resolve("POLLING.OUT"),
				("TIME,DATE,ActCntCyc,ActStsMach,SetTimCyc\r\n12:00:05,20241214,1234,\"0A000\",[1.5,2]\r\n").getBytes(StandardCharsets.US_ASCII));
		Device device = ProtocolTestSupport.device(63, "euromap63", null, null);
		device.getConfig().setUrl(shared.toString());
		ProtocolController pc = ProtocolTestSupport.controller("euromap63", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
		// ActTimCyc is not a column of the file, so it checks the missing-name case.
		Euromap63Variable[] vars = { var(1, "ActCntCyc"), var(2, "ActStsMach"), var(3, "SetTimCyc"), var(4, "ActTimCyc") };

		// the first poll only learns the variables (for the job file)
		assertTrue(ProtocolTestSupport.poll(pc, vars).isEmpty());
		// "[1.5,2]" stays one value because its comma lies inside brackets. A HashMap is used
		// because of the null entry.
		Map<Integer, Object> expected = new HashMap<Integer, Object>();
		expected.put(1, "1234");
		expected.put(2, "0A000");
		expected.put(3, "[1.5,2]");
		expected.put(4, null);
		assertEquals(expected, ProtocolTestSupport.poll(pc, vars));
	}
}
