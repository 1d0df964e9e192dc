/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * the data a slave serves for one slave id. The getters return null for an address that is not
 * served; the write methods return false then.
 */

package com.serotonin.modbus4j;

public interface ProcessImage {

	int getSlaveId();

	Boolean getBinary(int range, int offset);

	Short getRegister(int range, int offset);

	boolean writeCoil(int offset, boolean value);

	boolean writeHoldingRegister(int offset, short value);

	byte getExceptionStatus();
}
