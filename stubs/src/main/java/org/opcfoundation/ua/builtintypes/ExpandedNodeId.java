/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * node id that may name its namespace by URI and its server.
 */

package org.opcfoundation.ua.builtintypes;

import org.opcfoundation.ua.core.IdType;

public class ExpandedNodeId {

	private final UnsignedInteger serverIndex;
	private final int namespaceIndex;
	private final String namespaceUri;
	private final Object value;

	public ExpandedNodeId(UnsignedInteger serverIndex, int namespaceIndex, Object value) {
		this.serverIndex = serverIndex;
		this.namespaceIndex = namespaceIndex;
		this.namespaceUri = null;
		this.value = value;
	}

	public ExpandedNodeId(UnsignedInteger serverIndex, String namespaceUri, Object value) {
		this.serverIndex = serverIndex;
		this.namespaceIndex = 0;
		this.namespaceUri = namespaceUri;
		this.value = value;
	}

	public ExpandedNodeId(NodeId nodeId) {
		this(null, nodeId.getNamespaceIndex(), nodeId.getValue());
	}

	/**
	 * Parses "[svr=<n>;][nsu=<uri>;|ns=<n>;]<i|s|g|b>=<value>".
	 */
	public static ExpandedNodeId parseExpandedNodeId(String s) {
		return fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.ExpandedNodeId.parse(s));
	}

	public static ExpandedNodeId fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.ExpandedNodeId e) {
		Object v;
		Object id = e.getIdentifier();
		if (id instanceof org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger) {
			v = UnsignedInteger.valueOf(((Number) id).longValue());
		} else if (id instanceof org.eclipse.milo.opcua.stack.core.types.builtin.ByteString) {
			v = ((org.eclipse.milo.opcua.stack.core.types.builtin.ByteString) id).bytesOrEmpty();
		} else {
			v = id;
		}
		UnsignedInteger server = e.getServerIndex() != null ? UnsignedInteger.valueOf(e.getServerIndex().longValue()) : null;
		return e.getNamespaceUri() != null ? new ExpandedNodeId(server, e.getNamespaceUri(), v) : new ExpandedNodeId(server, e.getNamespaceIndex().intValue(), v);
	}

	public int getNamespaceIndex() {
		return namespaceIndex;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public IdType getIdType() {
		return value instanceof UnsignedInteger || value instanceof Number ? IdType.Numeric
				: value instanceof String ? IdType.String : value instanceof java.util.UUID ? IdType.Guid : IdType.Opaque;
	}

	public UnsignedInteger getServerIndex() {
		return serverIndex;
	}

	public Object getValue() {
		return value;
	}

	/** the local node id (namespace index; a namespace URI is not resolved here) */
	public NodeId toNodeId() {
		return NodeId.get(getIdType(), namespaceIndex, value);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExpandedNodeId)) {
			return false;
		}
		ExpandedNodeId e = (ExpandedNodeId) o;
		return namespaceIndex == e.namespaceIndex && java.util.Objects.equals(namespaceUri, e.namespaceUri)
				&& java.util.Objects.equals(serverIndex, e.serverIndex) && java.util.Objects.deepEquals(value, e.value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(namespaceIndex, namespaceUri, value instanceof byte[] ? java.util.Arrays.hashCode((byte[]) value) : value);
	}

	@Override
	public String toString() {
		// Prints the namespace part and then the bare value, with no svr part and no i=, s=, g= or
		// b= prefix, so the text does not parse back through parseExpandedNodeId; the stack's
		// ExpandedNodeId prints the parseable form with those parts.
		return (namespaceUri != null ? "nsu=" + namespaceUri : "ns=" + namespaceIndex) + ";" + value;
	}
}
