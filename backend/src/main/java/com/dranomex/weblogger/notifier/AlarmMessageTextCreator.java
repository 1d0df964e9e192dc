package com.dranomex.weblogger.notifier;

import com.dranomex.weblogger.dao.bean.AlarmNotificationData;
import com.dranomex.weblogger.dao.bean.DeviceAlarmNotificationData;
import com.dranomex.weblogger.dao.bean.SysAlarmNotificationData;

import java.util.Collection;

/**
 * Interfaccia per le classi che creano il testo del messaggio di notifica degli allarmi
 * 
 * 
 */
public interface AlarmMessageTextCreator {
    /**
     * Costruisce e restituisce la testo del messaggio di allarme di tipo allarme dispositivo
     * 
     * @param notificationData
     * @return
     */
    public String createDeviceAlarmText(Collection<DeviceAlarmNotificationData> notificationData);

    /**
     * Costruisce e restituisce la testo del messaggio di allarme di tipo allarme di sistema
     * 
     * @param notificationData
     * @return
     */
    public String createSysAlarmText(Collection<SysAlarmNotificationData> notificationData);

    /**
     * Costruisce e restituisce la testo del messaggio di allarme che non dipende dal tipo di allarme
     * 
     * @param notificationData
     * @return
     */
    public String createAlarmText(Collection<AlarmNotificationData> notificationData);
}
