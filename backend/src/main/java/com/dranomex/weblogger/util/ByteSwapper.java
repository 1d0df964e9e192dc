/*
 * Static helpers only; the private constructor blocks instances.
 */
package com.dranomex.weblogger.util;

/**
 * Reverses the byte order of a value (big endian <-> little endian) over the full width of its
 * type.
 */
public class ByteSwapper {

	private ByteSwapper() {
	}

	/**
	 * Example: 0x11223344 becomes 0x44332211; swapping twice restores the value.
	 */
	public static int swap(int value) {
		return Integer.reverseBytes(value);
	}

	public static long swap(long value) {
		return Long.reverseBytes(value);
	}

	public static float swap(float value) {
		// Works on the raw bits, so NaN payloads survive the swap.
		return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(value)));
	}
}
