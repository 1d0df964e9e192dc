package com.dranomex.weblogger.protocol.nemesis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.nemesis.schema.xmod.NemesisVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Nemesis scales connect to the logger (the controller listens on the configured port) and push
 * frames: STX, serial(5), command(2), batch(10), HHMMSSDDMMYY; weighings (01/02) are 52 bytes with
 * the unit and a little-endian weight, other commands end with ETX. One frame is taken per poll;
 * variable ids are fixed by the frame field they show.
 */
public class NemesisProtocolTest {

	private static NemesisVariable var(int id, ReturnDataType type) {
		NemesisVariable v = ProtocolTestSupport.variable(new NemesisVariable(), id, "field " + id);
		v.setReturnDataType(type);
		return v;
	}

	private static byte[] frame(String command, byte[] body) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(2);
		b.writeBytes(("12345" + command + "B000000001" + "103045140326").getBytes(StandardCharsets.US_ASCII));
		b.writeBytes(body);
		return b.toByteArray();
	}

	private static Map<Integer, Object> pollUntil(ProtocolController pc, int id, NemesisVariable... vars) throws Exception {
		Map<Integer, Object> values = new HashMap<Integer, Object>();
		for (long end = System.currentTimeMillis() + 1500; values.get(id) == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			try {
				values = ProtocolTestSupport.poll(pc, vars);
			} catch (Exception notYet) {
				// the scale is not accepted yet
			}
		}
		return values;
	}

	@Test
	void pushedFramesReachTheVariables() throws Exception {
		int port = ProtocolTestSupport.freePort();
		ProtocolController pc = ProtocolTestSupport.controller("nemesis", ProtocolTestSupport.ethernetPort(1000, 0),
				ProtocolTestSupport.device(201, "nemesis", "127.0.0.1", port), 0);
		try {
			try {
				ProtocolTestSupport.poll(pc); // starts the listener
			} catch (Exception noScaleYet) {
				// no scale connected yet
			}
			Socket scale = null;
			for (long end = System.currentTimeMillis() + 1500; scale == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
				try {
					scale = new Socket(InetAddress.getLoopbackAddress(), port);
				} catch (java.net.ConnectException notListening) {
					// not listening yet
				}
			}
			try (Socket s = scale) {
				OutputStream out = s.getOutputStream();
				byte[] weighing = String.format("%-22s", "kg").getBytes(StandardCharsets.US_ASCII); // bytes 30-51: unit(5), ...
				weighing[8] = (byte) 0xF4; // weight 500 = 0x01F4, low byte first (bytes 38-39)
				weighing[9] = 0x01;
				weighing[10] = 3; // status (byte 40)
				out.write(frame("01", weighing));
				out.flush();
				Map<Integer, Object> values = pollUntil(pc, 82, var(76, ReturnDataType.STRING), var(79, ReturnDataType.STRING),
						var(80, ReturnDataType.STRING), var(81, ReturnDataType.STRING), var(82, ReturnDataType.NUMERIC),
						var(83, ReturnDataType.NUMERIC));
				assertEquals("12345", values.get(76));
				assertEquals("10:30:45", values.get(79));
				assertEquals("14/03/2026", values.get(80));
				assertEquals("kg", values.get(81));
				assertEquals(new BigDecimal(500), values.get(82));
				assertEquals(new BigDecimal(3), values.get(83));

				out.write(frame("03", "operator1 Programma selezionato -> 12: Salami\u0003".getBytes(StandardCharsets.US_ASCII)));
				out.flush();
				values = pollUntil(pc, 85, var(84, ReturnDataType.STRING), var(85, ReturnDataType.STRING),
						var(98, ReturnDataType.NUMERIC), var(99, ReturnDataType.STRING));
				assertEquals("operator1 ", values.get(84));
				assertEquals("Programma selezionato -> 12: Salami", values.get(85));
				// the selected program is kept for the program number and description variables
				assertEquals(12, values.get(98));
				assertEquals(" Salami", values.get(99));
			}
		} finally {
			pc.shutdown();
		}
	}
}
