/*
 * Lookup table of global state codes with their descriptions. Constant suffixes give the code in
 * decimal, but the codes are sparse, so ordinal() equals getCode() only up to 0x1B and lookups
 * must compare codes.
 */
package com.dranomex.weblogger.protocol.powerone.bean.sysmodulesstate;

public enum GlobalState {
	VALUE_0(0x00, "Sending Parameters"),
	VALUE_1(0x01, "Wait Sun/Grid"),
	VALUE_2(0x02, "Checking"),
	VALUE_3(0x03, "Measuring Riso"),
	VALUE_4(0x04, "DcDc Start"),
	VALUE_5(0x05, "Inverter Start"),
	VALUE_6(0x06, "Run"),
	VALUE_7(0x07, "Recovery"),
	VALUE_8(0x08, "Pause"),
	VALUE_9(0x09, "Ground Fault"),
	VALUE_10(0x0A, "OTH Fault"),
	VALUE_11(0x0B, "Address Setting"),
	VALUE_12(0x0C, "Self Test"),
	VALUE_13(0x0D, "Self Test Fail"),
	VALUE_14(0x0E, "Sensor Test Meas.Riso"),
	VALUE_15(0x0F, "Leak Fault"),
	VALUE_16(0x10, "Waiting for manual reset"),
	/**
	 * Codes 0x11 to 0x15 embed in their text the same strings that AlarmState uses as display
	 * codes E026 to E030.
	 */
	VALUE_17(0x11, "Internal Error E026"),
	VALUE_18(0x12, "Internal Error E027"),
	VALUE_19(0x13, "Internal Error E028"),
	VALUE_20(0x14, "Internal Error E029"),
	VALUE_21(0x15, "Internal Error E030"),
	VALUE_22(0x16, "Sending Wind Table"),
	VALUE_23(0x17, "Failed Sending table"),
	VALUE_24(0x18, "UTH Fault"),
	VALUE_25(0x19, "Remote OFF"),
	VALUE_26(0x1A, "Interlock Fail"),
	VALUE_27(0x1B, "Executing Autotest"),
	/**
	 * No constants exist for 0x1C and 0x1D, and after 0x26 the next code is 0x62, so a value in
	 * those gaps has no matching constant.
	 */
	VALUE_30(0x1E, "Waiting Sun"),
	VALUE_31(0x1F, "Temperature Fault"),
	VALUE_32(0x20, "Fan Staucked"),
	VALUE_33(0x21, "Int. Com. Fault"),
	VALUE_34(0x22, "Slave Insertion"),
	VALUE_35(0x23, "DC Switch Open"),
	VALUE_36(0x24, "TRAS Switch Open"),
	VALUE_37(0x25, "MASTER Exclusion"),
	VALUE_38(0x26, "Auto Exclusion"),
	VALUE_98(0x62, "Erasing Internal EEprom"),
	VALUE_99(0x63, "Erasing External EEprom"),
	VALUE_100(0x64, "Counting EEprom"),
	VALUE_101(0x65, "Freeze"),
	VALUE_200(0xC8, "Dsp Programming");

	private final String description;
	private final int code;

	private GlobalState(int code, String description) {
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
