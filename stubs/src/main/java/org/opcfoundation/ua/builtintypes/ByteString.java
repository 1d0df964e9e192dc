/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * an immutable byte sequence.
 */

package org.opcfoundation.ua.builtintypes;

import java.util.Arrays;

public class ByteString {

	private final byte[] value;

	private ByteString(byte[] value) {
		this.value = value;
	}

	public static ByteString valueOf(byte[] value) {
		return value == null ? null : new ByteString(value.clone());
	}

	public byte[] getValue() {
		return value.clone();
	}

	public int length() {
		return value.length;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ByteString && Arrays.equals(((ByteString) o).value, value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (byte b : value) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
