/*
 * Supplies the security policy, endpoint filter and anonymous identity that MiloManager uses for
 * secured clients, and runs a read-modify-write round trip on a custom structure array. run
 * connects, reads a namespace-2 node addressed by string id, registers the CustomStructType codec
 * under every element's encoding id, decodes the first element, writes back a changed copy, then
 * re-reads and prints it before completing the future with the client.
 */
package com.dranomex.weblogger.protocol.opc.milo;

import com.dranomex.weblogger.protocol.opc.milo.types.CustomStructType;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.api.identity.AnonymousProvider;
import org.eclipse.milo.opcua.sdk.client.api.identity.IdentityProvider;
import org.eclipse.milo.opcua.sdk.client.nodes.UaVariableNode;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.OpcUaDefaultBinaryEncoding;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadWriteCustomDataTypeNode {
	
	private final Logger logger = LoggerFactory.getLogger(getClass());

	
	/**
	 * Matches an endpoint when its security policy URI equals the URI of getSecurityPolicy, so
	 * changing that method also changes which endpoints MiloManager accepts.
	 */
	public Predicate<EndpointDescription> endpointFilter() {
        return e -> getSecurityPolicy().getUri().equals(e.getSecurityPolicyUri());
    }
    public SecurityPolicy getSecurityPolicy() {
    	return SecurityPolicy.Basic256Sha256;
    }
    public IdentityProvider getIdentityProvider() {
    		return new AnonymousProvider();    	
    }    

    public void run(OpcUaClient client, CompletableFuture<OpcUaClient> future, String nodeid) throws Exception {
        // synchronous connect
        client.connect().get();
 
        // get reference to custom data types structure
        UaVariableNode node = client.getAddressSpace().getVariableNode(new NodeId(2, nodeid));

        // depending on actual server implementation the data type may need to be registered
        Variant variant = node.readValue().getValue();
        // The node's value must be an ExtensionObject array; a scalar or any other type fails this
        // cast.
        ExtensionObject []oVal = (ExtensionObject[])variant.getValue();

        // Register the codec for each of the ExtensionObjects in the array
        for (Object object : oVal) {
    			// The check also skips null elements.
    			if (object instanceof ExtensionObject) {
    				ExtensionObject eo = (ExtensionObject)object;
    				NodeId encodingId = eo.getEncodingId();
    				registerCustomCodec(client, encodingId);
    			}			
		}
        
        // An empty array fails here with an index error, after the registration loop has run.
        Object val = oVal[0];
        if (val instanceof ExtensionObject) {
			ExtensionObject eo = (ExtensionObject) val;
			CustomStructType decoded = (CustomStructType)eo.decode(client.getStaticSerializationContext());
			
			System.out.println("Decoded=" + decoded);
			
			// The replacement keeps only the int and float values of the decoded element and is
			// encoded with that element's own encoding id.
			ExtensionObject modifiedXo = ExtensionObject.encode(client.getStaticSerializationContext(), 
						new CustomStructType("Variable", Integer.valueOf(2),"Magnifico",decoded.getIntValue(),decoded.getFloatValue()),
						eo.getEncodingId(), 
						OpcUaDefaultBinaryEncoding.getInstance());
			
			// Cloning leaves the read array untouched; every other element is written back as it
			// was read.
			ExtensionObject[] newVal = oVal.clone();
			newVal[0] = modifiedXo;
			node.writeValue(new DataValue(new Variant(newVal)));
			// Reading again shows what the server actually stored after the write.
			variant = node.readValue().getValue();
			eo = ((ExtensionObject[])variant.getValue())[0];	
			decoded = (CustomStructType)eo.decode(client.getStaticSerializationContext());
			System.out.println("Decoded Dopo Scrittura=" + decoded);
        }
        
        // Reached only if every step succeeds; an exception leaves run with the future still
        // incomplete.
        future.complete(client);
    }
	/**
	 * Registers the same codec in both the static and dynamic type managers, each by encoding id
	 * and by a qualified name made of the id's namespace index and parseable string, so a lookup
	 * by either key resolves it.
	 */
	private void registerCustomCodec(OpcUaClient client, NodeId encodingId) {
		client.getStaticDataTypeManager().registerCodec(encodingId, new CustomStructType.Codec());
		client.getStaticDataTypeManager().registerCodec(
				new QualifiedName(encodingId.getNamespaceIndex(), encodingId.toParseableString()),
				encodingId,
				new CustomStructType.Codec());
		client.getDynamicDataTypeManager().registerCodec(encodingId, new CustomStructType.Codec());
		client.getDynamicDataTypeManager().registerCodec(
				new QualifiedName(encodingId.getNamespaceIndex(), encodingId.toParseableString()),
				encodingId,
				new CustomStructType.Codec());
			
	}
}
