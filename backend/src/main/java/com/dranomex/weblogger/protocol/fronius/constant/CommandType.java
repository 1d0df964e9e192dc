/*
 * Holds the numeric command codes of the Fronius protocol as int constants, grouped into device
 * information, live values, daily, yearly and total statistics, phase values and sensor readings.
 */
package com.dranomex.weblogger.protocol.fronius.constant;

/**
 * Comandi del protocollo Fronius
 * 
 * 
 */
public abstract class CommandType {

	
	/**
	 * Basic device information commands, codes 0x01 to 0x03.
	 */
	public static final int GET_VERSION = 0x01;
	public static final int GET_DEVICE_TYPE = 0x02;
	public static final int GET_DATE_TIME = 0x03;
	
	/**
	 * Codes 0x04 to 0x06 continue the information block directly after the version, type and clock
	 * queries.
	 */
	public static final int GET_ACTIVE_INVERTER_NUMBERS = 0x04;
	public static final int GET_ACTIVE_SENSOR_CARDS = 0x05;
	public static final int GET_SOLAR_NET_STATUS = 0x06;
	
	// Power values
	public static final int GET_POWER_NOW = 0x10;
	/**
	 * Codes 0x10 to 0x35, from GET_POWER_NOW above through REAR_RIGHT_FAN_ROTATION_SPEED, form the
	 * range that FroniusResponseCreator answers with a DeviceValueResponse.
	 */
	public static final int GET_ENERGY_TOTAL = 0x11;
	public static final int GET_ENERGY_DAY = 0x12;
	public static final int GET_ENERGY_YEAR = 0x13;
	
	public static final int GET_AC_CURRENT_NOW = 0x14;
	public static final int GET_AC_VOLTAGE_NOW = 0x15;
	public static final int GET_AC_FREQUENCY_NOW = 0x16;
	
	public static final int GET_DC_CURRENT_NOW = 0x17;
	public static final int GET_DC_VOLTAGE_NOW = 0x18;
	
	/**
	 * The daily, yearly and total blocks each take six consecutive codes in the same order: yield,
	 * maximum power, maximum AC voltage, minimum AC voltage, maximum DC voltage, operating hours.
	 */
	public static final int GET_YIELD_DAY = 0x19;
	public static final int GET_MAXIMUM_POWER_DAY = 0x1A;
	public static final int GET_MAXIMUM_AC_VOLTAGE_DAY = 0x1B;
	public static final int GET_MINIMUM_AC_VOLTAGE_DAY = 0x1C;
	public static final int GET_MAXIMUM_DC_VOLTAGE_DAY = 0x1D;
	public static final int GET_OPERATING_HOURS_DAY = 0x1E;
	
	public static final int GET_YIELD_YEAR = 0x1F;
	public static final int GET_MAXIMUM_POWER_YEAR = 0x20;
	public static final int GET_MAXIMUM_AC_VOLTAGE_YEAR = 0x21;
	public static final int GET_MINIMUM_AC_VOLTAGE_YEAR = 0x22;
	public static final int GET_MAXIMUM_DC_VOLTAGE_YEAR = 0x23;
	public static final int GET_OPERATING_HOURS_YEAR = 0x24;
	
	public static final int GET_YIELD_TOTAL = 0x25;
	public static final int GET_MAXIMUM_POWER_TOTAL = 0x26;
	public static final int GET_MAXIMUM_AC_VOLTAGE_TOTAL = 0x27;
	public static final int GET_MINIMUM_AC_VOLTAGE_TOTAL = 0x28;
	public static final int GET_MAXIMUM_DC_VOLTAGE_TOTAL = 0x29;
	public static final int GET_OPERATING_HOURS_TOTAL = 0x2A;
	
	/**
	 * Per-phase current and voltage, codes 0x2B to 0x30.
	 */
	public static final int GET_PHASE_CURRENT_PHASE_1 = 0x2B;
	public static final int GET_PHASE_CURRENT_PHASE_2 = 0x2C;
	public static final int GET_PHASE_CURRENT_PHASE_3 = 0x2D;
	public static final int GET_PHASE_VOLTAGE_PHASE_1 = 0x2E;
	public static final int GET_PHASE_VOLTAGE_PHASE_2 = 0x2F;
	public static final int GET_PHASE_VOLTAGE_PHASE_3 = 0x30;
	
	// sensori
	public static final int AMBIENT_TEMPERATURE = 0x31;
	/**
	 * AMBIENT_TEMPERATURE above is the only code that FroniusUtil treats as having a signed
	 * response; the fan speeds are not in that list.
	 */
	public static final int FRONT_LEFT_FAN_ROTATION_SPEED = 0x32;
	public static final int FRONT_RIGHT_FAN_ROTATION_SPEED = 0x33;
	public static final int REAR_LEFT_FAN_ROTATION_SPEED = 0x34;
	public static final int REAR_RIGHT_FAN_ROTATION_SPEED = 0x35;
	
	/**
	 * 0x36 lies just past the 0x10–0x35 range, so FroniusResponseCreator has no branch for it and
	 * rejects it as unsupported.
	 */
	public static final int GET_ENERGY_TOTAL_EX = 0x36;
	
	/**
	 * FroniusResponseCreator answers this code with an InverterStatusResponse.
	 */
	public static final int GET_INVERTER_STATUS = 0x37;
	
	
	
	/**
	 * Command code that marks a reply as an error; FroniusResponseCreator checks for it first and
	 * builds an ErrorResponse.
	 */
	public static final int ERROR = 0x0E;
	
	
	
}
