/*
 * Holds the numeric command codes of the power-one serial protocol: general inverter queries and
 * settings, plus junction box commands. The controller compares codes against
 * GET_JUNCTION_BOX_STATE, so all junction box codes must stay at or above 0xC8 and all general
 * codes below it.
 */
package com.dranomex.weblogger.protocol.powerone.constant;

public class CommandCode {
    /* comandi generici */
    public static final int GET_SYS_MODULES_STATE = 0x32;
    public static final int GET_PART_NUMBER = 0x34;
    public static final int GET_VERSION = 0x3A;
    public static final int GET_DSP_MEASUREMENT = 0x3B;
    public static final int GET_SERIAL_NUMBER = 0x3F;
    public static final int GET_PRODUCTION_WEEK_YEAR = 0x41;
    public static final int GET_FLAGS_SWITCH = 0x43;
    public static final int GET_CUMULATED_FLOAT_ENERGY = 0x44;
    public static final int GET_TIME_DATE = 0x46;
    public static final int SET_TIME_DATE = 0x47;
    public static final int GET_FW_VERSION = 0x48;
    public static final int GET_CUMULATED_ENERGY = 0x4E;
    public static final int GET_RESET_TIMERS_COUNTERS = 0x50;
    public static final int SET_BAUD_RATE = 0x55;
    public static final int GET_LAST_4_ALARMS = 0x56;

    /* comandi relativi alle junction box */
    public static final int GET_JUNCTION_BOX_STATE = 0xC8;
    public static final int GET_JUNCTION_BOX_VALUES = 0xC9;
}
