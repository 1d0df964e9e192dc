/*
 * Starts an Eclipse Milo OPC UA server on a free loopback port with an unsecured anonymous
 * endpoint and a namespace of four read-only variables, then polls it through the opc controller.
 * The first poll only collects the nodes and returns nothing. The second reads a number, a string,
 * two bits of an integer and a missing node. A separate controller on the same device reads one
 * element of an array node and also needs a collecting poll first. The first controller and the
 * server are shut down in finally.
 */
package com.dranomex.weblogger.protocol.opc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.opc.schema.xmod.OpcVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.milo.opcua.sdk.core.AccessLevel;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedNamespaceWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.identity.AnonymousIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.transport.TransportProfile;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;
import org.eclipse.milo.opcua.stack.server.security.DefaultServerCertificateValidator;
import org.junit.jupiter.api.Test;

/**
 * OPC UA: the first poll collects the nodes, the next ones connect (discovery, anonymous session on
 * the unsecured endpoint), read them all in one Read and map each result by type; a bit of an
 * integer node can be read as a boolean; a node the server does not have gives no value.
 */
public class OpcProtocolTest {

	/**
	 * Used as the server's application and product URI. The namespace URI adds ":plant" to it.
	 */
	private static final String URI = "urn:weblogger:test:plc";

	/** The PLC's address space: a few variables in namespace 2, string identifiers. */
	private static final class PlcNamespace extends ManagedNamespaceWithLifecycle {
		PlcNamespace(OpcUaServer server) {
			super(server, URI + ":plant");
			// The nodes are added in a startup task, so they exist once namespace.startup() has
			// run, which happens before the server starts.
			getLifecycleManager().addStartupTask(() -> {
				add("Speed", Identifiers.Double, 1500.5);
				add("Mode", Identifiers.String, "AUTO");
				// 0b1010 is 10: bit 1 is set and bit 2 is clear, as vars 3 and 4 expect.
				add("Flags", Identifiers.Int32, 0b1010);
				// An Integer[] gives a one-dimensional array value for the array-index test.
				add("Levels", Identifiers.Int32, new Integer[] { 10, 20, 30 });
			});
		}

		private void add(String name, NodeId type, Object value) {
			// Builds a read-only node whose string node id and browse name are both the given
			// name.
			UaVariableNode node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext()).setNodeId(newNodeId(name))
					.setAccessLevel(AccessLevel.READ_ONLY).setUserAccessLevel(AccessLevel.READ_ONLY)
					.setBrowseName(newQualifiedName(name)).setDisplayName(LocalizedText.english(name)).setDataType(type)
					.setTypeDefinition(Identifiers.BaseDataVariableType).build();
			node.setValue(new DataValue(new Variant(value)));
			getNodeManager().addNode(node);
		}

		/**
		 * These callbacks do nothing because the tests only read values and create no monitored
		 * items.
		 */
		@Override
		public void onDataItemsCreated(List<DataItem> items) {
		}

		@Override
		public void onDataItemsModified(List<DataItem> items) {
		}

		@Override
		public void onDataItemsDeleted(List<DataItem> items) {
		}

		@Override
		public void onMonitoringModeChanged(List<MonitoredItem> items) {
		}
	}

	/**
	 * The variables use namespace index 2. Index 0 is the standard OPC UA namespace and 1 is the
	 * server's own, so this namespace, added first, gets 2. The identifier type "String" matches
	 * the string ids made by newNodeId(name).
	 */
	private static OpcVariable var(int id, String identifier, ReturnDataType type) {
		OpcVariable v = ProtocolTestSupport.variable(new OpcVariable(), id, identifier);
		v.setNamespace(2);
		v.setIdentifierType("String");
		v.setIdentifier(identifier);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void serverNodesReachTheVariables() throws Exception {
		ProtocolTestSupport.registerWebLoggerConfig(); // its home also holds the client certificate
		int port = ProtocolTestSupport.freePort();
		// A temporary directory holds the server's trust list.
		DefaultTrustListManager trust = new DefaultTrustListManager(Files.createTempDirectory("opc-pki").toFile());
		OpcUaServer server = new OpcUaServer(OpcUaServerConfig.builder().setApplicationUri(URI).setProductUri(URI)
				.setApplicationName(LocalizedText.english("test plc"))
				.setEndpoints(Set.of(EndpointConfiguration.newBuilder().setBindAddress("127.0.0.1").setHostname("127.0.0.1")
						.setBindPort(port).setSecurityPolicy(SecurityPolicy.None).setSecurityMode(MessageSecurityMode.None)
						.addTokenPolicies(OpcUaServerConfig.USER_TOKEN_POLICY_ANONYMOUS)
						.setTransportProfile(TransportProfile.TCP_UASC_UABINARY).build()))
				.setCertificateManager(new DefaultCertificateManager()).setTrustListManager(trust)
				.setCertificateValidator(new DefaultServerCertificateValidator(trust))
				.setIdentityValidator(AnonymousIdentityValidator.INSTANCE).build());
		PlcNamespace namespace = new PlcNamespace(server);
		namespace.startup();
		// get() blocks until the server is listening, so the first poll can connect.
		server.startup().get();
		ProtocolController pc = null;
		try {
			Device device = ProtocolTestSupport.device(281, "opc", null, null);
			device.getConfig().setUrl("opc.tcp://127.0.0.1:" + port);
			// An empty catalog device is registered for this device before the controller is
			// built.
			ProtocolTestSupport.registerCatalog(device, new com.dranomex.weblogger.schema.xmod.Device());
			pc = ProtocolTestSupport.controller("opc", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			OpcVariable bit1 = var(3, "Flags", ReturnDataType.BOOLEAN);
			bit1.setBit(1);
			OpcVariable bit2 = var(4, "Flags", ReturnDataType.BOOLEAN);
			bit2.setBit(2);
			OpcVariable[] vars = { var(1, "Speed", ReturnDataType.NUMERIC), var(2, "Mode", ReturnDataType.STRING), bit1, bit2,
					var(5, "Missing", ReturnDataType.NUMERIC) };
			assertTrue(ProtocolTestSupport.poll(pc, vars).isEmpty()); // collects the nodes
			Map<Integer, Object> values = ProtocolTestSupport.poll(pc, vars);
			// Compared through Number, since only the numeric value is checked, not the boxed
			// type.
			assertEquals(1500.5, ((Number) values.get(1)).doubleValue());
			assertEquals("AUTO", values.get(2));
			// Bit 1 of 1010 is 1 and bit 2 is 0, giving TRUE and FALSE.
			assertEquals(Boolean.TRUE, values.get(3));
			assertEquals(Boolean.FALSE, values.get(4));
			// The missing node still gets an entry, holding null.
			assertEquals(5, values.size());
			assertNull(values.get(5)); // BadNodeIdUnknown
			// one element of a plain array node, picked by the array index
			OpcVariable level = var(6, "Levels", ReturnDataType.NUMERIC);
			level.setArrayIdx(1);
			// A second controller on the same device for the array variable alone. Like the first,
			// its first poll returns nothing.
			ProtocolController arrays = ProtocolTestSupport.controller("opc", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			ProtocolTestSupport.poll(arrays, level); // collects the node
			// Element 1 of {10, 20, 30} is 20.
			assertEquals(20, ((Number) ProtocolTestSupport.poll(arrays, level).get(6)).intValue());
		} finally {
			if (pc != null) {
				pc.shutdown();
			}
			// get() waits until the server has stopped.
			server.shutdown().get();
		}
	}
}
