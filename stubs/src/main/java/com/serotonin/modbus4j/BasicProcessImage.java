/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * process image kept in memory: coils, discrete inputs, holding and input registers set by the
 * gateway; the writes of a master are passed to the listeners.
 */

package com.serotonin.modbus4j;

import com.serotonin.modbus4j.code.RegisterRange;
import com.serotonin.modbus4j.locator.NumericLocator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BasicProcessImage implements ProcessImage {

	private final int slaveId;
	private final Map<Integer, Boolean> coils = new ConcurrentHashMap<>();
	private final Map<Integer, Boolean> inputs = new ConcurrentHashMap<>();
	private final Map<Integer, Short> holdingRegisters = new ConcurrentHashMap<>();
	private final Map<Integer, Short> inputRegisters = new ConcurrentHashMap<>();
	private final List<ProcessImageListener> listeners = new CopyOnWriteArrayList<>();
	private boolean allowInvalidAddress;
	private byte exceptionStatus;

	public BasicProcessImage(int slaveId) {
		this.slaveId = slaveId;
	}

	@Override
	public int getSlaveId() {
		return slaveId;
	}

	public void addListener(ProcessImageListener listener) {
		listeners.add(listener);
	}

	/**
	 * true: an address never set reads as 0/false; false: it is an illegal address.
	 */
	public void setAllowInvalidAddress(boolean allowInvalidAddress) {
		this.allowInvalidAddress = allowInvalidAddress;
	}

	public void setExceptionStatus(byte exceptionStatus) {
		this.exceptionStatus = exceptionStatus;
	}

	@Override
	public byte getExceptionStatus() {
		return exceptionStatus;
	}

	private Map<Integer, Boolean> bits(int range) {
		if (range == RegisterRange.COIL_STATUS) {
			return coils;
		}
		if (range == RegisterRange.INPUT_STATUS) {
			return inputs;
		}
		throw new IllegalArgumentException("Not a bit range: " + range);
	}

	private Map<Integer, Short> registers(int range) {
		if (range == RegisterRange.HOLDING_REGISTER) {
			return holdingRegisters;
		}
		if (range == RegisterRange.INPUT_REGISTER) {
			return inputRegisters;
		}
		throw new IllegalArgumentException("Not a register range: " + range);
	}

	public void setBinary(int range, int offset, boolean value) {
		bits(range).put(offset, value);
	}

	/** sets one bit (0 = least significant) of a register */
	public void setBit(int range, int offset, int bit, boolean value) {
		Map<Integer, Short> regs = registers(range);
		int r = regs.getOrDefault(offset, (short) 0);
		r = value ? r | (1 << bit) : r & ~(1 << bit);
		regs.put(offset, (short) r);
	}

	/** writes the number over the registers its data type takes */
	public void setNumeric(int range, int offset, int dataType, Number value) {
		Map<Integer, Short> regs = registers(range);
		byte[] data = new NumericLocator(slaveId, range, offset, dataType).valueToBytes(value);
		for (int i = 0; i < data.length / 2; i++) {
			regs.put(offset + i, (short) (((data[i * 2] & 0xFF) << 8) | (data[i * 2 + 1] & 0xFF)));
		}
	}

	/**
	 * An address never set gives null here (or false with allowInvalidAddress), unlike the
	 * library's BasicProcessImage, which throws IllegalDataAddressException; ModbusSlaveSet.handle
	 * turns that null into an illegal-data-address answer.
	 */
	@Override
	public Boolean getBinary(int range, int offset) {
		Boolean b = bits(range).get(offset);
		return b == null && allowInvalidAddress ? Boolean.FALSE : b;
	}

	/**
	 * The value read for an address never set is fixed at 0 here, while the library's
	 * BasicProcessImage lets it be chosen with setInvalidAddressValue; without allowInvalidAddress
	 * this gives null where the library throws IllegalDataAddressException.
	 */
	@Override
	public Short getRegister(int range, int offset) {
		Short s = registers(range).get(offset);
		return s == null && allowInvalidAddress ? Short.valueOf((short) 0) : s;
	}

	/**
	 * Reports an address never set by returning false, where the library's writeCoil returns
	 * nothing and throws IllegalDataAddressException; writeHoldingRegister below does the same.
	 */
	@Override
	public boolean writeCoil(int offset, boolean value) {
		Boolean old = getBinary(RegisterRange.COIL_STATUS, offset);
		if (old == null) {
			return false;
		}
		coils.put(offset, value);
		for (ProcessImageListener l : listeners) {
			l.coilWrite(offset, old, value);
		}
		return true;
	}

	@Override
	public boolean writeHoldingRegister(int offset, short value) {
		Short old = getRegister(RegisterRange.HOLDING_REGISTER, offset);
		if (old == null) {
			return false;
		}
		holdingRegisters.put(offset, value);
		for (ProcessImageListener l : listeners) {
			l.holdingRegisterWrite(offset, old, value);
		}
		return true;
	}
}
