/*
 * Runs the Okuma controller against a simulated machine that decrypts each request line with
 * AESUtils and answers in encrypted JSON until the socket closes. The machine helper fixes what
 * ISOnline reports. One test checks normal reads, one checks that an offline machine makes init
 * throw, and one checks that a second controller for the same device id reads over the socket the
 * first one left open. The replies echo parts of the requests, so each value shows what the client
 * sent.
 */
package com.dranomex.weblogger.protocol.okuma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranomex.remotecomm.encryption.AESUtils;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.ProtocolTestSupport.TcpPeer;
import com.dranomex.weblogger.protocol.okuma.schema.xmod.OkumaVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Okuma: AES-encrypted JSON requests, one per line; the first asks "ISOnline", then one request per
 * variable (endpoint, objectclass, params) answered by {"response": ...}.
 */
public class OkumaProtocolTest {

	/**
	 * The peer uses a default-built AESUtils in both directions, so the test only passes if the
	 * client's encryption matches it.
	 */
	private static TcpPeer machine(boolean online) throws Exception {
		AESUtils aes = new AESUtils();
		return new TcpPeer(s -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			for (String line; (line = in.readLine()) != null;) {
				// Each request line must be one encrypted JSON object carrying a command field.
				JsonObject req = JsonParser.parseString(aes.decryptwithAES(line)).getAsJsonObject();
				String command = req.get("command").getAsString();
				String response;
				if (command.equals("ISOnline")) {
					// String.valueOf gives "true" or "false", which decides whether init succeeds.
					response = String.valueOf(online);
				} else if (command.equals("GetSpindleLoad")) {
					// params travel in order, empty ones left out
					response = req.get("nparam").getAsInt() + "." + req.get("paramlist").getAsJsonArray().get(1).getAsString();
				} else {
					// Other commands echo objectclass, so GetMode returns "AUTO" and GetRun
					// returns "true", which becomes Boolean.TRUE.
					response = req.get("objectclass").getAsString();
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("response", response);
				// Each reply ends with a newline, the same one-line-per-message framing the peer
				// reads requests with.
				out.write((aes.encryptwithAES(reply.toString()) + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		});
	}

	private static OkumaVariable var(int id, String endpoint, String objectclass, ReturnDataType type) {
		OkumaVariable v = ProtocolTestSupport.variable(new OkumaVariable(), id, endpoint);
		v.setEndpoint(endpoint);
		v.setObjectclass(objectclass);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void encryptedRepliesReachTheVariables() throws Exception {
		try (TcpPeer peer = machine(true)) {
			ProtocolController pc = ProtocolTestSupport.controller("okuma", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(41, "okuma", "127.0.0.1", peer.port()), 0);
			OkumaVariable load = var(1, "GetSpindleLoad", "SPINDLE", ReturnDataType.NUMERIC);
			// param1 stays empty and is left out, so paramlist is ["2", "5"] and nparam is 2. The
			// machine answers 2 + "." + "5", that is 2.5.
			load.setParam0("2");
			load.setParam2("5");
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc, load,
						var(2, "GetMode", "AUTO", ReturnDataType.STRING), var(3, "GetRun", "true", ReturnDataType.BOOLEAN));
				assertEquals(new BigDecimal("2.5"), values.get(1));
				assertEquals("AUTO", values.get(2));
				assertEquals(Boolean.TRUE, values.get(3));
			} finally {
				pc.shutdown();
			}
		}
	}

	@Test
	void offlineMachineFailsTheInit() throws Exception {
		try (TcpPeer peer = machine(false)) {
			ProtocolController pc = ProtocolTestSupport.controller("okuma", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(42, "okuma", "127.0.0.1", peer.port()), 0);
			try {
				// ISOnline answers false here, so init throws. shutdown still runs in finally.
				assertThrows(ProtocolInitException.class, pc::init);
			} finally {
				pc.shutdown();
			}
		}
	}

	@Test
	void newControllerReusingTheOpenSocketReads() throws Exception {
		try (TcpPeer peer = machine(true)) {
			ProtocolController first = ProtocolTestSupport.controller("okuma", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(43, "okuma", "127.0.0.1", peer.port()), 0);
			// first is never shut down, so the socket registered for device 43 stays open for
			// second.
			ProtocolTestSupport.poll(first, var(1, "GetMode", "AUTO", ReturnDataType.STRING));
			// the device's socket stays registered and open: the next controller takes it over
			ProtocolController second = ProtocolTestSupport.controller("okuma", ProtocolTestSupport.ethernetPort(1000, 0),
					ProtocolTestSupport.device(43, "okuma", "127.0.0.1", peer.port()), 0);
			try {
				assertEquals("AUTO", ProtocolTestSupport.poll(second, var(1, "GetMode", "AUTO", ReturnDataType.STRING)).get(1));
			} finally {
				second.shutdown();
			}
		}
	}
}
