package com.dranomex.weblogger.xml.xntf;

/**
 * Validatore del file xntf.
 */
public abstract class XntfValidator {

	/**
	 * Returns true for any argument, including null.
	 */
	public static boolean validate(XntfService xntfService) {
		return true;
	}
}
