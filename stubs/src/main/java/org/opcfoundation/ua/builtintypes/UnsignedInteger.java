/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * unsigned 32-bit integer; converts to and from Milo's UInteger.
 */

package org.opcfoundation.ua.builtintypes;

import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;

public class UnsignedInteger extends Number implements Comparable<UnsignedInteger> {

	private static final long serialVersionUID = 1L;

	public static final UnsignedInteger ZERO = new UnsignedInteger(0);

	private final long value;

	public UnsignedInteger(long value) {
		if (value < 0 || (32 < 64 && value >= (1L << 32))) {
			throw new IllegalArgumentException(value + " out of the range of UnsignedInteger");
		}
		this.value = value;
	}

	public UnsignedInteger(Number value) {
		this(value.longValue());
	}

	public UnsignedInteger(String value) {
		this(Long.parseLong(value.trim()));
	}

	public static UnsignedInteger valueOf(long value) {
		return new UnsignedInteger(value);
	}

	public static UnsignedInteger valueOf(Integer value) {
		return new UnsignedInteger(value.longValue());
	}

	public static UnsignedInteger parseUnsignedInteger(String s) {
		return new UnsignedInteger(Long.parseLong(s.trim()));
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
	public int compareTo(UnsignedInteger o) {
		return Long.compareUnsigned(value, o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedInteger && ((UnsignedInteger) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}

	public UInteger toMilo() {
		return UInteger.valueOf(value);
	}
}
