/*
 * Holds the three CSV header column names: dateTime, value, quality.
 */
package com.dranomex.weblogger.dao;

public class StrategyConstants {
	
	public static final String[] CSV_HEADER = {"dateTime", 
											   "value",
											   "quality"};
}
