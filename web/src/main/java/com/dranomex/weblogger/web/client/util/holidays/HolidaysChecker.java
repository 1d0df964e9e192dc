/*
 * Tells whether a date is a holiday by matching it against the Easter date EasterCalculator gives
 * for its year, the day after that, and a static month-to-days table of fixed dates filled when
 * the bean is initialised.
 */
package com.dranomex.weblogger.web.client.util.holidays;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class HolidaysChecker {

	/**
	 * Keys are zero-based Calendar month constants and values are days of the month, so 2 June is
	 * stored as JUNE (5) mapped to 2.
	 */
	private static final Multimap<Integer,Integer> fixedHolidays;
	
	static {
		fixedHolidays = ArrayListMultimap.create();
	}
	
	/**
	 * Fills the shared table; isHoliday finds no fixed dates until this has run.
	 */
	@PostConstruct
	private void init() {
		fixedHolidays.put(Calendar.JANUARY, 1); // Capodanno
		fixedHolidays.put(Calendar.JANUARY, 6); // Epifania
		fixedHolidays.put(Calendar.APRIL, 25); // Festa della Liberazione
		fixedHolidays.put(Calendar.MAY, 1); // Festa dei Lavoratori
		fixedHolidays.put(Calendar.JUNE, 2); // Festa della Repubblica
		fixedHolidays.put(Calendar.AUGUST, 15); // Ferragosto
		fixedHolidays.put(Calendar.NOVEMBER, 1); // Ognissanti
		fixedHolidays.put(Calendar.DECEMBER, 8); // Immacolata Concezione
		fixedHolidays.put(Calendar.DECEMBER, 25); // Natale
		fixedHolidays.put(Calendar.DECEMBER, 26); // Santo Stefano
	}
	
	public boolean isHoliday(Date dateToCheck) {
		// Uses the default time zone, so the day compared is the local calendar day of
		// dateToCheck.
		Calendar calToCheck = GregorianCalendar.getInstance();
		calToCheck.setTime(dateToCheck);
		Calendar easterCal = EasterCalculator.getEasterDate(calToCheck.get(Calendar.YEAR));
		boolean easter = checkSameDay(easterCal, calToCheck);
		// Moves the Easter calendar one day forward in place, so the Easter check must run before
		// this line.
		easterCal.add(Calendar.DAY_OF_MONTH, 1);
		boolean littleEaster = checkSameDay(easterCal, calToCheck);
		int day = calToCheck.get(Calendar.DAY_OF_MONTH);
		int month = calToCheck.get(Calendar.MONTH);
		return easter || littleEaster || (fixedHolidays.containsKey(month) && fixedHolidays.get(month).contains(day));
	}

	private boolean checkSameDay(Calendar cal1, Calendar cal2) {
		return 
				cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
				&&
				cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
	}
}
