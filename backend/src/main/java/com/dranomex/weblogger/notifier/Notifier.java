package com.dranomex.weblogger.notifier;

import com.dranomex.weblogger.exception.NotificationException;

/**
 * Interfaccia per le classi in grado di inviare delle comunicazioni ai destinatari determinati in base ai parametri
 * della classe
 * 
 * 
 */
public interface Notifier {
    /**
     * Recupera il tipo di notify
     * 
     * @return
     */
    public String getNotifierType();

    /**
     * Invia la notifica
     * 
     * @param notifyMessage
     *            messaggio da inviare
     * @throws NotificationException
     */
    public void sendNotify(String notifyMessage) throws NotificationException;
}
