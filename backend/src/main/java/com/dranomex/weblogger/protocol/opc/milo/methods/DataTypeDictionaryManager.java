/*
 * Hooks into the server lifecycle. startup generates the dictionary bytes with the generator built
 * in the constructor and wraps them and the namespace URI in two variable nodes. It registers both
 * with the node manager and links them to each other and to the type system node; shutdown removes
 * whichever nodes were created. The generator resolves each field's data type through the server's
 * address space, and the two node fields are the only state shared between the lifecycle calls.
 */
package com.dranomex.weblogger.protocol.opc.milo.methods;

import java.io.ByteArrayOutputStream;

import org.eclipse.milo.opcua.binaryschema.generator.DataTypeDictionaryGenerator;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.eclipse.milo.opcua.sdk.server.Lifecycle;
import org.eclipse.milo.opcua.sdk.server.nodes.UaNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaNodeContext;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes the OPC binary data type dictionary of a server namespace: on startup it adds, in that
 * namespace, a DataTypeDictionaryType variable holding the dictionary XML (with its NamespaceUri
 * property) under the OPC Binary type system node; on shutdown it removes them.
 */
public class DataTypeDictionaryManager implements Lifecycle {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final UaNodeContext nodeContext;
    private final String namespaceUri;
    private final DataTypeDictionaryGenerator dictionaryGenerator;

    /**
     * Null until startup builds it and again after shutdown; shutdown relies on null to skip nodes
     * that were never created.
     */
    private UaVariableNode dictionaryNode;
    private UaVariableNode namespaceUriNode;

    public DataTypeDictionaryManager(UaNodeContext nodeContext, String namespaceUri) {
        this.nodeContext = nodeContext;
        this.namespaceUri = namespaceUri;
        // Field types are located by the browse name of their data type node and the URI of its
        // namespace.
        this.dictionaryGenerator = new DataTypeDictionaryGenerator(namespaceUri, dataTypeId -> {
            // Returning null tells the generator that the type is not managed by this server; only
            // types found by the address space manager get a location.
            UaNode dataTypeNode = nodeContext.getServer().getAddressSpaceManager().getManagedNode(dataTypeId).orElse(null);
            if (dataTypeNode == null) {
                return null;
            }
            String uri = nodeContext.getNamespaceTable().getUri(dataTypeId.getNamespaceIndex());
            return new DataTypeDictionaryGenerator.DataTypeLocation(dataTypeNode.getBrowseName().getName(), uri);
        });
    }

    @Override
    public void startup() {
        try {
            UShort namespaceIndex = nodeContext.getNamespaceTable().getIndex(namespaceUri);
            // An unregistered URI leaves both node fields null, so nothing is published and
            // shutdown has nothing to remove.
            if (namespaceIndex == null) {
                logger.error("Namespace {} not registered: no data type dictionary", namespaceUri);
                return;
            }

            ByteArrayOutputStream dictionaryXml = new ByteArrayOutputStream();
            // The whole XML is built in memory before any node exists, so a generator failure
            // reaches the catch with no node created.
            dictionaryGenerator.writeToOutputStream(dictionaryXml);

            String dictionaryName = "TypeDictionary";
            dictionaryNode = UaVariableNode.builder(nodeContext)
                    .setNodeId(new NodeId(namespaceIndex, dictionaryName))
                    .setBrowseName(new QualifiedName(namespaceIndex, dictionaryName))
                    .setDisplayName(LocalizedText.english(dictionaryName))
                    .setDataType(Identifiers.ByteString)
                    .setValue(new DataValue(new Variant(ByteString.of(dictionaryXml.toByteArray()))))
                    .build();
            dictionaryNode.addReference(new Reference(dictionaryNode.getNodeId(), Identifiers.HasTypeDefinition,
                    Identifiers.DataTypeDictionaryType.expanded(), true));

            namespaceUriNode = UaVariableNode.builder(nodeContext)
                    .setNodeId(new NodeId(namespaceIndex, dictionaryName + ".NamespaceUri"))
                    .setBrowseName(new QualifiedName(0, "NamespaceUri"))
                    .setDisplayName(LocalizedText.english("NamespaceUri"))
                    .setDataType(Identifiers.String)
                    .setValue(new DataValue(new Variant(namespaceUri)))
                    .build();
            namespaceUriNode.addReference(new Reference(namespaceUriNode.getNodeId(), Identifiers.HasTypeDefinition,
                    Identifiers.PropertyType.expanded(), true));

            // Both nodes are registered before the cross references are added, so those references
            // point at nodes that already exist.
            nodeContext.getNodeManager().addNode(dictionaryNode);
            nodeContext.getNodeManager().addNode(namespaceUriNode);

            dictionaryNode.addReference(new Reference(dictionaryNode.getNodeId(), Identifiers.HasProperty,
                    namespaceUriNode.getNodeId().expanded(), true));
            // Inverse HasComponent: the dictionary is a component of the OPC Binary type system.
            nodeContext.getNodeManager().addReferences(new Reference(dictionaryNode.getNodeId(), Identifiers.HasComponent,
                    Identifiers.OPCBinarySchema_TypeSystem.expanded(), false), nodeContext.getNamespaceTable());
        } catch (Exception e) {
            // A failure after the nodes were added leaves them registered with the fields set, so
            // a later shutdown still removes them.
            logger.error("Unable to create the data type dictionary of " + namespaceUri, e);
        }
    }

    @Override
    public void shutdown() {
        // The property is removed before its parent dictionary node, the reverse of the order in
        // which they were added.
        if (namespaceUriNode != null) {
            nodeContext.getNodeManager().removeNode(namespaceUriNode.getNodeId());
            namespaceUriNode = null;
        }
        if (dictionaryNode != null) {
            nodeContext.getNodeManager().removeNode(dictionaryNode.getNodeId());
            dictionaryNode = null;
        }
    }
}
