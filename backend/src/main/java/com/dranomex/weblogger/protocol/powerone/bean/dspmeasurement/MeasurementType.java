/*
 * Lists DSP measurement kinds, each with a readable label that getDescription returns.
 */
package com.dranomex.weblogger.protocol.powerone.bean.dspmeasurement;

/**
 * The constant names carry a number, but the enum stores no numeric code. ordinal() follows
 * declaration order, so VALUE_21 has ordinal 9, not 21.
 */
public enum MeasurementType {

	VALUE_1("Grid Voltage (V)"),
	VALUE_2("Grid Current (A)"),
	VALUE_3("Grid Power (W)"),
	VALUE_4("Frequency (Hz)"),
	VALUE_5("Vbulk (V)"),
	VALUE_6("Ileak (Dc/Dc)"),
	VALUE_7("Ileak (Inverter)"),
	VALUE_8("Pin1"),
	VALUE_9("Pin2"),
	/**
	 * Numbering jumps from 9 to 21 here, and no names in between are declared.
	 */
	VALUE_21("Inverter Temperature (°C)"),
	VALUE_22("Booster Temperature (°C)"),
	VALUE_23("Input 1 Voltage (V)"),
	/**
	 * This label is only a dash string, with no unit.
	 */
	VALUE_24("---"),
	VALUE_25("Input 1 Current (A)"),
	VALUE_26("Input 2 Voltage (V)"),
	VALUE_27("Input 2 Current (A)"),
	VALUE_28("Grid Voltage (Dc/Dc) (V)"),
	VALUE_29("Grid Frequency (Dc/Dc) (Hz)"),
	VALUE_30("Isolation Resistance (Riso) (MU)"),
	VALUE_31("Vbulk (Dc/Dc) (V)"),
	VALUE_32("Average Grid Voltage (VgridAvg) (V)"),
	VALUE_33("VbulkMid (V)"),
	VALUE_34("Power Peak (W)"),
	VALUE_35("Power Peak Today (W)"),
	VALUE_36("Grid Voltage neutral (V)"),
	VALUE_37("Wind Generator Frequency (Hz)"),
	VALUE_38("Grid Voltage neutral-phase (V)"),
	VALUE_39("Grid Current phase r (A)"),
	VALUE_40("Grid Current phase s (A)"),
	VALUE_41("Grid Current phase t (A)"),
	VALUE_42("Frequency phase r (Hz)"),
	VALUE_43("Frequency phase s (Hz)"),
	VALUE_44("Frequency phase t (Hz)"),
	VALUE_45("Vbulk + (V)"),
	VALUE_46("Vbulk – (V)"),
	VALUE_47("Supervisor Temperature (°C)"),
	VALUE_48("Alim. Temperature (°C)"),
	VALUE_49("Heat Sink Temperature (°C)"),
	VALUE_50("Temperature 1 (°C)"),
	VALUE_51("Temperature 2 (°C)"),
	VALUE_52("Temperature 3 (°C)"),
	VALUE_53("Fan 1 Speed (rpm)"),
	VALUE_54("Fan 2 Speed (rpm)"),
	VALUE_55("Fan 3 Speed (rpm)"),
	VALUE_56("Fan 4 Speed (rpm)"),
	VALUE_57("Fan 5 Speed (rpm)"),
	VALUE_58("Power Saturation limit (Der.) (W)"),
	VALUE_59("Bulk Loop Reference (V)"),
	VALUE_60("Vpanel micro (V)"),
	VALUE_61("Grid Voltage phase r (V)"),
	VALUE_62("Grid Voltage phase s (V)"),
	VALUE_63("Grid Voltage phase t (V)"),
	/**
	 * VALUE_95 to VALUE_99 repeat the labels of VALUE_53 to VALUE_57, so a description does not
	 * identify one constant. Look constants up by name instead.
	 */
	VALUE_95("Fan 1 Speed (rpm)"),
	VALUE_96("Fan 2 Speed (rpm)"),
	VALUE_97("Fan 3 Speed (rpm)"),
	VALUE_98("Fan 4 Speed (rpm)"),
	VALUE_99("Fan 5 Speed (rpm)"),
	VALUE_100("Fan 6 Speed (rpm)"),
	VALUE_101("Fan 7 Speed (rpm)");

	/**
	 * Label for the measurement, with its unit in brackets where one is given.
	 */
	private final String description;
	
	private MeasurementType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
	
}
