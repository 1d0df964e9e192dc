package com.dranomex.weblogger.web.client.controller.config.virtualvars;

/**
 * Questa classe raccoglie i parametri da passare alle finestre popup per la comunicazione
 * dei dati scambiati tra i vari controller.
 */
public abstract class XvvarPopupConstants {

	// Parametri dedicati all'interfaccia
	public static final String RESULT_VAR_NAME = "resultVarName";
	/**
	 * Keys shared by the caller and the popups, so both sides must use the same constant. This key
	 * carries a Set from the selector but a List from the edit popup.
	 */
	public static final String RESULT_SELECTED_VARS = "resultSelectedVariables";
	public static final String IS_NEW_XVVAR = "isnewXvvar";
	public static final String EDITED_XVVAR_MODEL ="editedEventModel";
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";
}
