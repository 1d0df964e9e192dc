/*
 * Runs a one-off read of an extension-object array variable from an OPC UA server. It builds a
 * device manager for a fixed endpoint, registers a serializer for ExtensionObjectArray on the
 * client's encoder context, connects, reads the variable's Value attribute once and prints the
 * response before disconnecting. The serializer writes and reads the five fields in one fixed
 * order and prints a line each time one of its three methods runs, which shows whether the stack
 * used it.
 */
package com.dranomex.weblogger.protocol.opc.test;

import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcDeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.opcfoundation.ua.builtintypes.ExpandedNodeId;
import org.opcfoundation.ua.builtintypes.ExtensionObject;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.QualifiedName;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.core.Attributes;
import org.opcfoundation.ua.core.EncodeableSerializer;
import org.opcfoundation.ua.core.ReadRequest;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.encoding.DecodingException;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.encoding.EncodingException;
import org.opcfoundation.ua.encoding.IDecoder;
import org.opcfoundation.ua.encoding.IEncodeable;
import org.opcfoundation.ua.encoding.IEncoder;
import org.opcfoundation.ua.encoding.utils.AbstractSerializer;

public class TestMain {

	public static void main(String[] args) throws Exception {
		OpcDeviceManager opcDevice = new OpcDeviceManager("opc.tcp://milo.digitalpetri.com:62541/milo", null, null, false);
		
		// The same string node id is built twice: as a NodeId for the read and as an
		// ExpandedNodeId for the class lookup after connecting.
		NodeId nodeId = new NodeId(2, "CTT/Static/All Profiles/Array/ExtensionObjectArray");
		ExpandedNodeId eId = ExpandedNodeId.parseExpandedNodeId("ns=2;s=CTT/Static/All Profiles/Array/ExtensionObjectArray");

		EncoderContext context = opcDevice.getMyClient().getEncoderContext();
		EncodeableSerializer encodeableSerializer = context.getEncodeableSerializer();
		// Binds ExtensionObjectArray to its binary, XML, type and JSON ids, so the stack can pick
		// this serializer when it meets one of them.
		AbstractSerializer customSerializer = new AbstractSerializer(ExtensionObjectArray.class
				, ExtensionObjectArray.BINARY
				, ExtensionObjectArray.XML
				, ExtensionObjectArray.ID
				, ExtensionObjectArray.JSON) {

			@Override
			public void calcEncodeable(IEncodeable object, IEncoder calculator) throws EncodingException {
				ExtensionObjectArray obj = (ExtensionObjectArray) object;
				calculator.putDateTime(null, obj == null ? null : obj.getServerTimestamp());
				calculator.putDateTime(null, obj == null ? null : obj.getSourceTimestamp());
				calculator.putUInt32(null, obj == null ? null : obj.getServerPicoseconds());
				calculator.putUInt32(null, obj == null ? null : obj.getSourcePicoseconds());
				calculator.putExtensionObjectArray(null, obj == null ? null : obj.getValue());
				System.out.println("calcEncodeable");

			}

			@Override
			public void putEncodeable(IEncodeable object, IEncoder encoder) throws EncodingException {
				ExtensionObjectArray obj = (ExtensionObjectArray) object;
				// Binary form carries no names, so decoding depends on getEncodeable reading these
				// five fields in exactly this order: ServerTimestamp, SourceTimestamp,
				// ServerPicoseconds, SourcePicoseconds, Value.
				encoder.putDateTime("ServerTimestamp", obj == null ? null : obj.getServerTimestamp());
				encoder.putDateTime("SourceTimestamp", obj == null ? null : obj.getSourceTimestamp());
				encoder.putUInt32("ServerPicoseconds", obj == null ? null : obj.getServerPicoseconds());
				encoder.putUInt32("SourcePicoseconds", obj == null ? null : obj.getSourcePicoseconds());
				encoder.putExtensionObjectArray("Value", obj == null ? null : obj.getValue());
				System.out.println("putEncodeable");
				
			}

			@Override
			public IEncodeable getEncodeable(IDecoder decoder) throws DecodingException {
				// Reads the fields back in the write order; swapping two reads would misalign
				// every later field in a binary stream.
				ExtensionObjectArray result = new ExtensionObjectArray();
				result.setServerTimestamp(decoder.getDateTime("ServerTimestamp"));
				result.setSourceTimestamp(decoder.getDateTime("SourceTimestamp"));
				result.setServerPicoseconds(decoder.getUInt32("ServerPicoseconds"));
				result.setSourcePicoseconds(decoder.getUInt32("SourcePicoseconds"));
				result.setValue(decoder.getExtensionObjectArray("Value"));
				System.out.println("getEncodeable");
				return result;
				}
		};
					
		// The serializer is added before connect(), so it is already in place when the read
		// response is decoded.
		encodeableSerializer.addSerializer(customSerializer);
		// Sets back the same serializer object that was taken from this context.
		opcDevice.getMyClient().getEncoderContext().setEncodeableSerializer(encodeableSerializer);
		opcDevice.connect();
		
		
		List<ReadValueId> list = new ArrayList<ReadValueId>();
		// Asks the custom serializer which class it maps to eId and prints the answer; the read
		// below does not use it.
		Class<? extends IEncodeable> nc = customSerializer.getClass(eId);
		System.out.println("Class=" + nc);
	    // Reads the Value attribute with no index range and no data encoding given.
	    ReadValueId readNode = new ReadValueId(nodeId, Attributes.Value, null, QualifiedName.NULL);
		list.add( readNode );

		// One request with a 500 ms max age, asking for source timestamps only.
		ReadResponse res = opcDevice.getMySession().Read(new ReadRequest(null, 500d, TimestampsToReturn.Source, list.toArray(new ReadValueId[] {})));

		System.out.println(res);
		// Index 0 is the only result, since the request held a single ReadValueId.
		Variant var = res.getResults()[0].getValue();
		System.out.println(var);
		
		opcDevice.disconnect();
	}

}
