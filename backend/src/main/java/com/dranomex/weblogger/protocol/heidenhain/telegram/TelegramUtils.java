/*
 * Reads and writes big-endian integers and raw strings at a given offset in a byte array, for both
 * building telegrams and parsing replies. Writers take bytes from the low end and store the most
 * significant one first. Unsigned parsers mask every byte with 0xFF, while signed parsers leave
 * the top byte unmasked so that its sign extends. No method checks bounds, so callers must size
 * buffers to offset plus field width.
 */
package com.dranomex.weblogger.protocol.heidenhain.telegram;

import java.nio.ByteBuffer;

public class TelegramUtils {
	
	/**
	 * Only the low 32 bits are written: 0x1_0000_0005 is stored as 00 00 00 05.
	 */
	public static void writeUInt32(byte[] buf, int pos, long value) {
		byte c1 = (byte)(value & 0x00FF);
		value = value >> 8;
		byte c2 = (byte)(value & 0x00FF);
		value = value >> 8;
		byte c3 = (byte)(value & 0x00FF);
		value = value >> 8;
		byte c4 = (byte)(value & 0x00FF);
		buf[pos++] = c4;
		buf[pos++] = c3;
		buf[pos++] = c2;
		buf[pos++] = c1;
	}
	
	/**
	 * Writes the low 16 bits, high byte first; 51 becomes 00 33.
	 */
	public static void writeUInt16(byte[] buf, int pos, int value) {
		byte c1 = (byte)(value & 0x00FF);
		value = value >> 8;
		byte c2 = (byte)(value & 0x00FF);
		buf[pos++] = c2;
		buf[pos++] = c1;
	}
	
	public static void writeUInt8(byte[] buf, int pos, int value) {
		value = (byte)(value & 0x00FF);
		buf[pos++] = (byte)value;
	}
	
	/**
	 * Copies the bytes in the platform default charset; the zero goes right after them, so with
	 * addTerminalZero the buffer needs byte length + 1 free.
	 */
	public static void writeString(byte[] buf, int pos, String value, boolean addTerminalZero) {
		byte[] tmp = value.getBytes();
		for(int i = 0; i < tmp.length; i++) {
			buf[pos++] = tmp[i];
		}
		if(addTerminalZero) {
			buf[pos] = 0;
		}
	}
	
	public static long parseUInt32(byte[] buf, int pos) {
		long l = 0;
		l |= ((long)(buf[pos] & 0x00FF)) << 24;
		l |= ((long)(buf[pos + 1] & 0x00FF)) << 16;
		l |= ((long)(buf[pos + 2] & 0x00FF)) << 8;
		l |= ((long)(buf[pos + 3] & 0x00FF));
		return l;
	}
	
	public static int parseUInt16(byte[] buf, int pos) {
		int i = 0;
		i |= (buf[pos] & 0x00FF) << 8;
		i |= (buf[pos + 1] & 0x00FF) << 0;
		return i;
	}
	
	public static int parseUInt8(byte[] buf, int pos) {
		int i = 0;
		i |= (buf[pos] & 0x00FF);
		return i;
	}
	
	/**
	 * buf[pos] is not masked, so its sign fills the upper bits of the long: FF FF FF FE gives -2.
	 */
	public static long parseInt32(byte[] buf, int pos) {
		long l = 0;
		l |= ((long)(buf[pos])) << 24;
		l |= ((long)(buf[pos + 1] & 0x00FF)) << 16;
		l |= ((long)(buf[pos + 2] & 0x00FF)) << 8;
		l |= ((long)(buf[pos + 3] & 0x00FF));
		return l;
	}
	
	public static int parseInt16(byte[] buf, int pos) {
		int i = 0;
		i |= ((int)(buf[pos])) << 8;
		i |= (buf[pos + 1] & 0x00FF) << 0;
		return i;
	}
	
	public static int parseInt8(byte[] buf, int pos) {
		int i = 0;
		i |= ((int)(buf[pos]));
		return i;
	}
	
	/**
	 * Reverses the 8 bytes because ByteBuffer reads big-endian by default, so the double in buf is
	 * taken as least significant byte first, unlike the integers.
	 */
	public static double parseDouble(byte[] buf, int pos) {
		byte[] dbl = new byte[8];
		dbl[0] = buf[pos + 7];
		dbl[1] = buf[pos + 6];
		dbl[2] = buf[pos + 5];
		dbl[3] = buf[pos + 4];
		dbl[4] = buf[pos + 3];
		dbl[5] = buf[pos + 2];
		dbl[6] = buf[pos + 1];
		dbl[7] = buf[pos];
		return ByteBuffer.wrap(dbl).getDouble();
	}
	
	/**
	 * Stops at the first zero byte or at the end of buf; each byte is cast directly to a char,
	 * with no charset decoding.
	 */
	public static String parseString(byte[] buf, int pos) {
		StringBuilder sb = new StringBuilder();
		for(int i = pos; i < buf.length; i++) {
			byte c = buf[i];
			if(c == 0) {
				break;
			} else {
				sb.append((char)c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Reads exactly len bytes, zeros included, without looking for a terminator.
	 */
	public static String parseString(byte[] buf, int pos, int len) {
		StringBuilder sb = new StringBuilder(len);
		for(int i = 0; i < len; i++) {
			byte c = buf[pos + i];
			sb.append((char)c);
		}
		return sb.toString();
	}
	
}
