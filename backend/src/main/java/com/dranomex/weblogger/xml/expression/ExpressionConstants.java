package com.dranomex.weblogger.xml.expression;

/**
 * Costanti che definiscono alcune variabili contestuali all'interno delle
 * espressioni JEXL.
 */
public class ExpressionConstants {

	/**
	 * Names bound in the evaluation context, written with the leading dollar exactly as
	 * expressions use them.
	 */
	public static final String HOUR_OF_DAY = "$HOUR_OF_DAY";
	
	public static final String MINUTE = "$MINUTE";
		
	public static final String SECOND = "$SECOND";

	public static final String DAY_OF_MONTH = "$DAY_OF_MONTH";

	/**
	 * Filled one-based, so January is 1.
	 */
	public static final String MONTH = "$MONTH";

	public static final String YEAR = "$YEAR";

}
