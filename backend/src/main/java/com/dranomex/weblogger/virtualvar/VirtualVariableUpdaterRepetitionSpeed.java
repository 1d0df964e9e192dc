package com.dranomex.weblogger.virtualvar;

/**
 * Contiene valori costanti simbolici per indicare la velocità di aggiornamento
 * delle variabili virtuali.
 */
public final class VirtualVariableUpdaterRepetitionSpeed {

    /**
     * Velocità normale: la variabile virtuale viene ricalcolata ad ogni ciclo del
     * calcolo delle variabili aventi questo valore per repetition speed.
     * <p>
     * Questo tipo di calcolo si ripete nel tempo specificato da
     * {@link #NORMAL_TIME_MILLIS}.
     */
    public static final String NORMAL = "";

    /**
     * Tempo di ripetizione nel caso di variabili virtuali calcolate con
     * {@link #NORMAL} come velocità.
     */
    public static final long NORMAL_TIME_MILLIS = 15000L;

    /**
     * Velocità rapida: la variabile virtuale viene ricalcolata ad ogni ciclo del
     * calcolo delle variabili aventi questo valore per repetition speed.
     * <p>
     * Questo tipo di calcolo si ripete nel tempo specificato da
     * {@link #FAST_TIME_MILLIS}.
     */
    public static final String FAST = "fast";

    /**
     * Tempo di ripetizione nel caso di variabili virtuali calcolate con
     * {@link #FAST} come velocità.
     */
    public static final long FAST_TIME_MILLIS = 500L;

    /**
     * Costruisce l'oggetto.
     */
    private VirtualVariableUpdaterRepetitionSpeed() {
        // costruttore vuoto
    }

}
