package com.dranomex.weblogger.protocol.mastervolt.constant;

/**
 * Tipologie di comando gestite
 * 
 */
public class CommandType {

    // Comandi richiesta dati
    public static final int REQUEST_DAILY_PROFITS = 154;

    /**
     * Each code here needs a matching case in checkMsgLength, otherwise response parsing throws.
     */
    public static final int REQUEST_CURRENT_MONITOR_DATA = 182;

}
