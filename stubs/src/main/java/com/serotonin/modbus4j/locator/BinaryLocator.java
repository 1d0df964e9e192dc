/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * a bit: a coil or discrete input, or one bit (0 = least significant) of a register.
 */

package com.serotonin.modbus4j.locator;

import com.serotonin.modbus4j.code.RegisterRange;

public class BinaryLocator extends BaseLocator<Boolean> {

	private final int bit;

	public BinaryLocator(int slaveId, int range, int offset) {
		this(slaveId, range, offset, -1);
	}

	public BinaryLocator(int slaveId, int range, int offset, int bit) {
		super(slaveId, range, offset);
		if (!RegisterRange.isBinary(range) && (bit < 0 || bit > 15)) {
			throw new IllegalArgumentException("Bit " + bit + " out of a register");
		}
		this.bit = bit;
	}

	public int getBit() {
		return bit;
	}

	@Override
	public int getRegisterCount() {
		return 1;
	}

	/** for a register: whether the bit is set in the register bytes */
	@Override
	public Boolean bytesToValue(byte[] data) {
		int reg = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
		return ((reg >> bit) & 1) == 1;
	}

	/** for a register: not used (a bit of a register is written read-modify-write) */
	@Override
	public byte[] valueToBytes(Object value) {
		throw new UnsupportedOperationException("A bit is not written as register bytes");
	}

	/** the register with the bit set to the value */
	public int applyBit(int register, boolean value) {
		return value ? register | (1 << bit) : register & ~(1 << bit);
	}
}
