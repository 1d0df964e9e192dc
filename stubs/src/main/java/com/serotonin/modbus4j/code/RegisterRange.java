/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * the four Modbus data areas (the values are those of the gateway's RegisterRangeAdapter).
 */

package com.serotonin.modbus4j.code;

public final class RegisterRange {

	public static final int COIL_STATUS = 1;
	public static final int INPUT_STATUS = 2;
	public static final int HOLDING_REGISTER = 3;
	public static final int INPUT_REGISTER = 4;

	private RegisterRange() {
	}

	/** function code that reads the area */
	public static int getReadFunctionCode(int range) {
		switch (range) {
		case COIL_STATUS:
			return 1;
		case INPUT_STATUS:
			return 2;
		case HOLDING_REGISTER:
			return 3;
		case INPUT_REGISTER:
			return 4;
		default:
			throw new IllegalArgumentException("Unknown register range " + range);
		}
	}

	/** true for the two bit areas */
	public static boolean isBinary(int range) {
		return range == COIL_STATUS || range == INPUT_STATUS;
	}
}
