/*
 * String constants naming the date, date-and-time and time kinds; each value equals its own name.
 */
package com.dranomex.weblogger.util;

public class CustomType {
	public final static String DATE = "DATE";
	public final static String DATE_AND_TIME = "DATE_AND_TIME";
	public final static String TIME = "TIME";

}
