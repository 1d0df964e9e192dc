/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * where a value lives on a slave (slave id, area, first address) and how its registers or bits
 * turn into a value. The data type codes are those the gateway's ModbusXmodDataTypeUtil uses.
 */

package com.serotonin.modbus4j.locator;

import com.serotonin.modbus4j.code.RegisterRange;

public abstract class BaseLocator<T> {

	static final int BINARY = 1;
	static final int CHAR = 18;
	static final int VARCHAR = 19;

	private final int slaveId;
	private final int range;
	private final int offset;

	protected BaseLocator(int slaveId, int range, int offset) {
		this.slaveId = slaveId;
		this.range = range;
		this.offset = offset;
	}

	/**
	 * Builds the locator for the area and data type: a bit of the bit areas or of a register
	 * (BINARY), a string (CHAR, VARCHAR: registerCount registers) or a number.
	 */
	public static BaseLocator<?> createLocator(int slaveId, int range, int offset, int dataType, int bit, int registerCount) {
		if (RegisterRange.isBinary(range)) {
			return new BinaryLocator(slaveId, range, offset);
		}
		if (dataType == BINARY) {
			return new BinaryLocator(slaveId, range, offset, bit);
		}
		if (dataType == CHAR || dataType == VARCHAR) {
			return new StringLocator(slaveId, range, offset, dataType, registerCount);
		}
		return new NumericLocator(slaveId, range, offset, dataType);
	}

	public int getSlaveId() {
		return slaveId;
	}

	public int getRange() {
		return range;
	}

	public int getOffset() {
		return offset;
	}

	/** number of registers (or bits, in the bit areas) the value takes */
	public abstract int getRegisterCount();

	/** the value from the raw register bytes, as read (big-endian registers) */
	public abstract T bytesToValue(byte[] data);

	/** the raw register bytes of a value */
	public abstract byte[] valueToBytes(Object value);
}
