/*
 * Plays a tightening controller on loopback. The controller method reads framed Open Protocol
 * messages, records each MID and revision in received, and answers the start, subscribe and
 * request MIDs, refusing revisions above 2 with an error. The test polls five variables, four on
 * the subscribed 0061 result and one on the 0031 reply to a 0030 request, retrying until all
 * arrive. It then checks that the client stepped its revision down and acknowledged the result.
 * received is a CopyOnWriteArrayList because the peer thread writes it while the test thread reads
 * it.
 */
package com.dranomex.weblogger.protocol.openprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.openprotocol.schema.xmod.OpenprotocolVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Atlas Copco Open Protocol over TCP against a tightening controller on loopback: communication
 * start (0001/0002), subscription (0060 accepted by 0005, then 0061 results pushed and acked with
 * 0062) and request/reply MIDs (0030/0031); variables cut 1-based character ranges (per revision)
 * out of the whole message.
 */
public class OpenprotocolProtocolTest {

	private final List<String> received = new CopyOnWriteArrayList<String>();

	/**
	 * The frame is a 4-digit length, the MID, a 3-digit revision, 9 spaces, the payload and a NUL.
	 * The length counts the 20 header characters and the payload but not the NUL, so msg("0031",
	 * 2, "JOB-07") starts with 0026.
	 */
	private static String msg(String mid, int revision, String payload) {
		return String.format("%04d%s%03d         %s\0", 20 + payload.length(), mid, revision, payload);
	}

	private void controller(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		while (true) {
			byte[] length = new byte[4];
			try {
				// EOFException means the client closed the socket before another length field
				// arrived, so the peer thread ends.
				in.readFully(length);
			} catch (java.io.EOFException closed) {
				return;
			}
			// After the 4 length digits this reads length - 4 more bytes plus 1 for the NUL. A
			// bare 20-character header gives 17 bytes.
			byte[] rest = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII)) - 4 + 1];
			in.readFully(rest);
			String mid = new String(rest, 0, 4, StandardCharsets.US_ASCII);
			// trim lets a revision sent with padding spaces still parse.
			int revision = Integer.parseInt(new String(rest, 4, 3, StandardCharsets.US_ASCII).trim());
			received.add(mid + "/" + revision);
			String reply = null;
			if (mid.equals("0001")) {
				reply = msg("0002", 1, "");
			} else if (mid.equals("0060") || mid.equals("0030")) {
				// revision 2 at most: higher ones are refused with error 97
				if (revision > 2) {
					// The 0004 error reply carries the refused MID followed by code 97.
					reply = msg("0004", 1, mid + "97");
				} else if (mid.equals("0060")) {
					// The 0005 accept and the first 0061 result go out in a single write, so the
					// client must split consecutive frames.
					reply = msg("0005", 1, "0060") + msg("0061", revision, "TQ0012.50105");
				} else {
					reply = msg("0031", revision, "JOB-07");
				}
			}
			if (reply != null) {
				out.write(reply.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		}
	}

	private static OpenprotocolVariable var(int id, String mid, String start, String end, ReturnDataType type) {
		OpenprotocolVariable v = ProtocolTestSupport.variable(new OpenprotocolVariable(), id, mid + "@" + start);
		v.setMID(mid);
		v.setParamStartIdx(start);
		v.setParamEndIdx(end);
		v.setReturnDataType(type);
		return v;
	}

	private static OpenprotocolVariable result(int id, String start, String end, ReturnDataType type) {
		OpenprotocolVariable v = var(id, "0061", start, end, type);
		v.setMIDToSubscribe("0060");
		v.setMIDToAck("0062");
		return v;
	}

	@Test
	void subscribedAndRequestedMidsReachTheVariables() throws Exception {
		try (TcpPeer peer = new TcpPeer(this::controller)) {
			ProtocolController pc = ProtocolTestSupport.controller("openprotocol", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(161, "openprotocol", "127.0.0.1", peer.port()), 0);
			OpenprotocolVariable flags = result(4, "31,31", "32,32", ReturnDataType.NUMERIC);
			flags.setBit((short) 2);
			OpenprotocolVariable job = var(5, "0031", "21", "26", ReturnDataType.STRING);
			job.setMIDToRequest("0030");
			// A comma list gives one position per revision, and with revision 2 accepted the
			// second entry is used. "TQ0012.50105" fills positions 21 to 32, so 21-22 is TQ, 23-29
			// is "0012.50" (12.5), 30 is "1" (TRUE) and 31-32 is "05".
			OpenprotocolVariable[] vars = { result(1, "1,21", "1,22", ReturnDataType.STRING),
					result(2, "1,23", "1,29", ReturnDataType.NUMERIC), result(3, "1,30", "1,30", ReturnDataType.BOOLEAN), flags, job };
			try {
				assertTrue(ProtocolTestSupport.poll(pc, vars).isEmpty()); // collects the MIDs
				Map<Integer, Object> values = Map.of();
				// Subscription results arrive on their own schedule, so the test polls every 20 ms
				// for up to 1.5 s until all five values are present.
				for (long end = System.currentTimeMillis() + 1500; values.size() < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
					values = ProtocolTestSupport.poll(pc, vars);
				}
				assertEquals("TQ", values.get(1));
				assertEquals(12.5, values.get(2));
				assertEquals(Boolean.TRUE, values.get(3));
				// 05 is 101 in binary, so bit 2 is 1, returned as a Long.
				assertEquals(1L, values.get(4)); // bit 2 of 05
				assertEquals("JOB-07", values.get(5));
				// revisions are tried from 10 down to the first one accepted; the result is acked
				assertTrue(received.containsAll(List.of("0001/10", "0060/3", "0060/2", "0030/2", "0062/2")), received.toString());
			} finally {
				// In finally, so the controller stops even when an assertion fails.
				pc.shutdown();
			}
		}
	}
}
