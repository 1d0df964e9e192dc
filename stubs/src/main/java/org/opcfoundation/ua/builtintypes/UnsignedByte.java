/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * unsigned 8-bit integer; converts to and from Milo's UByte.
 */

package org.opcfoundation.ua.builtintypes;

import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UByte;

public class UnsignedByte extends Number implements Comparable<UnsignedByte> {

	private static final long serialVersionUID = 1L;

	public static final UnsignedByte ZERO = new UnsignedByte(0);

	private final long value;

	public UnsignedByte(long value) {
		if (value < 0 || (8 < 64 && value >= (1L << 8))) {
			throw new IllegalArgumentException(value + " out of the range of UnsignedByte");
		}
		this.value = value;
	}

	public UnsignedByte(Number value) {
		this(value.longValue());
	}

	public static UnsignedByte valueOf(long value) {
		return new UnsignedByte(value);
	}

	public static UnsignedByte valueOf(Integer value) {
		return new UnsignedByte(value.longValue());
	}

	public static UnsignedByte parseUnsignedByte(String s) {
		return new UnsignedByte(Long.parseLong(s.trim()));
	}

	public long getValue() {
		return value;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public double doubleValue() {
		return (double) value;
	}

	@Override
	public int compareTo(UnsignedByte o) {
		return Long.compareUnsigned(value, o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedByte && ((UnsignedByte) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}

	public UByte toMilo() {
		return UByte.valueOf(value);
	}
}
