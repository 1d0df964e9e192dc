/*
 * Maps numeric device alarm codes to message keys and resolves them into localized text through
 * I18nMessages; only the offline code is registered.
 */
package com.dranomex.weblogger.alarm.device;

import com.dranomex.weblogger.util.I18nMessages;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public abstract class DeviceAlarmCodes {
    public static final short OFFLINE_ALARM_CODE = 1;
    
    private static final Map<Short, String> decodeMap = ImmutableMap.<Short, String>of(
            OFFLINE_ALARM_CODE, "deviceAlarm.offline"
    );
    
    /**
     * A code missing from the map yields an empty string rather than an error.
     */
    public static String getDescMessage(short alarmCode, Object... params) {
        if(decodeMap.containsKey(alarmCode)) {
            return I18nMessages.getMessage(decodeMap.get(alarmCode), params);
        }
        return "";
    }
    
    public static String getOfflineDescMessage(boolean offline) {
        return I18nMessages.getMessage(offline ? "deviceAlarm.offline" : "deviceAlarm.online");
    }
}
