/*
 * Turns the three stored alarm type codes (ALARM, DEVICE_ALARM and SYS_ALARM) and their
 * description-or-code values into text for display, and throws a RuntimeException for any other
 * type.
 */
package com.dranomex.weblogger.web.client.controller.history.byevent;

import com.dranomex.weblogger.alarm.device.DeviceAlarmCodes;

import org.zkoss.util.resource.Labels;

public class AlarmUIDecoder {
	public static String decodeAlarmDescOrCode(String alarmType, String alarmDescOrCode) {
		// The type is the receiver of equals, so a null type throws NullPointerException before
		// any branch is tried.
		if(alarmType.equals("ALARM")) {
			return alarmDescOrCode;
		} else if(alarmType.equals("DEVICE_ALARM")) {
			// Device alarms store a numeric code as text, so it is parsed as a short; a
			// non-numeric or out-of-range value throws NumberFormatException.
			return DeviceAlarmCodes.getDescMessage(Short.valueOf(alarmDescOrCode), new Object[0]);
		} else if(alarmType.equals("SYS_ALARM")) {
			return alarmDescOrCode;
		} else {
			throw new RuntimeException("Tipo allarme non previsto");
		}
	}
	
	public static String decodeAlarmType(String alarmType) {
		if(alarmType.equals("ALARM")) {
			return Labels.getLabel("history.alarmType.alarm");
		} else if(alarmType.equals("DEVICE_ALARM")) {
			return Labels.getLabel("history.alarmType.deviceAlarm");
		} else if(alarmType.equals("SYS_ALARM")) {
			return Labels.getLabel("history.alarmType.sysAlarm");
		} else {
			throw new RuntimeException("Tipo allarme non previsto");
		}
	}
}
