/*
 * Runs a Kern controller that listens on a free local port, with the test acting as the scale
 * client. Before any scale connects, a poll fails with ProtocolInitException. After the scale
 * writes a reading, the test retries polls until the server thread has accepted the connection and
 * read the line. Each reading can be taken only once, and a minus sign after the header must
 * survive into the weight.
 */
package com.dranomex.weblogger.protocol.kern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.kern.schema.xmod.KernVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Kern scales connect to the logger (the controller is the TCP server) and send text readings such
 * as "ST,GS 12.34 kg"; each poll splits the latest reading into header, weight and unit.
 */
public class KernProtocolTest {

	/**
	 * The part name both identifies the variable and picks which piece of the reading it returns.
	 */
	private static KernVariable var(int id, String part, ReturnDataType type) {
		KernVariable v = ProtocolTestSupport.variable(new KernVariable(), id, part);
		v.setPart(part);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void scaleReadingReachesTheVariables() throws Exception {
		// The controller is the TCP server, so the device address and port are where it listens
		// and where the scale later connects.
		int port = ProtocolTestSupport.freePort();
		ProtocolController pc = ProtocolTestSupport.controller("kern", ProtocolTestSupport.ethernetPort(1000, 0),
				ProtocolTestSupport.device(7, "kern", "127.0.0.1", port), 0);
		KernVariable header = var(1, "HEADER1", ReturnDataType.STRING);
		KernVariable weight = var(2, "WEIGHTDATA", ReturnDataType.NUMERIC);
		KernVariable unit = var(3, "WEIGHTUNIT", ReturnDataType.STRING);
		// The first poll both starts the server and fails, because nothing is connected yet.
		try {
			// no scale connected yet: the poll fails at init
			assertThrows(ProtocolInitException.class, () -> ProtocolTestSupport.poll(pc, header, weight, unit));
			try (Socket scale = new Socket(InetAddress.getLoopbackAddress(), port)) {
				OutputStream out = scale.getOutputStream();
				// The weight uses a decimal comma and two spaces before it, and the reading must
				// still become 12.34.
				out.write("ST,GS  12,34 kg\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				Map<Integer, Object> values = Map.of();
				// Retries every 20 ms for up to 1.5 s, stopping at the first non-empty result. If
				// time runs out, values stays empty and the assertions below fail on null.
				for (long end = System.currentTimeMillis() + 1500; values.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
					try {
						values = ProtocolTestSupport.poll(pc, header, weight, unit);
					} catch (ProtocolInitException notYetAccepted) {
						// the server thread has not accepted the scale yet
					}
				}
				assertEquals("ST", values.get(1));
				// The comma in "12,34" is read as the decimal separator.
				assertEquals(new BigDecimal("12.34"), values.get(2));
				assertEquals("kg", values.get(3));
				// a reading is taken once: the next poll has nothing new
				assertEquals(0, ProtocolTestSupport.poll(pc, header, weight, unit).size());
			}
		} finally {
			// Shuts the controller down even if an assertion failed, so its listening port does
			// not outlive the test.
			pc.shutdown();
		}
	}

	@Test
	void negativeWeightKeepsItsSign() throws Exception {
		int port = ProtocolTestSupport.freePort();
		ProtocolController pc = ProtocolTestSupport.controller("kern", ProtocolTestSupport.ethernetPort(1000, 0),
				ProtocolTestSupport.device(8, "kern", "127.0.0.1", port), 0);
		KernVariable weight = var(1, "WEIGHTDATA", ReturnDataType.NUMERIC);
		try {
			// the first poll starts the server, with no scale connected yet
			assertThrows(ProtocolInitException.class, () -> ProtocolTestSupport.poll(pc, weight));
			try (Socket scale = new Socket(InetAddress.getLoopbackAddress(), port)) {
				// The minus sign sits right after the header, separated from the number "1,5" by a
				// space.
				scale.getOutputStream().write("ST,GS- 1,5 kg\r\n".getBytes(StandardCharsets.ISO_8859_1));
				Map<Integer, Object> values = Map.of();
				for (long end = System.currentTimeMillis() + 1500; values.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
					try {
						values = ProtocolTestSupport.poll(pc, weight);
					} catch (ProtocolInitException notYetAccepted) {
					}
				}
				// The sign joins the number, giving -1.5.
				assertEquals(new BigDecimal("-1.5"), values.get(1));
			}
		} finally {
			pc.shutdown();
		}
	}
}
