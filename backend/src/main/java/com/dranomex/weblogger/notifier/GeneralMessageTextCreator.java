package com.dranomex.weblogger.notifier;

import com.dranomex.weblogger.dao.bean.GeneralNotificationData;

import java.util.Collection;

/**
 * Interfaccia per le classi che creano il testo del messaggio di notifica generale
 * 
 * 
 */
public interface GeneralMessageTextCreator {
    /**
     * Crea il testo del messaggio di notifica generale
     * 
     * @param notificationData
     * @return
     */
    public String createText(Collection<GeneralNotificationData> notificationData);
}
