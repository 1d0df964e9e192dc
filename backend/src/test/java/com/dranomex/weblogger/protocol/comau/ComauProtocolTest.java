/*
 * Runs one poll of a Comau controller against a local TCP peer that answers each request line with
 * one of four fixed tables. The peer picks the table from the number in the line's second ';'
 * field, 01 to 04. The test connects a socket itself and registers it under device id "41", so the
 * poll uses it as if an earlier poll had connected, without the first-poll wait. It then checks
 * each variable's Groovy result and the exact four request lines in order. The finally block shuts
 * the controller down and unregisters the socket.
 */
package com.dranomex.weblogger.protocol.comau;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.comau.schema.xmod.ComauVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Comau robots: each poll asks the four tables "id;01;" (strings) to "id;04;" (booleans), the
 * request id counting up modulo 100, and each variable evaluates its Groovy command on the reply
 * of its data type.
 */
public class ComauProtocolTest {

	/**
	 * The reading command is also the variable's name. The data type string decides which table
	 * reply the command sees, through requeststring, requestint, requestreal or requestbool.
	 */
	private static ComauVariable var(int id, String dataType, String command, ReturnDataType type) {
		ComauVariable v = ProtocolTestSupport.variable(new ComauVariable(), id, command);
		v.setDataType(dataType);
		v.setReadingCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void fourTablesAreAskedAndSplit() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			// Index 0 answers table "01" and index 3 answers "04". The replies are written without
			// a line terminator.
			String[] tables = { "PROG_A;RUN;", "12;345;", "1.5;-2.25;", "TRUE;FALSE;" };
			for (String line; (line = in.readLine()) != null;) {
				requests.add(line);
				// For request "2;03;" the second field "03" parses to 3, so tables[2],
				// "1.5;-2.25;", goes back.
				out.write(tables[Integer.parseInt(line.split(";")[1]) - 1].getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("comau", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(41, "comau", "127.0.0.1", peer.port()), 0);
			// the socket an earlier poll connected and registered for the device (a first poll
			// waits 5 s before connecting)
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), peer.port());
			WebLoggerRegistry.register("41", socket);
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
						var(1, "String", "requeststring.split(';')[1]", ReturnDataType.STRING),
						var(2, "Integer", "requestint.split(';')[1]", ReturnDataType.NUMERIC),
						var(3, "Real", "requestreal.split(';')[1]", ReturnDataType.NUMERIC),
						var(4, "Boolean", "requestbool.split(';')[0]", ReturnDataType.BOOLEAN));
				// The first three variables take the second field of their reply: "RUN", 345 and
				// -2.25. The boolean variable takes the first field, "TRUE".
				assertEquals(Map.of(1, "RUN", 2, new BigDecimal("345"), 3, new BigDecimal("-2.25"), 4, Boolean.TRUE), values);
				// The leading request id starts at 0 and rises by one for each table asked within
				// the poll.
				assertEquals(List.of("0;01;", "1;02;", "2;03;", "3;04;"), requests);
			} finally {
				pc.shutdown();
				WebLoggerRegistry.unregister("41");
			}
		}
	}
}
