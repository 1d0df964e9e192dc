/*
 * Checks the NMEA 0183 controller that picks sentences by identifiers, fed through a fake serial
 * line on COM4. Each variable lists field positions and the values that must appear there,
 * comma-separated, plus the index of the field to return, so one XDR sentence yields a separate
 * variable per transducer name. The first poll covers matching, non-matching and checksum-failing
 * sentences. The second poll covers a sentence shorter than the expected size.
 */
package com.dranomex.weblogger.protocol.nmea0183;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.nmea0183.schema.xmod.Nmea0183Variable;
import com.dranomex.weblogger.protocol.support.FakeSerialLine;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.SerialPort;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * NMEA 0183 with identifiers: a variable names its sentence and, at given field positions, the
 * values that must be there (e.g. the XDR transducer name) before it takes its field; sentences
 * shorter than the expected size and sentences failing the checksum are skipped.
 */
public class Nmea0183ProtocolTest {

	/**
	 * Same checksum as the NMEA test: XOR of the body characters as two uppercase hex digits.
	 */
	private static String sentence(String body) {
		int sum = 0;
		for (char c : body.toCharArray()) {
			sum ^= c;
		}
		return "$" + body + String.format("*%02X", sum) + "\r\n";
	}

	/**
	 * values is also the variable's address. Positions and values pair up in order, so "0,4" with
	 * "IIXDR,AIRTEMP" requires field 0 to be IIXDR and field 4 to be AIRTEMP.
	 */
	private static Nmea0183Variable var(int id, String positions, String values, int valueIdx, ReturnDataType type) {
		Nmea0183Variable v = ProtocolTestSupport.variable(new Nmea0183Variable(), id, values);
		v.setIdentifierPos(positions);
		v.setIdentifierValues(values);
		v.setFragment(1);
		v.setIdentifierValueIdx(valueIdx);
		v.setCoordinate(false);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void identifiedFieldsReachTheVariables() throws Exception {
		SerialPort port = new SerialPort();
		port.setPortId(1);
		port.setPortName("COM4");
		ProtocolController pc = ProtocolTestSupport.controller("nmea0183", port, ProtocolTestSupport.device(251, "nmea0183", null, null), 0);
		// This controller takes the fake line under the name comPort, not serialPort.
		FakeSerialLine line = new FakeSerialLine("COM4", request -> null).into(pc, "comPort");
		// GGA field 2 is the latitude, turned into degrees because coordinate is set. The full GGA
		// below has 15 fields, counting the two empty ones at the end.
		Nmea0183Variable lat = var(4, "0", "GPGGA", 2, ReturnDataType.STRING);
		lat.setCoordinate(true);
		lat.setExpectedSentenceSize((short) 15);
		// "*F" before the real digits spoils the RMC checksum, so var 5 gets nothing.
		line.push(sentence("IIXDR,C,19.5,C,AIRTEMP,P,1.013,B,BARO") + sentence("GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,")
				+ sentence("GPRMC,123519,A").replace("*", "*F"));
		// In the XDR sentence IIXDR is field 0, 19.5 field 2, AIRTEMP field 4, 1.013 field 6 and
		// BARO field 8. WATERTEMP never appears, so var 3 has no entry.
		Map<Integer, Object> values = ProtocolTestSupport.poll(pc, var(1, "0,4", "IIXDR,AIRTEMP", 2, ReturnDataType.NUMERIC),
				var(2, "0,8", "IIXDR,BARO", 6, ReturnDataType.NUMERIC), var(3, "0,4", "IIXDR,WATERTEMP", 2, ReturnDataType.NUMERIC),
				lat, var(5, "0", "GPRMC", 1, ReturnDataType.STRING));
		assertEquals(Map.of(1, 19.5, 2, 1.013, 4, "48°07038"), values);

		line.push(sentence("GPGGA,123520,4807.040,N")); // shorter than the expected 15 fields
		// Only 4 fields against the expected 15, so lat has no value at all.
		assertEquals(Map.of(), ProtocolTestSupport.poll(pc, lat));
	}
}
