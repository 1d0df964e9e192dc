package com.dranomex.weblogger.protocol.bytearray.util;

import java.nio.ByteBuffer;

/**
 * Static helpers that read and write unsigned and signed integers big endian, doubles and floats
 * low byte first, and single bits, in a byte array at a given offset. None checks bounds.
 */
public class ByteArrayUtils {

	

	/**
	 * Write 4 bytes to buffer at pos.
	 * 
	 * @apiNote
	 * This function writes big endian.
	 * 
	 * @param buffer
	 * @param pos
	 * @param value
	 */
	public static void writeUInt32(byte[] buffer, int pos, long value) {
		// Only the low 32 bits of value are written. For example, 0x12345678 becomes 12 34 56 78.
		byte lolo = (byte) (value & 0xff);
		byte lo = (byte) ((value >> 8) & 0xff);
		byte hi = (byte) ((value >> 16) & 0xff);
		byte hihi = (byte) ((value >> 24) & 0xff);

		buffer[pos] = hihi;
		buffer[pos + 1] = hi;
		buffer[pos + 2] = lo;
		buffer[pos + 3] = lolo;
	}

	/**
	 * Write 2 bytes to buffer at pos.
	 * 
	 * @apiNote
	 * This function writes big endian.
	 * 
	 * @param buffer
	 * @param pos
	 * @param value
	 */
	public static void writeUInt16(byte[] buffer, int pos, int value) {
		// Only the low 16 bits are written. For example, 0x1234 becomes 12 34.
		byte lo = (byte) (value & 0xff);
		byte hi = (byte) ((value >> 8) & 0xff);

		buffer[pos] = hi;
		buffer[pos + 1] = lo;
	}

	/**
	 * Write 1 byte to buffer at pos.
	 * 
	 * @apiNote
	 * This function writes big endian.
	 * 
	 * @param buffer
	 * @param pos
	 * @param value
	 */
	public static void writeUInt8(byte[] buffer, int pos, int value) {
		buffer[pos] = (byte) (value & 0xff);
	}

	/**
	 * Parse unsigned integer of 4 bytes.
	 * 
	 * @apiNote
	 * This function reads the 4 bytes as big endian.
	 * 
	 * @param buffer
	 * @param pos
	 * @return
	 */
	public static long parseUInt32(byte[] buffer, int pos) {
		long data = 0x0;

		// Widening to long and masking with 0xFF stops sign extension, so 80 00 00 00 reads as
		// 2147483648, not as a negative number.
		data |= ((long) buffer[pos] & 0xFF) << 24;
		data |= ((long) buffer[pos + 1] & 0xFF) << 16;
		data |= ((long) buffer[pos + 2] & 0xFF) << 8;
		data |= ((long) buffer[pos + 3] & 0xFF);

		return data;
	}

	/**
	 * Parse unsigned integer of 2 bytes.
	 * 
	 * @apiNote
	 * This function reads the 2 bytes as big endian.
	 * 
	 * @param buffer
	 * @param pos
	 * @return
	 */
	public static int parseUInt16(byte[] buffer, int pos) {
		int data = 0x0;

		data |= (buffer[pos] & 0xFF) << 8;
		data |= (buffer[pos + 1] & 0xFF);

		return data;
	}

	/**
	 * Parse unsigned integer of 1 byte.
	 * 
	 * @param buffer
	 * @param pos
	 * @return
	 */
	public static int parseUInt8(byte[] buffer, int pos) {
		return buffer[pos] & 0xFF;
	}

	/**
	 * Parse signed integer of 4 bytes.
	 * 
	 * @apiNote
	 * This function reads the 4 bytes as big endian.
	 * 
	 * @param buffer
	 * @param pos
	 * @return
	 */
	public static long parseInt32(byte[] buffer, int pos) {
		long data = 0x0;

		// The top byte is left unmasked on purpose, so its sign carries into the result. For
		// example, FF FF FF FE reads as -2.
		data |= (long) buffer[pos] << 24;
		data |= ((long) buffer[pos + 1] & 0xFF) << 16;
		data |= ((long) buffer[pos + 2] & 0xFF) << 8;
		data |= ((long) buffer[pos + 3] & 0xFF);

		return data;
	}

	/**
	 * Parse signed integer of 2 bytes.
	 * 
	 * @apiNote
	 * This function reads the 2 bytes as big endian.
	 * 
	 * @param buffer
	 * @param pos
	 * @return
	 */
	public static int parseInt16(byte[] buffer, int pos) {
		int data = 0x0;

		// The unmasked high byte sign-extends, so FF FE reads as -2 and 7F FF as 32767.
		data |= buffer[pos] << 8;
		data |= (buffer[pos + 1] & 0xFF);

		return data;
	}

	/**
	 * Parse signed integer of 1 byte.
	 * 
	 * @param buffer
	 * @param pos
	 * @return
	 */
	public static int parseInt8(byte[] buffer, int pos) {
		return buffer[pos];
	}
	
	
	/**
	 * Parse a double floating point number.
	 * 
	 * @param buffer
	 * @param pos
	 * @return
	 */
	public static double parseDouble(byte[] buffer, int pos) {
		// Reverse Mode Value To Decode
		byte[] dbl = new byte[(Double.SIZE >> 3)];
		// The source holds the double low byte first. Reversing it gives the big endian order that
		// ByteBuffer reads by default.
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
	
	
	/**
	 * Parse a single precision floating point number.
	 * 
	 * @param buffer
	 * @param pos
	 * @return
	 */
	public static float parseFloat(byte[] buffer, int pos) {
		// Reverse Mode Value To Decode
		byte[] flt = new byte[(Double.SIZE >> 3)];
		// Only the first four slots are filled. getFloat reads just those four, reversed from
		// their low-byte-first source order.
		flt[0] = buffer[pos + 3];
		flt[1] = buffer[pos + 2];
		flt[2] = buffer[pos + 1];
		flt[3] = buffer[pos + 0];

		return ByteBuffer.wrap(flt).getFloat();
	}
	
	
	/**
	 * Parse bit of byte.
	 * 
	 * @param packet
	 * @param pos
	 * @param bitPos
	 * @return
	 */

	public static boolean parseUInt8B(byte[] packet, int pos, int bitPos)
	{
		int data = parseUInt8(packet, pos);

		// bitPos 0 is the least significant bit. For example, byte 0x05 with bitPos 2 gives true.
		return (data & (1 << bitPos)) != 0;
	}
}
