/*
 * Converts between Java numbers and byte arrays at a given offset for S7 data. Integers are
 * written and read big-endian, most significant byte first, while the float and double readers
 * reverse the byte order before decoding, so they read little-endian input. No method checks
 * bounds, so reading or writing past the array end throws ArrayIndexOutOfBoundsException.
 */
package com.dranomex.weblogger.protocol.s7.util;

import java.nio.ByteBuffer;

public class S7Utils {

	/**
	 * Only the low 32 bits of value are kept, so 0x01020304 writes the bytes 01 02 03 04 starting
	 * at pos.
	 */
	public static void writeUInt32(byte[] buffer, int pos, long value) {
		byte lolo = (byte) (value & 0xFF);
		byte lo = (byte) ((value >> 8) & 0xFF);
		byte hi = (byte) ((value >> 16) & 0xFF);
		byte hihi = (byte) ((value >> 24) & 0xFF);
		buffer[pos] = hihi;
		buffer[pos + 1] = hi;
		buffer[pos + 2] = lo;
		buffer[pos + 3] = lolo;
	}

	public static void writeUInt16(byte[] buffer, int pos, int value) {
		byte lo = (byte) (value & 0xFF);
		byte hi = (byte) ((value >> 8) & 0xFF);
		buffer[pos] = hi;
		buffer[pos + 1] = lo;
	}

	public static void writeUInt8(byte[] buffer, int pos, int value) {
		buffer[pos] = (byte) (value & 0xFF);
	}

	// UINT
	public static long parseUInt32(byte[] buffer, int pos) {
		long data = 0;
		// The first byte is masked as a long so that shifting it by 24 cannot make the result
		// negative; bytes FF 00 00 00 yield 4278190080.
		data |= (buffer[pos + 0] & 0xFFL) << 24;
		data |= (buffer[pos + 1] & 0xFF) << 16;
		data |= (buffer[pos + 2] & 0xFF) << 8;
		data |= buffer[pos + 3] & 0xFF;
		return data;
	}

	public static int parseUInt16(byte[] buffer, int pos) {
		int data = 0;
		data |= (buffer[pos + 0] & 0xFF) << 8;
		data |= buffer[pos + 1] & 0xFF;
		return data;
	}

	public static int parseUInt8(byte[] buffer, int pos) {
		return buffer[pos] & 0xFF;
	}

	// INT
	public static long parseInt32(byte[] buffer, int pos) {
		long data = 0;
		// The first byte is left unmasked so its sign carries into the result: bytes FF FF FF FE
		// give -16777216 after this line and -2 at the end.
		data |= buffer[pos] << 24;
		data |= (buffer[pos + 1] & 0xFF) << 16;
		data |= (buffer[pos + 2] & 0xFF) << 8;
		data |= buffer[pos + 3] & 0xFF;
		return data;
	}

	public static int parseInt16(byte[] buffer, int pos) {
		int data = 0;
		// The sign of the high byte is kept in the same way, so FF FE gives -2 while parseUInt16
		// gives 65534.
		data |= buffer[pos] << 8;
		data |= buffer[pos + 1] & 0xFF;
		return data;
	}

	public static int parseInt8(byte[] buffer, int pos) {
		return buffer[pos];
	}

	/**
	 * Bytes are copied in reverse because ByteBuffer reads big-endian by default, so the eight
	 * bytes at pos are decoded as a little-endian double.
	 */
	public static double parseDouble(byte[] buffer, int pos) {
		byte[] dbl = new byte[8];
		dbl[0] = buffer[pos + 7];
		dbl[1] = buffer[pos + 6];
		dbl[2] = buffer[pos + 5];
		dbl[3] = buffer[pos + 4];
		dbl[4] = buffer[pos + 3];
		dbl[5] = buffer[pos + 2];
		dbl[6] = buffer[pos + 1];
		dbl[7] = buffer[pos];
		return ByteBuffer.wrap(dbl).getDouble();
	}

	public static float parseFloat(byte[] buffer, int pos) {
		byte[] flt = new byte[8];
		flt[0] = buffer[pos + 3];
		flt[1] = buffer[pos + 2];
		flt[2] = buffer[pos + 1];
		flt[3] = buffer[pos + 0];
		return ByteBuffer.wrap(flt).getFloat();
	}

	/**
	 * bitPos 0 is the least significant bit, so byte 0x05 gives true for bitPos 0 and 2.
	 */
	public static boolean parseUInt8B(byte[] packet, int pos, int bitPos) {
		int data = parseUInt8(packet, pos);
		return (data & (1 << bitPos)) != 0;
	}
}
