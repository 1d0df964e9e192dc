/*
 * Gives JEXL expressions time-of-day checks. Each method parses an "HH:mm:ss" string, moves that
 * time onto today's date and compares it with the current moment, so both results hold for the
 * exact same second.
 */
package com.dranomex.weblogger.xml.expression;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Funzioni utilizzate nelle valutazioni delle espressioni JEXL.
 */
public class TimeFunctions {

	public static final String PREFIX = "time";
	
	public boolean after(String timeString) throws ParseException {
		Calendar currentCal = GregorianCalendar.getInstance();
		
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		// A string that does not parse as HH:mm:ss throws ParseException out of the call.
		Date hourToEval = formatter.parse(timeString);

		Calendar calToEval = GregorianCalendar.getInstance();
		// The parsed Date holds only the time on the formatter's base day, so the year, month and
		// day are replaced with today's below.
		calToEval.setTime(hourToEval);
		
		// Reset anno, mese, giorno
		calToEval.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
		calToEval.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
		calToEval.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
		
		// For example, at 14:30:05 after("14:30:00") is true and before("14:30:00") is false.
		return (currentCal.compareTo(calToEval) >= 0);
	}
	
	public boolean before(String timeString) throws ParseException {
		Calendar currentCal = GregorianCalendar.getInstance();
		
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date hourToEval = formatter.parse(timeString);

		Calendar calToEval = GregorianCalendar.getInstance();
		calToEval.setTime(hourToEval);
		
		// Reset anno, mese, giorno
		calToEval.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
		calToEval.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
		calToEval.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH));
		
		return (currentCal.compareTo(calToEval) <= 0);
	}
}
