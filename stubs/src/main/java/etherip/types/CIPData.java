/*
 * Stand-in for EtherNet/IP of ORNL (etherip, org.epics:etherip, not served):
 * a CIP value as read from or written to a tag: the type code, the raw little-endian data and, for a
 * structure, its handle (0x0FCE = the Logix STRING: DINT length + 82 characters).
 */

package etherip.types;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class CIPData {

	public static final int STRUCT_CODE = 0xA0;
	private static final int STRING_HANDLE = 0x0FCE;

	public enum Type {
		BOOL(0xC1, 1), SINT(0xC2, 1), INT(0xC3, 2), DINT(0xC4, 4), LINT(0xC5, 8), USINT(0xC6, 1), UINT(0xC7, 2), UDINT(0xC8, 4),
		ULINT(0xC9, 8), REAL(0xCA, 4), LREAL(0xCB, 8), DATE(0xCD, 2), TIME_OF_DAY(0xCE, 4), DATE_AND_TIME(0xCF, 8), BYTE(0xD1, 1),
		WORD(0xD2, 2), DWORD(0xD3, 4), LWORD(0xD4, 8), TIME(0xDB, 4), BITS(-1, 4), STRUCT(STRUCT_CODE, 0), STRUCT_STRING(-2, 0);

		private final int code;
		private final int size;

		Type(int code, int size) {
			this.code = code;
			this.size = size;
		}

		static Type of(int code, int handle) {
			if (code == STRUCT_CODE) {
				return handle == STRING_HANDLE ? STRUCT_STRING : STRUCT;
			}
			for (Type t : values()) {
				if (t.code == code) {
					return t;
				}
			}
			throw new IllegalArgumentException(String.format("Unknown CIP type 0x%04X", code));
		}
	}

	private final Type type;
	private final int typeCode;
	private final int structHandle;
	private byte[] data;

	public CIPData(int typeCode, int structHandle, byte[] data) {
		this.type = Type.of(typeCode, structHandle);
		this.typeCode = typeCode;
		this.structHandle = structHandle;
		this.data = data;
	}

	public Type getType() {
		return type;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public boolean isStruct() {
		return typeCode == STRUCT_CODE;
	}

	public int getStructHandle() {
		return structHandle;
	}

	public byte[] getRawData() {
		return data;
	}

	/** elements in the data (1 for a structure) */
	public int getElementCount() {
		return type.size > 0 ? data.length / type.size : 1;
	}

	private ByteBuffer buffer() {
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
	}

	private int offset(int index) {
		if (type.size == 0) {
			throw new IllegalStateException(type + " has no numeric elements");
		}
		int off = index * type.size;
		if (index < 0 || off + type.size > data.length) {
			throw new IndexOutOfBoundsException("Element " + index + " of " + getElementCount());
		}
		return off;
	}

	public Number getNumber(int index) {
		ByteBuffer b = buffer();
		int off = offset(index);
		switch (type) {
		case BOOL:
		case SINT:
			return b.get(off);
		case USINT:
		case BYTE:
			return b.get(off) & 0xFF;
		case INT:
			return b.getShort(off);
		case UINT:
		case WORD:
		case DATE:
			return b.getShort(off) & 0xFFFF;
		case DINT:
		case TIME:
		case TIME_OF_DAY:
		case BITS:
			return b.getInt(off);
		case UDINT:
		case DWORD:
			return b.getInt(off) & 0xFFFFFFFFL;
		case ULINT:
			return new BigInteger(Long.toUnsignedString(b.getLong(off)));
		case REAL:
			return b.getFloat(off);
		case LREAL:
			return b.getDouble(off);
		default:
			return b.getLong(off);
		}
	}

	public void set(int index, Number value) {
		ByteBuffer b = buffer();
		int off = offset(index);
		switch (type.size) {
		case 1:
			b.put(off, value.byteValue());
			break;
		case 2:
			b.putShort(off, value.shortValue());
			break;
		case 4:
			if (type == Type.REAL) {
				b.putFloat(off, value.floatValue());
			} else {
				b.putInt(off, (int) value.longValue());
			}
			break;
		default:
			if (type == Type.LREAL) {
				b.putDouble(off, value.doubleValue());
			} else {
				b.putLong(off, value.longValue());
			}
		}
	}

	/** the text of a Logix STRING, or the number / the bytes in hex for the other types */
	public String getString() {
		if (type == Type.STRUCT_STRING) {
			int len = Math.min(buffer().getInt(0), data.length - 4);
			return new String(data, 4, Math.max(len, 0), StandardCharsets.ISO_8859_1);
		}
		if (type == Type.STRUCT) {
			StringBuilder sb = new StringBuilder();
			for (byte x : data) {
				sb.append(String.format("%02X", x));
			}
			return sb.toString();
		}
		return String.valueOf(getNumber(0));
	}

	/** sets the text of a Logix STRING (cut to the room it has) */
	public void setString(String text) {
		if (type != Type.STRUCT_STRING) {
			throw new IllegalStateException(type + " is not a STRING");
		}
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		int len = Math.min(t.length, data.length - 4);
		byte[] d = new byte[data.length];
		ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).putInt(0, len);
		System.arraycopy(t, 0, d, 4, len);
		data = d;
	}

	@Override
	public String toString() {
		return "CIPData(" + type + ", " + (type == Type.STRUCT ? data.length + " bytes" : getString()) + ")";
	}
}
