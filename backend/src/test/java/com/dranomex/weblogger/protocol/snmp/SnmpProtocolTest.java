/*
 * Runs the SNMP protocol over loopback UDP against a small snmp4j agent that answers from a
 * TreeMap used as a MIB. The agent copies each request into a RESPONSE and fills every binding
 * from the map. For GETNEXT it uses the next higher OID, and an OID with no entry gets
 * noSuchObject. Each test starts its own agent, reads the agent's ephemeral port, points a v2c
 * device with community "public" at it, and polls twice. The first test checks string, counter and
 * boolean values and an absent OID. The second checks that a value that cannot be converted drops
 * only its own variable.
 */
package com.dranomex.weblogger.protocol.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.snmp.schema.xmod.SnmpVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * SNMP v2c over loopback UDP against an snmp4j agent: the first poll only registers the OIDs, the
 * next ones GET (or GETNEXT, when the variable names no type) each OID in init and hand the
 * values over in readData; noSuchObject leaves the variable out.
 */
public class SnmpProtocolTest {

	/**
	 * OIDs the agent's map holds; the fourth variable of the first test uses an OID that is not in
	 * the map.
	 */
	private static final String NAME = "1.3.6.1.2.1.1.5.0";
	private static final String IN_OCTETS = "1.3.6.1.2.1.2.2.1.10.1";
	private static final String RUNNING = "1.3.6.1.4.1.99.1.0";

	private static Snmp agent(TreeMap<OID, org.snmp4j.smi.Variable> mib) throws Exception {
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		Snmp agent = new Snmp(transport);
		agent.addCommandResponder(new CommandResponder() {
			@Override
			public void processPdu(CommandResponderEvent event) {
				PDU request = event.getPDU();
				if (request == null || !"public".equals(new String(event.getSecurityName()))) {
					return;
				}
				PDU response = (PDU) request.clone();
				response.setType(PDU.RESPONSE);
				for (VariableBinding vb : response.getVariableBindings()) {
					// TreeMap.higherKey returns the first OID strictly above the requested one.
					// OID ordering puts a prefix before its extensions, so a GETNEXT on
					// 1.3.6.1.4.1.99.1 answers with RUNNING, 1.3.6.1.4.1.99.1.0.
					OID oid = request.getType() == PDU.GETNEXT ? mib.higherKey(vb.getOid()) : vb.getOid();
					org.snmp4j.smi.Variable value = oid == null ? null : mib.get(oid);
					// When there is no higher OID the binding keeps its requested OID and carries
					// noSuchObject.
					if (oid != null) {
						vb.setOid(oid);
					}
					vb.setVariable(value != null ? value : Null.noSuchObject);
				}
				try {
					event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
							event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
							event.getStateReference(), new StatusInformation());
					// Marks the event handled after the response is sent; a send failure is
					// rethrown unchecked, because processPdu cannot throw checked exceptions.
					event.setProcessed(true);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// Starts the transport listening; the port is only known after this, through the transport
		// mapping read in the tests.
		agent.listen();
		return agent;
	}

	/**
	 * The OID serves as both the variable's description and its path, and a null type makes the
	 * poller use GETNEXT instead of GET.
	 */
	private static SnmpVariable var(int id, String oid, String type, ReturnDataType returnType) {
		SnmpVariable v = ProtocolTestSupport.variable(new SnmpVariable(), id, oid);
		v.setPath(oid);
		v.setType(type);
		v.setReturnDataType(returnType);
		return v;
	}

	@Test
	void agentValuesReachTheVariablesFromTheSecondPoll() throws Exception {
		TreeMap<OID, org.snmp4j.smi.Variable> mib = new TreeMap<OID, org.snmp4j.smi.Variable>();
		mib.put(new OID(NAME), new OctetString("press-7"));
		mib.put(new OID(IN_OCTETS), new Counter32(12345));
		mib.put(new OID(RUNNING), new OctetString("true"));
		Snmp agent = agent(mib);
		ProtocolController pc = null;
		try {
			// Reads back the port the OS assigned to the agent's first and only transport mapping.
			int port = ((UdpAddress) agent.getMessageDispatcher().getTransportMappings().iterator().next().getListenAddress()).getPort();
			Device device = ProtocolTestSupport.device(111, "snmp", "127.0.0.1", port);
			device.getConfig().setTransport("UDP");
			device.getConfig().setProtocolVersion("2c");
			device.getConfig().setUsername("public"); // community
			pc = ProtocolTestSupport.controller("snmp", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			SnmpVariable[] vars = { var(1, NAME, "GET", ReturnDataType.STRING), var(2, IN_OCTETS, "GET", ReturnDataType.NUMERIC),
					var(3, "1.3.6.1.4.1.99.1", null, ReturnDataType.BOOLEAN), // no type: GETNEXT
					var(4, "1.3.6.1.4.1.99.2.0", "GET", ReturnDataType.NUMERIC) };
			assertTrue(ProtocolTestSupport.poll(pc, vars).isEmpty());
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, vars);
			assertEquals("press-7", values.get(1));
			assertEquals(new BigDecimal(12345), values.get(2));
			// The OctetString "true" becomes Boolean.TRUE for a BOOLEAN variable, and above,
			// Counter32 12345 becomes BigDecimal 12345 for a NUMERIC one.
			assertEquals(Boolean.TRUE, values.get(3));
			assertEquals(3, values.size()); // noSuchObject: no entry
		} finally {
			// pc is null when setup failed before the controller was built; the agent is closed
			// either way.
			if (pc != null) {
				pc.shutdown();
			}
			agent.close();
		}
	}

	@Test
	void aNonNumericValueForANumericVariableLeavesOnlyThatVariableOut() throws Exception {
		TreeMap<OID, org.snmp4j.smi.Variable> mib = new TreeMap<OID, org.snmp4j.smi.Variable>();
		mib.put(new OID(NAME), new OctetString("press-7"));
		// The counter OID holds the text "n/a" here, so the NUMERIC variable cannot be converted.
		mib.put(new OID(IN_OCTETS), new OctetString("n/a"));
		Snmp agent = agent(mib);
		ProtocolController pc = null;
		try {
			int port = ((UdpAddress) agent.getMessageDispatcher().getTransportMappings().iterator().next().getListenAddress()).getPort();
			Device device = ProtocolTestSupport.device(112, "snmp", "127.0.0.1", port);
			device.getConfig().setTransport("UDP");
			device.getConfig().setProtocolVersion("2c");
			device.getConfig().setUsername("public"); // community
			pc = ProtocolTestSupport.controller("snmp", ProtocolTestSupport.ethernetPort(1001, 0), device, 0);
			SnmpVariable[] vars = { var(1, IN_OCTETS, "GET", ReturnDataType.NUMERIC), var(2, NAME, "GET", ReturnDataType.STRING) };
			assertTrue(ProtocolTestSupport.poll(pc, vars).isEmpty());
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, vars);
			assertEquals("press-7", values.get(2));
			// Only the string variable is present: the failed conversion leaves out variable 1 but
			// does not abort the poll.
			assertEquals(1, values.size());
		} finally {
			if (pc != null) {
				pc.shutdown();
			}
			agent.close();
		}
	}
}
