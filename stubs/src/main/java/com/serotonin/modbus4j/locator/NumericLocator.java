/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * a number over 1, 2 or 4 registers. Data type codes (as in ModbusXmodDataTypeUtil):
 * 2/3 16-bit unsigned/signed, 41/42 the same with the bytes of the register swapped;
 * 4/5 32-bit unsigned/signed, 6/7 with the words swapped, 40/39 words and bytes swapped;
 * 10/11 64-bit unsigned/signed, 12/13 words swapped, 36/37 words and bytes swapped;
 * 8 float, 9 words swapped, 38 words and bytes swapped; 14 double, 15 words swapped, 35 both;
 * 16 BCD of one register, 17 BCD of two registers.
 */

package com.serotonin.modbus4j.locator;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class NumericLocator extends BaseLocator<Number> {

	private enum Kind { UNSIGNED, SIGNED, FLOAT, BCD }

	private final int dataType;
	private final int bytes;
	private final Kind kind;
	private final boolean wordSwap;
	private final boolean byteSwap;

	public NumericLocator(int slaveId, int range, int offset, int dataType) {
		super(slaveId, range, offset);
		this.dataType = dataType;
		switch (dataType) {
		case 2: bytes = 2; kind = Kind.UNSIGNED; wordSwap = false; byteSwap = false; break;
		case 3: bytes = 2; kind = Kind.SIGNED; wordSwap = false; byteSwap = false; break;
		case 41: bytes = 2; kind = Kind.UNSIGNED; wordSwap = false; byteSwap = true; break;
		case 42: bytes = 2; kind = Kind.SIGNED; wordSwap = false; byteSwap = true; break;
		case 4: bytes = 4; kind = Kind.UNSIGNED; wordSwap = false; byteSwap = false; break;
		case 5: bytes = 4; kind = Kind.SIGNED; wordSwap = false; byteSwap = false; break;
		case 6: bytes = 4; kind = Kind.UNSIGNED; wordSwap = true; byteSwap = false; break;
		case 7: bytes = 4; kind = Kind.SIGNED; wordSwap = true; byteSwap = false; break;
		case 40: bytes = 4; kind = Kind.UNSIGNED; wordSwap = true; byteSwap = true; break;
		case 39: bytes = 4; kind = Kind.SIGNED; wordSwap = true; byteSwap = true; break;
		case 10: bytes = 8; kind = Kind.UNSIGNED; wordSwap = false; byteSwap = false; break;
		case 11: bytes = 8; kind = Kind.SIGNED; wordSwap = false; byteSwap = false; break;
		case 12: bytes = 8; kind = Kind.UNSIGNED; wordSwap = true; byteSwap = false; break;
		case 13: bytes = 8; kind = Kind.SIGNED; wordSwap = true; byteSwap = false; break;
		case 36: bytes = 8; kind = Kind.UNSIGNED; wordSwap = true; byteSwap = true; break;
		case 37: bytes = 8; kind = Kind.SIGNED; wordSwap = true; byteSwap = true; break;
		case 8: bytes = 4; kind = Kind.FLOAT; wordSwap = false; byteSwap = false; break;
		case 9: bytes = 4; kind = Kind.FLOAT; wordSwap = true; byteSwap = false; break;
		case 38: bytes = 4; kind = Kind.FLOAT; wordSwap = true; byteSwap = true; break;
		case 14: bytes = 8; kind = Kind.FLOAT; wordSwap = false; byteSwap = false; break;
		case 15: bytes = 8; kind = Kind.FLOAT; wordSwap = true; byteSwap = false; break;
		case 35: bytes = 8; kind = Kind.FLOAT; wordSwap = true; byteSwap = true; break;
		case 16: bytes = 2; kind = Kind.BCD; wordSwap = false; byteSwap = false; break;
		case 17: bytes = 4; kind = Kind.BCD; wordSwap = false; byteSwap = false; break;
		default:
			throw new IllegalArgumentException("Unknown numeric data type " + dataType);
		}
	}

	public int getDataType() {
		return dataType;
	}

	@Override
	public int getRegisterCount() {
		return bytes / 2;
	}

	/** register order/byte order as read <-> big-endian (the swap is its own inverse) */
	private byte[] reorder(byte[] data) {
		byte[] b = new byte[bytes];
		int words = bytes / 2;
		for (int w = 0; w < words; w++) {
			int src = wordSwap ? words - 1 - w : w;
			byte hi = data[src * 2];
			byte lo = data[src * 2 + 1];
			b[w * 2] = byteSwap ? lo : hi;
			b[w * 2 + 1] = byteSwap ? hi : lo;
		}
		return b;
	}

	@Override
	public Number bytesToValue(byte[] data) {
		byte[] b = reorder(data);
		ByteBuffer buf = ByteBuffer.wrap(b);
		switch (kind) {
		case FLOAT:
			return bytes == 4 ? (Number) buf.getFloat() : (Number) buf.getDouble();
		case BCD: {
			int v = 0;
			for (byte x : b) {
				v = v * 100 + ((x >> 4) & 0x0F) * 10 + (x & 0x0F);
			}
			return v;
		}
		case SIGNED:
			if (bytes == 2) {
				// A signed 16-bit value comes back as an Integer in this stub, whereas modbus4j's
				// NumericLocator returns a Short for this data type.
				return (int) buf.getShort();
			}
			return bytes == 4 ? (Number) buf.getInt() : (Number) buf.getLong();
		default:
			if (bytes == 2) {
				return buf.getShort() & 0xFFFF;
			}
			return bytes == 4 ? (Number) (buf.getInt() & 0xFFFFFFFFL) : (Number) new BigInteger(1, b);
		}
	}

	@Override
	public byte[] valueToBytes(Object value) {
		Number n = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
		ByteBuffer buf = ByteBuffer.allocate(bytes);
		switch (kind) {
		case FLOAT:
			if (bytes == 4) {
				buf.putFloat(n.floatValue());
			} else {
				buf.putDouble(n.doubleValue());
			}
			break;
		case BCD: {
			long v = Math.abs(n.longValue());
			byte[] b = new byte[bytes];
			for (int i = bytes - 1; i >= 0; i--) {
				int lo = (int) (v % 10);
				v /= 10;
				int hi = (int) (v % 10);
				v /= 10;
				b[i] = (byte) ((hi << 4) | lo);
			}
			buf.put(b);
			break;
		}
		default:
			long v = n.longValue();
			if (bytes == 2) {
				buf.putShort((short) v);
			} else if (bytes == 4) {
				buf.putInt((int) v);
			} else {
				buf.putLong(n instanceof BigInteger ? ((BigInteger) n).longValue() : v);
			}
		}
		return reorder(buf.array());
	}
}
