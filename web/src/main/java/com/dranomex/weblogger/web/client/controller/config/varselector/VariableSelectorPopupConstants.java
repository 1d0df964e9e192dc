package com.dranomex.weblogger.web.client.controller.config.varselector;

// -----------------------------------------------------------------------------
public abstract class VariableSelectorPopupConstants {

    // il titolo della finestra derivato dall'invoker della popup
    public static final String TITLE = "title";
    // la description derivata dall'invoker della popup
    public static final String DESCRIPTION = "description";
    // elenco pre-selezionato di variabili
    public static final String PRESELECTED_VARS = "selectedVariables";
    // Se vero, le variabili virtuali non vengono mostrate nella lista delle
    // variabili disponibili
    public static final String HIDE_VIRTUAL_VARS = "hideVirtualVariables";

    
    // il nome del parametro che viene passato durante l'invocazione della popup
    // in modo da notificare il risultato dell'operazione
    public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

    // allows developers to add VariableFilters
    public static final String FILTER_LIST = "filters";

    // parametro opzionale: se true, alla prima variabile selezionata viene
    // applicato automaticamente un filtro implicito sull'unità di misura e sul
    // tipo di ritorno della variabile. Una volta che l'utente ha deselezionato
    // tutte le variabili tale filtro implicito viene rimosso.
    // Se non specificato si assume "false"
    public static final String AUTO_FILTER = "autoFilter";

    
    // 'globalId' della variabile virtuale in modifica: usato per ricavarne il
    // nome e per il controllo dei riferimenti circolari
    public static final String VAR_GLOBAL_ID = "varGlobalId";
    // Se non specificato si assume "false"   
    public static final String VAR_NAME_EDITOR_VISIBLE = "varNameEditorVisible";
    // Nome mostrato all'inizio dell'editor del nome; se non viene passato, il
    // nome è derivato dalla variabile virtuale indicata da VAR_GLOBAL_ID
    public static final String VAR_DESCRIPTION = "varDescription";

    // Viene restituito nel Map il parametro con chiave 'resultVarName' quando
    // l'editor del nome è visibile
    public static final String RESULT_VAR_NAME = "resultVarName";
    // Viene restituito nel Map il parametro con chiave 'resultSelectedVariables' con l'elenco di GlobalId delle variabili selezionate
    public static final String RESULT_SELECTED_VARS = "resultSelectedVariables";
    
    // numero massimo di variabili selezionabili.
    // Se non specificato, il default è Integer.MAX_VALUE
    public static final String MAX_SELECTION_COUNT = "maxSelectionCount";
    // numero minimo di variabili selezionabili.
    // Se non specificato, il default è zero.
    public static final String MIN_SELECTION_COUNT = "minSelectionCount";
    
    /**
     * Every value in this class is matched as an exact string against the popup's argument or
     * result map. POPUP_CLOSE_NOTIFIER has the same value as in VariableCalibrationPopupConstants,
     * so one argument map entry fits both popups. VAR_GLOBAL_ID ("varGlobalId") differs from that
     * class's VVAR_GLOBAL_ID ("vvarGlobalId").
     */
    public static final String CUSTOM_STUDIES = "customStudies";
}
