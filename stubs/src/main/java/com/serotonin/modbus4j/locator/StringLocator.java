/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * a string of registerCount registers, two characters each: CHAR is padded with NULs, VARCHAR
 * ends at the first NUL.
 */

package com.serotonin.modbus4j.locator;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringLocator extends BaseLocator<String> {

	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	private final int dataType;
	private final int registerCount;

	public StringLocator(int slaveId, int range, int offset, int dataType, int registerCount) {
		super(slaveId, range, offset);
		if (dataType != CHAR && dataType != VARCHAR) {
			throw new IllegalArgumentException("Not a string data type: " + dataType);
		}
		this.dataType = dataType;
		this.registerCount = Math.max(registerCount, 1);
	}

	@Override
	public int getRegisterCount() {
		return registerCount;
	}

	@Override
	public String bytesToValue(byte[] data) {
		int len = data.length;
		if (dataType == VARCHAR) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == 0) {
					len = i;
					break;
				}
			}
		} else {
			while (len > 0 && data[len - 1] == 0) {
				len--;
			}
		}
		return new String(data, 0, len, CHARSET);
	}

	@Override
	public byte[] valueToBytes(Object value) {
		byte[] s = value.toString().getBytes(CHARSET);
		byte[] out = new byte[registerCount * 2];
		System.arraycopy(s, 0, out, 0, Math.min(s.length, out.length));
		return out;
	}
}
