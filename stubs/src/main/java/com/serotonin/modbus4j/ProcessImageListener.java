/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * told of the writes a master makes to a slave's process image.
 */

package com.serotonin.modbus4j;

public interface ProcessImageListener {

	void coilWrite(int offset, boolean oldValue, boolean newValue);

	void holdingRegisterWrite(int offset, short oldValue, short newValue);
}
