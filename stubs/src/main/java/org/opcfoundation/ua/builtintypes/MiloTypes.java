/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * conversion of the built-in values between this stand-in and Eclipse Milo, which does the
 * actual OPC UA work.
 */

package org.opcfoundation.ua.builtintypes;

import java.lang.reflect.Array;
import java.util.UUID;

import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UByte;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.ULong;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;

public final class MiloTypes {

	private MiloTypes() {
	}

	/** a value of this stand-in (scalar or array) as Milo expects it */
	public static Object toMilo(Object v) {
		if (v == null) {
			return null;
		}
		if (v.getClass().isArray() && !(v instanceof byte[]) && !v.getClass().getComponentType().isPrimitive()) {
			int n = Array.getLength(v);
			Object first = null;
			Object[] conv = new Object[n];
			for (int i = 0; i < n; i++) {
				conv[i] = toMilo(Array.get(v, i));
				if (first == null) {
					first = conv[i];
				}
			}
			Class<?> type = first != null ? first.getClass() : Object.class;
			Object out = Array.newInstance(type, n);
			for (int i = 0; i < n; i++) {
				Array.set(out, i, conv[i]);
			}
			return out;
		}
		if (v instanceof UnsignedByte) {
			return ((UnsignedByte) v).toMilo();
		}
		if (v instanceof UnsignedShort) {
			return ((UnsignedShort) v).toMilo();
		}
		if (v instanceof UnsignedInteger) {
			return ((UnsignedInteger) v).toMilo();
		}
		if (v instanceof UnsignedLong) {
			return ((UnsignedLong) v).toMilo();
		}
		if (v instanceof NodeId) {
			return ((NodeId) v).toMilo();
		}
		if (v instanceof DateTime) {
			return ((DateTime) v).toMilo();
		}
		if (v instanceof ByteString) {
			return org.eclipse.milo.opcua.stack.core.types.builtin.ByteString.of(((ByteString) v).getValue());
		}
		if (v instanceof LocalizedText) {
			return new org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText(((LocalizedText) v).getLocaleId(), ((LocalizedText) v).getText());
		}
		if (v instanceof QualifiedName) {
			return new org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName(((QualifiedName) v).getNamespaceIndex(), ((QualifiedName) v).getName());
		}
		if (v instanceof StatusCode) {
			return new org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode(((StatusCode) v).getValue().getValue());
		}
		if (v instanceof Variant) {
			return toMiloVariant((Variant) v);
		}
		return v;
	}

	/** a Milo value (scalar or array) as this stand-in gives it */
	public static Object fromMilo(Object v) {
		if (v == null) {
			return null;
		}
		if (v.getClass().isArray() && !v.getClass().getComponentType().isPrimitive()) {
			int n = Array.getLength(v);
			Object first = null;
			Object[] conv = new Object[n];
			for (int i = 0; i < n; i++) {
				conv[i] = fromMilo(Array.get(v, i));
				if (first == null) {
					first = conv[i];
				}
			}
			Object out = Array.newInstance(first != null ? first.getClass() : Object.class, n);
			for (int i = 0; i < n; i++) {
				Array.set(out, i, conv[i]);
			}
			return out;
		}
		if (v instanceof UByte) {
			return UnsignedByte.valueOf(((UByte) v).longValue());
		}
		if (v instanceof UShort) {
			return UnsignedShort.valueOf(((UShort) v).longValue());
		}
		if (v instanceof UInteger) {
			return UnsignedInteger.valueOf(((UInteger) v).longValue());
		}
		if (v instanceof ULong) {
			return UnsignedLong.valueOf(((ULong) v).longValue());
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.NodeId) {
			return new NodeId((org.eclipse.milo.opcua.stack.core.types.builtin.NodeId) v);
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.ExpandedNodeId) {
			return ExpandedNodeId.fromMilo((org.eclipse.milo.opcua.stack.core.types.builtin.ExpandedNodeId) v);
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.DateTime) {
			return DateTime.fromMillis(((org.eclipse.milo.opcua.stack.core.types.builtin.DateTime) v).getJavaTime());
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.ByteString) {
			return ByteString.valueOf(((org.eclipse.milo.opcua.stack.core.types.builtin.ByteString) v).bytesOrEmpty());
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText) {
			org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText t = (org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText) v;
			return new LocalizedText(t.getText(), t.getLocale());
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName) {
			org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName q = (org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName) v;
			return new QualifiedName(q.getNamespaceIndex().intValue(), q.getName());
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode) {
			return new StatusCode(((org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode) v).getValue());
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.Variant) {
			return fromMiloVariant((org.eclipse.milo.opcua.stack.core.types.builtin.Variant) v);
		}
		if (v instanceof org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject) {
			return new ExtensionObject(v);
		}
		if (v instanceof UUID || v instanceof String || v instanceof Number || v instanceof Boolean) {
			return v;
		}
		return v;
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.Variant toMiloVariant(Variant v) {
		return v == null ? org.eclipse.milo.opcua.stack.core.types.builtin.Variant.NULL_VALUE : new org.eclipse.milo.opcua.stack.core.types.builtin.Variant(toMilo(v.getValue()));
	}

	public static Variant fromMiloVariant(org.eclipse.milo.opcua.stack.core.types.builtin.Variant v) {
		return new Variant(v == null ? null : fromMilo(v.getValue()));
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.DataValue toMilo(DataValue d) {
		return new org.eclipse.milo.opcua.stack.core.types.builtin.DataValue(toMiloVariant(d.getValue()),
				d.getStatusCode() != null && !d.getStatusCode().equals(StatusCode.GOOD) ? (org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode) toMilo(d.getStatusCode()) : null,
				d.getSourceTimestamp() != null ? d.getSourceTimestamp().toMilo() : null, null);
	}

	public static DataValue fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.DataValue d) {
		return new DataValue(fromMiloVariant(d.getValue()), new StatusCode(d.getStatusCode() != null ? d.getStatusCode().getValue() : 0),
				d.getSourceTime() != null ? DateTime.fromMillis(d.getSourceTime().getJavaTime()) : null,
				d.getServerTime() != null ? DateTime.fromMillis(d.getServerTime().getJavaTime()) : null);
	}

	public static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger uint(UnsignedInteger u) {
		return u == null ? null : u.toMilo();
	}

	public static UnsignedInteger uint(org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger u) {
		return u == null ? null : UnsignedInteger.valueOf(u.longValue());
	}
}
