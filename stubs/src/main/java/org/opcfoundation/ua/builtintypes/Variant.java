/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a value of any OPC UA type, scalar or (multi-dimensional) array of Java arrays.
 */

package org.opcfoundation.ua.builtintypes;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class Variant {

	private final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean isEmpty() {
		return value == null;
	}

	public boolean isArray() {
		return value != null && value.getClass().isArray();
	}

	/** number of dimensions (0 for a scalar) */
	public int getDimension() {
		int d = 0;
		Class<?> c = value != null ? value.getClass() : null;
		while (c != null && c.isArray()) {
			d++;
			c = c.getComponentType();
		}
		return d;
	}

	/** length of each dimension, or null for a scalar */
	public int[] getArrayDimensions() {
		if (!isArray()) {
			return null;
		}
		List<Integer> dims = new ArrayList<>();
		Object a = value;
		while (a != null && a.getClass().isArray()) {
			int len = Array.getLength(a);
			dims.add(len);
			a = len > 0 ? Array.get(a, 0) : null;
		}
		int[] r = new int[getDimension()];
		for (int i = 0; i < r.length; i++) {
			r[i] = i < dims.size() ? dims.get(i) : 0;
		}
		return r;
	}

	/**
	 * The value as a Number (numbers as they are, booleans as 1/0, strings parsed).
	 *
	 * @throws ClassCastException when the value has no numeric form
	 */
	public Number toNumber() {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof String) {
			return new java.math.BigDecimal(((String) value).trim());
		}
		if (value instanceof StatusCode) {
			return ((StatusCode) value).getValue();
		}
		throw new ClassCastException((value == null ? "null" : value.getClass().getSimpleName()) + " is not a number");
	}

	public boolean booleanValue() {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return toNumber().longValue() != 0;
	}

	public long longValue() {
		return toNumber().longValue();
	}

	public String toStringWithType() {
		return "(" + (value == null ? "null" : value.getClass().getSimpleName()) + ")" + this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Variant && java.util.Objects.deepEquals(((Variant) o).value, value);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.deepHashCode(new Object[] { value });
	}

	/** the value, preceded by its class when compositeClass is true */
	public String toString(boolean compositeClass) {
		return compositeClass ? toStringWithType() : toString();
	}

	@Override
	public String toString() {
		if (isArray()) {
			return java.util.Arrays.deepToString(new Object[] { value }).replaceFirst("^\\[(.*)\\]$", "$1");
		}
		return String.valueOf(value);
	}
}
