/*
 * Maps inverter state codes to descriptions. Codes run 0 to 31, then 40 to 47, then 255, so
 * ordinal() matches getCode() only through 31; find a state by comparing codes.
 */
package com.dranomex.weblogger.protocol.powerone.bean.sysmodulesstate;

public enum InverterState {

	VALUE_0(0, "Stand By"),
	VALUE_1(1, "Checking Grid"),
	VALUE_2(2, "Run"),
	VALUE_3(3, "Bulk OV"),
	VALUE_4(4, "Out OC"),
	VALUE_5(5, "IGBT Sat"),
	VALUE_6(6, "Bulk UV"),
	VALUE_7(7, "Degauss Error"),
	VALUE_8(8, "No Parameters"),
	VALUE_9(9, "Bulk Low"),
	VALUE_10(10, "Grid OV"),
	VALUE_11(11, "Communication Error"),
	VALUE_12(12, "Degaussing"),
	VALUE_13(13, "Starting"),
	VALUE_14(14, "Bulk Cap Fail"),
	VALUE_15(15, "Leak Fail"),
	VALUE_16(16, "DcDc Fail"),
	VALUE_17(17, "Ileak Sensor Fail"),
	VALUE_18(18, "SelfTest: relay inverter"),
	VALUE_19(19, "SelfTest: wait for sensor test"),
	VALUE_20(20, "SelfTest: test relay DcDc + sensor"),
	VALUE_21(21, "SelfTest: relay inverter fail"),
	VALUE_22(22, "SelfTest timeout fail"),
	VALUE_23(23, "SelfTest: relay DcDc fail"),
	VALUE_24(24, "Self Test 1"),
	VALUE_25(25, "Waiting self test start"),
	VALUE_26(26, "Dc Injection"),
	VALUE_27(27, "Self Test 2"),
	VALUE_28(28, "Self Test 3"),
	VALUE_29(29, "Self Test 4"),
	/**
	 * Codes 30 and 31 share the text Internal Error, so a description cannot be mapped back to a
	 * single code.
	 */
	VALUE_30(30, "Internal Error"),
	VALUE_31(31, "Internal Error"),
	/**
	 * Codes 32 to 39 have no constant; 40 follows 31 directly in declaration order.
	 */
	VALUE_40(40, "Forbidden State"),
	VALUE_41(41, "Input UC"),
	VALUE_42(42, "Zero Power"),
	VALUE_43(43, "Grid Not Present"),
	VALUE_44(44, "Waiting Start"),
	VALUE_45(45, "MPPT"),
	VALUE_46(46, "Grid Fail"),
	VALUE_47(47, "Input OC"),
	/**
	 * The description for 255 mirrors the one for 0xFF in DCDCState, both naming an unprogrammed
	 * DSP.
	 */
	VALUE_255(255, "Inverter Dsp not programmed");

	private final String description;
	private final int code;

	private InverterState(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public int getCode() {
		return code;
	}

	
}
