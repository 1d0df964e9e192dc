package com.dranomex.weblogger.protocol.powerone.constant;

/**
 * Transmission state codes for power-one exchanges. Zero means success, and the error codes all
 * lie in the range 0x33 to 0x3A.
 */
public class TxStateCode {
    public static final int ALL_OK = 0x00;
    /**
     * Comando non implementato
     */
    public static final int COMMAND_NOT_IMPLEMENTED = 0x33;
    /**
     * Parametro non esistente
     */
    public static final int PARAMETER_NOT_EXISTS = 0x34;
    /**
     * Valore del parametro fuori scala
     */
    public static final int PARAMETER_VALUE_OUT_OF_RANGE = 0x35;
    /**
     * Memoria del dispositivo non accessibile
     */
    public static final int DEVICE_MEMORY_NOT_ACCESSIBLE = 0x36;
    /**
     * Dispositivo non in modalità servizio
     */
    public static final int UNIT_NOT_IN_SERVICE_MODE = 0x37;
    /**
     * Micro interno non accessibile
     */
    public static final int INTERNAL_MICROC_NOT_ACCESSIBLE = 0x38;
    /**
     * Comando non eseguito
     */
    public static final int COMMAND_NOT_EXECUTED = 0x39;
    /**
     * Valore non presente
     */
    public static final int VALUE_NOT_AVAILABLE = 0x3A;
}
