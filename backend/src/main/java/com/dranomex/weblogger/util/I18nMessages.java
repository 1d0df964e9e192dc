package com.dranomex.weblogger.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Classe finale che utilizza il ResourceBundle per prelevare le label in lingua italiana. 
 * 
 *
 */
public class I18nMessages {
	/**
	 * Ritorna la descrizione della chiave prelevando il testo in lingua italiana.
	 * @param key chiave del messaggio
	 * @param params parametri eventuali del messaggio
	 * @return messaggio in lingua italiana
	 */
	public static String getMessage(String key, Object... params) {
		// The bundle is looked up on every call. A missing key throws MissingResourceException,
		// and params fill the {0}, {1} placeholders.
		ResourceBundle resources = ResourceBundle.getBundle("wlcore-messages", Locale.ITALIAN);
		return MessageFormat.format(resources.getString(key), params);
	}	
}
