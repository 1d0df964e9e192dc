/*
 * Checks a scale job against a loopback peer that splits NUL-terminated requests and answers each
 * with a canned reply chosen by prefix. One poll logs in, then requests the status, the general
 * data in two parts, the current job and the PLU archive named by that job. The assertions check
 * the values picked by key and index, and that the general data and PLU requests list the keys the
 * variables want.
 */
package com.dranomex.weblogger.protocol.cigiemme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.cigiemme.schema.xmod.CigiemmeVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Cigiemme scales: NUL-terminated "<CMD=params><KEY=v1,v2>...<END_CMD>" messages after a login;
 * each poll asks the status, the general data (following CONTINUE with GET_NEXT), the current job,
 * and the PLU archive of the PLU the current job names; variables pick value index of a key.
 */
public class CigiemmeProtocolTest {

	/**
	 * Matches by prefix, so the parameters after the first tag do not change the reply; anything
	 * unknown gets an error reply with RO=1.
	 */
	private static String reply(String request) {
		if (request.startsWith("<NET_LOGIN>")) {
			return "<NET_LOGIN><RO=0><END_NET_LOGIN>";
		} else if (request.startsWith("<OPTION_CONNECTION>")) {
			return "<OPTION_CONNECTION><RO=0><END_OPTION_CONNECTION>";
		} else if (request.startsWith("<GET_STATUS>")) {
			return "<GET_STATUS><RO=0><ST=1><END_GET_STATUS>";
		} else if (request.startsWith("<READ_ARC=GEN_DATA><GET_NEXT>")) {
			return "<READ_ARC=GEN_DATA><RO=0><L6=7><END_READ_ARC>";
		} else if (request.startsWith("<READ_ARC=GEN_DATA>")) {
			// The CONTINUE tag signals more data, which the job fetches with GET_NEXT; L6 only
			// comes in that second part.
			return "<READ_ARC=GEN_DATA><RO=0><L5=123,456><CONTINUE><END_READ_ARC>";
		} else if (request.startsWith("<READ_ARC=CURRENT_LAV>")) {
			// L1=42 is the PLU of the current job, the PLU that the job must then ask for.
			return "<READ_ARC=CURRENT_LAV><RO=0><L1=42><END_READ_ARC>";
		} else if (request.startsWith("<READ_ARC=PLU,42>")) {
			return "<READ_ARC=PLU,42><RO=0><L20=Salame><END_READ_ARC>";
		}
		return "<ERR><RO=1><END_ERR>";
	}

	/**
	 * The parameter doubles as the variable description; index picks one of the comma-separated
	 * values of that key.
	 */
	private static CigiemmeVariable var(int id, String command, String commandParam, String parameter, int index, ReturnDataType type) {
		CigiemmeVariable v = ProtocolTestSupport.variable(new CigiemmeVariable(), id, parameter);
		v.setCommand(command);
		v.setCommandParam(commandParam);
		v.setParameter(parameter);
		v.setIndex(index);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void archivesReachTheVariables() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		try (ProtocolTestSupport.TcpPeer peer = new ProtocolTestSupport.TcpPeer(s -> {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder frame = new StringBuilder();
			// Bytes gather into a frame until a NUL byte, which ends one request and triggers its
			// reply.
			for (int c; (c = in.read()) != -1;) {
				if (c != 0) {
					frame.append((char) c);
					continue;
				}
				requests.add(frame.toString());
				// Each reply is ASCII and ends with its own NUL, the same framing as the requests.
				out.write((reply(frame.toString()) + '\0').getBytes(StandardCharsets.US_ASCII));
				out.flush();
				frame.setLength(0);
			}
		})) {
			ProtocolController pc = ProtocolTestSupport.controller("cigiemme", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(71, "cigiemme", "127.0.0.1", peer.port()), 0);
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
						var(1, "GET_STATUS", null, "ST", 0, ReturnDataType.NUMERIC),
						var(2, "READ_ARC", "GEN_DATA", "L5", 1, ReturnDataType.NUMERIC),
						var(3, "READ_ARC", "GEN_DATA", "L6", 0, ReturnDataType.NUMERIC),
						var(4, "READ_ARC", "PLU", "L20", 0, ReturnDataType.STRING));
				// L5=123,456 at index 1 gives 456; numeric values come back as BigDecimal and
				// strings as they are.
				assertEquals(Map.of(1, new BigDecimal("1"), 2, new BigDecimal("456"), 3, new BigDecimal("7"), 4, "Salame"), values);
				// the general data request names the keys its variables want
				assertTrue(requests.contains("<READ_ARC=GEN_DATA><L5><L6><END_READ_ARC>") || requests.contains("<READ_ARC=GEN_DATA><L6><L5><END_READ_ARC>"),
						requests.toString());
				// The PLU number 42 comes from the CURRENT_LAV reply, so this request shows that
				// the two were linked.
				assertTrue(requests.contains("<READ_ARC=PLU,42><L20><END_READ_ARC>"), requests.toString());
			} finally {
				pc.shutdown();
			}
		}
	}
}
