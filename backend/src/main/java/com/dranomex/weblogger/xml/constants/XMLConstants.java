package com.dranomex.weblogger.xml.constants;

/**
 * Costanti utilizzate per la definizione delle variabili
 */
public class XMLConstants {
	
	/**
	 * Names of the variable categories, kept as the literal strings that identify each category.
	 */
	public static final String VAR_CATEGORY_WARNING = "warning";
	
	public static final String VAR_CATEGORY_ALARM = "alarm";
	
	public static final String VAR_CATEGORY_MAIN = "main";

	/** Id del gruppo di logging di default */
	public static final String DEFAULT_LOGGING_GROUP = "default";

}
