package com.dranomex.weblogger.protocol.nmea;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.nmea.schema.xmod.NmeaVariable;
import com.dranomex.weblogger.protocol.support.FakeSerialLine;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.SerialPort;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * NMEA 0183 talker on a serial line: sentences start with $ or !, end with CR LF and carry an XOR
 * checksum after '*'; sentences with a wrong checksum and noise between sentences are dropped, a
 * sentence cut between two reads is completed by the next one; variables take a field by index.
 */
public class NmeaProtocolTest {

	private static String sentence(String body) {
		int sum = 0;
		for (char c : body.toCharArray()) {
			sum ^= c;
		}
		return "$" + body + String.format("*%02X", sum) + "\r\n";
	}

	private static NmeaVariable var(int id, String sentence, int param, ReturnDataType type, boolean coordinate) {
		NmeaVariable v = ProtocolTestSupport.variable(new NmeaVariable(), id, sentence + param);
		v.setSentence(sentence);
		v.setParam(param);
		v.setCoordinate(coordinate);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void checkedSentencesReachTheVariables() throws Exception {
		SerialPort port = new SerialPort();
		port.setPortId(1);
		port.setPortName("COM3");
		ProtocolController pc = ProtocolTestSupport.controller("nmea", port, ProtocolTestSupport.device(241, "nmea", null, null), 0);
		FakeSerialLine line = new FakeSerialLine("COM3", request -> null).into(pc, "serialPort");
		NmeaVariable[] vars = { var(1, "VTG", 1, ReturnDataType.NUMERIC, false), var(2, "VTG", 7, ReturnDataType.NUMERIC, false),
				var(3, "GGA", 1, ReturnDataType.STRING, false), var(4, "GGA", 2, ReturnDataType.STRING, true),
				var(5, "RMC", 1, ReturnDataType.STRING, false) };
		String gga = sentence("GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,");
		String badRmc = sentence("GPRMC,123519,A,4807.038,N").replace("*", "*0"); // wrong checksum
		line.push("noise" + sentence("GPVTG,054.7,T,034.4,M,005.5,N,010.2,K") + badRmc + gga.substring(0, 20));
		Map<Integer, Object> values = ProtocolTestSupport.poll(pc, vars);
		assertEquals(Map.of(1, 54.7, 2, 10.2), values);
		line.push(gga.substring(20));
		values = ProtocolTestSupport.poll(pc, vars);
		assertEquals("123519", values.get(3));
		assertEquals("48°07038", values.get(4)); // ddmm.mmmm shown as degrees
		assertEquals(2, values.size());
	}

	@Test
	void reopenedPortGetsItsParameters() throws Exception {
		SerialPort port = new SerialPort();
		port.setPortId(1);
		port.setPortName("COM3");
		port.setBaudRate(4800);
		port.setDataBits((byte) 8);
		port.setStopBits((byte) 1);
		ProtocolController pc = ProtocolTestSupport.controller("nmea", port, ProtocolTestSupport.device(241, "nmea", null, null), 0);
		List<Integer> params = new CopyOnWriteArrayList<Integer>();
		// the port object is there but closed, as after a failed init or a reset
		FakeSerialLine line = new FakeSerialLine("COM3", request -> null) {
			@Override
			public boolean setParams(int baudRate, int dataBits, int stopBits, int parity) {
				params.addAll(List.of(baudRate, dataBits, stopBits, parity));
				return true;
			}
		}.into(pc, "serialPort");
		line.push(sentence("GPVTG,054.7,T,034.4,M,005.5,N,010.2,K"));
		assertEquals(Map.of(1, 54.7), ProtocolTestSupport.poll(pc, var(1, "VTG", 1, ReturnDataType.NUMERIC, false)));
		assertEquals(List.of(4800, 8, 1, 0), params);
	}
}
