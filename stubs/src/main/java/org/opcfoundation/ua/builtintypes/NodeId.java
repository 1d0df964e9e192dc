/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * node identifier (namespace index + numeric, string, GUID or opaque value); it wraps a Milo NodeId,
 * which also parses and prints the "ns=..;i=.." form.
 */

package org.opcfoundation.ua.builtintypes;

import java.util.UUID;

import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;
import org.opcfoundation.ua.core.IdType;

public class NodeId {

	private final org.eclipse.milo.opcua.stack.core.types.builtin.NodeId milo;

	public NodeId(int namespaceIndex, int value) {
		this(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, value));
	}

	public NodeId(int namespaceIndex, UnsignedInteger value) {
		this(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(UShort.valueOf(namespaceIndex), value.toMilo()));
	}

	public NodeId(int namespaceIndex, String value) {
		this(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, value));
	}

	public NodeId(int namespaceIndex, UUID value) {
		this(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, value));
	}

	public NodeId(int namespaceIndex, byte[] value) {
		this(new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId(namespaceIndex, ByteString.of(value)));
	}

	public NodeId(org.eclipse.milo.opcua.stack.core.types.builtin.NodeId milo) {
		this.milo = milo;
	}

	/**
	 * Builds a node id of the given kind; the value may be a number, a string, a UUID or bytes.
	 */
	public static NodeId get(IdType type, int namespaceIndex, Object value) {
		switch (type) {
		case Numeric:
			return new NodeId(namespaceIndex, value instanceof UnsignedInteger ? (UnsignedInteger) value : UnsignedInteger.valueOf(((Number) value).longValue()));
		case String:
			return new NodeId(namespaceIndex, value.toString());
		case Guid:
			return new NodeId(namespaceIndex, value instanceof UUID ? (UUID) value : UUID.fromString(value.toString()));
		default:
			return new NodeId(namespaceIndex, value instanceof byte[] ? (byte[]) value : ((org.opcfoundation.ua.builtintypes.ByteString) value).getValue());
		}
	}

	/**
	 * Parses "ns=<index>;<i|s|g|b>=<value>" (the namespace part may be left out for 0).
	 */
	public static NodeId parseNodeId(String s) {
		return new NodeId(org.eclipse.milo.opcua.stack.core.types.builtin.NodeId.parse(s));
	}

	public org.eclipse.milo.opcua.stack.core.types.builtin.NodeId toMilo() {
		return milo;
	}

	public int getNamespaceIndex() {
		return milo.getNamespaceIndex().intValue();
	}

	public IdType getIdType() {
		switch (milo.getType()) {
		case Numeric:
			return IdType.Numeric;
		case String:
			return IdType.String;
		case Guid:
			return IdType.Guid;
		default:
			return IdType.Opaque;
		}
	}

	/**
	 * The value: UnsignedInteger, String, UUID or byte[].
	 */
	public Object getValue() {
		Object v = milo.getIdentifier();
		if (v instanceof UInteger) {
			return UnsignedInteger.valueOf(((UInteger) v).longValue());
		}
		if (v instanceof ByteString) {
			return ((ByteString) v).bytesOrEmpty();
		}
		return v;
	}

	public String toParseableString() {
		return milo.toParseableString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NodeId && ((NodeId) o).milo.equals(milo);
	}

	@Override
	public int hashCode() {
		return milo.hashCode();
	}

	@Override
	public String toString() {
		return milo.toParseableString();
	}
}
