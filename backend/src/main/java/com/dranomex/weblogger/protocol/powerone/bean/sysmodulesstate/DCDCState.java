/*
 * Maps DC/DC converter state codes to descriptions. Code 3 has no constant, so ordinals stop
 * matching codes from VALUE_4 on, and 0xFF stands apart from the 0 to 19 run; look states up by
 * getCode(), not ordinal().
 */
package com.dranomex.weblogger.protocol.powerone.bean.sysmodulesstate;

public enum DCDCState {

	VALUE_0(0, "DcDc OFF"),
	VALUE_1(1, "Ramp Start"),
	VALUE_2(2, "MPPT"),
	VALUE_4(4, "Input OC"),
	VALUE_5(5, "Input UV"),
	VALUE_6(6, "Input OV"),
	VALUE_7(7, "Input Low"),
	VALUE_8(8, "No Parameters"),
	VALUE_9(9, "Bulk OV"),
	VALUE_10(10, "Communication Error"),
	VALUE_11(11, "Ramp Fail"),
	VALUE_12(12, "Internal Error"),
	VALUE_13(13, "Input mode Error"),
	VALUE_14(14, "Ground Fault"),
	VALUE_15(15, "Inverter Fail"),
	VALUE_16(16, "DcDc IGBT Sat"),
	VALUE_17(17, "DcDc ILEAK Fail"),
	VALUE_18(18, "DcDc Grid Fail"),
	VALUE_19(19, "DcDc Comm. Error"),
	VALUE_255(0xFF, "DcDc Dsp not programmed");

	private final String description;
	private final int code;
	
	private DCDCState(int code, String description) {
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
