package com.dranomex.weblogger.web.client.controller.config.varselector;

// -----------------------------------------------------------------------------
public abstract class VariableCalibrationPopupConstants {

    // il nome del parametro che viene passato durante l'invocazione della popup
    // in modo da notificare il risultato dell'operazione
    public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
    /**
     * Argument map key. Its value differs by one letter from
     * VariableSelectorPopupConstants.VAR_GLOBAL_ID, so the two keys are not interchangeable.
     */
    public static final String VVAR_GLOBAL_ID = "vvarGlobalId";
    
    
    public static final String RESULT_READING = "reading";
}
