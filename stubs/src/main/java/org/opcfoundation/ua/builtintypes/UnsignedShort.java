/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * unsigned 16-bit integer; converts to and from Milo's UShort.
 */

package org.opcfoundation.ua.builtintypes;

import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UShort;

public class UnsignedShort extends Number implements Comparable<UnsignedShort> {

	private static final long serialVersionUID = 1L;

	public static final UnsignedShort ZERO = new UnsignedShort(0);

	private final long value;

	public UnsignedShort(long value) {
		if (value < 0 || (16 < 64 && value >= (1L << 16))) {
			throw new IllegalArgumentException(value + " out of the range of UnsignedShort");
		}
		this.value = value;
	}

	public UnsignedShort(Number value) {
		this(value.longValue());
	}

	public static UnsignedShort valueOf(long value) {
		return new UnsignedShort(value);
	}

	public static UnsignedShort valueOf(Integer value) {
		return new UnsignedShort(value.longValue());
	}

	public static UnsignedShort parseUnsignedShort(String s) {
		return new UnsignedShort(Long.parseLong(s.trim()));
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
	public int compareTo(UnsignedShort o) {
		return Long.compareUnsigned(value, o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedShort && ((UnsignedShort) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}

	public UShort toMilo() {
		return UShort.valueOf((int) value);
	}
}
