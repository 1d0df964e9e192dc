/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * unsigned 64-bit integer; converts to and from Milo's ULong.
 */

package org.opcfoundation.ua.builtintypes;

import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.ULong;

public class UnsignedLong extends Number implements Comparable<UnsignedLong> {

	private static final long serialVersionUID = 1L;

	public static final UnsignedLong ZERO = new UnsignedLong(0);

	private final long value;

	/** the 64 bits as an unsigned value */
	public UnsignedLong(long value) {
		this.value = value;
	}

	public UnsignedLong(Number value) {
		this(value.longValue());
	}

	public static UnsignedLong valueOf(long value) {
		return new UnsignedLong(value);
	}

	public static UnsignedLong valueOf(Integer value) {
		return new UnsignedLong(value.longValue());
	}

	public static UnsignedLong parseUnsignedLong(String s) {
		return new UnsignedLong(Long.parseUnsignedLong(s.trim()));
	}

	public java.math.BigInteger getValue() {
		return new java.math.BigInteger(Long.toUnsignedString(value));
	}

	long bits() {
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
		return new java.math.BigDecimal(Long.toUnsignedString(value)).floatValue();
	}

	@Override
	public double doubleValue() {
		return new java.math.BigDecimal(Long.toUnsignedString(value)).doubleValue();
	}

	@Override
	public int compareTo(UnsignedLong o) {
		return Long.compareUnsigned(value, o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedLong && ((UnsignedLong) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toUnsignedString(value);
	}

	public ULong toMilo() {
		return ULong.valueOf(value);
	}
}
