/*
 * Declares two constant strings, each equal to its own field name.
 */
package com.dranomex.weblogger.web.client.constants;

public class ProductEditionConstants {

	public static final String IA = "IA";

	public static final String PV = "PV";
}
