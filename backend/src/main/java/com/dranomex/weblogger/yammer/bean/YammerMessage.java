package com.dranomex.weblogger.yammer.bean;

/**
 * Rappresenta un generico messaggio che può essere inviato
 * a Yammer.
 *
 */
public interface YammerMessage {


    /**
     * Restituisce il corpo del messaggio da inviare su Yammer.
     *
     * @return corpo del messaggio.
     */
    String getBody();

    /**
     * Restituisce il JSon del messaggio da inviare su Yammer.
     *
     * @return JSon del messaggio.
     */
    @Override
    String toString();
}
