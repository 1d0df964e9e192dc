package com.dranomex.weblogger.virtualvar.strategy;

/**
 * Interfaccia delle strategie di calcolo delle variabili virtuali.
 */
public interface VirtualVariableStrategy
{

    /**
     * Calcola il valore della variabile virtuale specificata.
     */
    void calculate(String globalId);

    /**
     * Restituisce il nome della strategia di calcolo.
     *
     * @return il nome della strategia.
     */
    String getStrategyName();

}
