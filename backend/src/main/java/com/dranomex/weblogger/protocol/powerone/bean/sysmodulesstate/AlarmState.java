/*
 * Lookup table of alarm codes, each pairing a numeric code with a short description and a display
 * code. Codes run without gaps from 0x00 to 0x42, and each constant's VALUE_n suffix is its code
 * in decimal, so in declaration order ordinal() equals getCode(); inserting or reordering
 * constants breaks that match.
 */
package com.dranomex.weblogger.protocol.powerone.bean.sysmodulesstate;

/**
 * Neither descriptions nor display codes are unique: 0x01 and 0x05 both read Sun Low with W001,
 * Bulk UV appears at 0x0B and 0x3C, E012 appears for 0x10 and 0x1A, and E019 for 0x19 and 0x1D, so
 * only the numeric code identifies an alarm.
 */
public enum AlarmState {
	VALUE_0(0x00,"No Alarm",""),
	VALUE_1(0x01,"Sun Low","W001"),
	VALUE_2(0x02,"Input OC","E001"),
	VALUE_3(0x03,"Input UV","W002"),
	VALUE_4(0x04,"Input OV","E002"),
	VALUE_5(0x05,"Sun Low","W001"),
	VALUE_6(0x06,"No Parameters","E003"),
	VALUE_7(0x07,"Bulk OV","E004"),
	VALUE_8(0x08,"Comm.Error","E005"),
	VALUE_9(0x09,"Output OC","E006"),
	VALUE_10(0x0A,"IGBT Sat","E007"),
	VALUE_11(0x0B,"Bulk UV","W011"),
	VALUE_12(0x0C,"Internal error","E009"),
	VALUE_13(0x0D,"Grid Fail","W003"),
	VALUE_14(0x0E,"Bulk Low","E010"),
	VALUE_15(0x0F,"Ramp Fail","E011"),
	VALUE_16(0x10,"Dc/Dc Fail","E012"),
	VALUE_17(0x11,"Wrong Mode","E013"),
	/**
	 * The display code is empty here, as it is for 0x00 and 0x18, while 0x17 carries the same
	 * Ground Fault text with E018, so an empty display code can come with an active alarm.
	 */
	VALUE_18(0x12,"Ground Fault",""),
	VALUE_19(0x13,"Over Temp.","E014"),
	VALUE_20(0x14,"Bulk Cap Fail","E015"),
	VALUE_21(0x15,"Inverter Fail","E016"),
	VALUE_22(0x16,"Start Timeout","E017"),
	VALUE_23(0x17,"Ground Fault","E018"),
	VALUE_24(0x18,"Degauss error",""),
	VALUE_25(0x19,"Ileak sens.fail","E019"),
	VALUE_26(0x1A,"DcDc Fail","E012"),
	VALUE_27(0x1B,"Self Test Error 1","E020"),
	VALUE_28(0x1C,"Self Test Error 2","E021"),
	VALUE_29(0x1D,"Self Test Error 3","E019"),
	VALUE_30(0x1E,"Self Test Error 4","E022"),
	VALUE_31(0x1F,"DC inj error","E023"),
	VALUE_32(0x20,"Grid OV","W004"),
	VALUE_33(0x21,"Grid UV","W005"),
	VALUE_34(0x22,"Grid OF","W006"),
	VALUE_35(0x23,"Grid UF","W007"),
	VALUE_36(0x24,"Z grid Hi","W008"),
	VALUE_37(0x25,"Internal error","E024"),
	VALUE_38(0x26,"Riso Low","E025"),
	VALUE_39(0x27,"Vref Error","E026"),
	VALUE_40(0x28,"Error Meas V","E027"),
	VALUE_41(0x29,"Error Meas F","E028"),
	VALUE_42(0x2A,"Error Meas Z","E029"),
	VALUE_43(0x2B,"Error Meas Ileak","E030"),
	VALUE_44(0x2C,"Error Read V","E031"),
	VALUE_45(0x2D,"Error Read I","E032"),
	VALUE_46(0x2E,"Table fail","W009"),
	VALUE_47(0x2F,"Fan Fail","W010"),
	VALUE_48(0x30,"UTH","E033"),
	VALUE_49(0x31,"Interlock fail","E034"),
	VALUE_50(0x32,"Remote Off","E035"),
	VALUE_51(0x33,"Vout Avg errror","E036"),
	VALUE_52(0x34,"Battery low","W012"),
	VALUE_53(0x35,"Clk fail","W013"),
	VALUE_54(0x36,"Input UC","E037"),
	VALUE_55(0x37,"Zero Power","W014"),
	VALUE_56(0x38,"Fan Stuck","E038"),
	VALUE_57(0x39,"DC Switch Open","E039"),
	VALUE_58(0x3A,"Tras Switch Open","E040"),
	VALUE_59(0x3B,"AC Switch Open","E041"),
	VALUE_60(0x3C,"Bulk UV","E042"),
	VALUE_61(0x3D,"Autoexclusion","E043"),
	VALUE_62(0x3E,"Grid df/dt","W015"),
	VALUE_63(0x3F,"Den switch Open","W016"),
	VALUE_64(0x40,"Jbox fail","W017"),
	VALUE_65(0x41,"DC Door Open","E044"),
	VALUE_66(0x42,"AC Door Open","E045");

	private final String description;
	private final int code;
	private final String displayCode;
	private AlarmState(int code, String description, String displayCode) {
		this.code = code;
		this.description = description;
		this.displayCode = displayCode;
	}
	public String getDescription() {
		return description;
	}
	public String getDisplayCode() {
		return displayCode;
	}
	public int getCode() {
		return code;
	}
}
