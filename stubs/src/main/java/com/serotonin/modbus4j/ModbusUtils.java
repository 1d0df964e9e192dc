/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * CRC-16 of the RTU frames and the length of an RTU answer.
 */

package com.serotonin.modbus4j;

public final class ModbusUtils {

	private ModbusUtils() {
	}

	public static int crc16(byte[] data, int off, int len) {
		int crc = 0xFFFF;
		for (int i = off; i < off + len; i++) {
			crc ^= data[i] & 0xFF;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	/** slave id + PDU + CRC (low byte first) */
	public static byte[] rtuFrame(int slaveId, byte[] pdu) {
		byte[] f = new byte[pdu.length + 3];
		f[0] = (byte) slaveId;
		System.arraycopy(pdu, 0, f, 1, pdu.length);
		int crc = crc16(f, 0, pdu.length + 1);
		f[f.length - 2] = (byte) (crc & 0xFF);
		f[f.length - 1] = (byte) (crc >> 8);
		return f;
	}

	public interface Reader {
		void readFully(byte[] b, int off, int len) throws java.io.IOException;
	}

	/**
	 * Reads one RTU answer and returns its PDU (the CRC checked).
	 */
	public static byte[] readRtuAnswer(Reader in) throws java.io.IOException {
		byte[] head = new byte[3];
		in.readFully(head, 0, 3);
		int fn = head[1] & 0xFF;
		int total;
		if ((fn & 0x80) != 0) {
			total = 5;
		} else if (fn >= 1 && fn <= 4) {
			total = 3 + (head[2] & 0xFF) + 2;
		} else if (fn == 7) {
			total = 5;
		} else {
			total = 8;
		}
		byte[] f = new byte[total];
		System.arraycopy(head, 0, f, 0, 3);
		in.readFully(f, 3, total - 3);
		int crc = crc16(f, 0, total - 2);
		if ((f[total - 2] & 0xFF) != (crc & 0xFF) || (f[total - 1] & 0xFF) != (crc >> 8)) {
			throw new java.io.IOException("Bad CRC in the answer");
		}
		byte[] pdu = new byte[total - 3];
		System.arraycopy(f, 1, pdu, 0, pdu.length);
		return pdu;
	}
}
