package com.dranomex.weblogger.web.client.wlintegration.strategy;

/**
 * Interfaccia per la definizione delle strategie da utilizzare per applicare le
 * modifiche alla configurazione e al sistema di logging.
 *
 */
public interface WebLoggerStateStrategy {

    /**
     * Esegue una strategia di attività. L'implementazione della strategia viene
     * rimessa alle classi che implementano questa interfaccia.
     */
    public void run() throws Exception;
}
