/*
 * Three public string constants, one for each alarm kind: plain, system and device.
 */
package com.dranomex.weblogger.model.support;

public abstract class AlarmColumnTypes {

    public static final String ALARM_TYPE_ALARM = "ALARM";
    public static final String ALARM_TYPE_SYS_ALARM = "SYS_ALARM";
    public static final String ALARM_TYPE_DEVICE_ALARM = "DEVICE_ALARM";
}
