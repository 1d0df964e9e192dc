/*
 * Static helpers that copy a date into a fresh Calendar, move it to a day or month boundary, and
 * return a new Date. The month methods first set DAY_OF_MONTH to the actual minimum or maximum of
 * that month, then reuse the same time-of-day setters as the day methods.
 */
package com.dranomex.weblogger.dao.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Bounds of the day and of the month of a date, in the default (local) time zone: the floor is
 * the first millisecond (00:00:00.000), the ceiling the last one (23:59:59.999), so both can be
 * used with BETWEEN. The input date is not changed.
 */
public class DateUtil {

	/**
	 * Private so the static helper class is never instantiated.
	 */
	private DateUtil() {
	}

	/**
	 * Start (00:00:00.000 local time) of the day of the given date.
	 */
	public static Date localeFloorByDay(Date date) {
		// Calendar.getInstance uses the JVM default time zone and locale, so the bounds move if
		// that default changes.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setStartOfDay(cal);
		return cal.getTime();
	}

	/**
	 * End (23:59:59.999 local time) of the day of the given date.
	 */
	public static Date localeCeilByDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setEndOfDay(cal);
		return cal.getTime();
	}

	/**
	 * Start (first day, 00:00:00.000 local time) of the month of the given date.
	 */
	public static Date localeFloorByMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// getActualMinimum is 1 in the Gregorian calendar, so any date of a month maps to the 1st
		// of that month at midnight.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		setStartOfDay(cal);
		return cal.getTime();
	}

	/**
	 * End (last day, 23:59:59.999 local time) of the month of the given date.
	 */
	public static Date localeCeilByMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// getActualMaximum follows the month and the year: 31 for January, 30 for April, and 29
		// for February in a leap year.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		setEndOfDay(cal);
		return cal.getTime();
	}

	private static void setStartOfDay(Calendar cal) {
		// HOUR_OF_DAY is the 24-hour field, so this holds regardless of the AM/PM state.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static void setEndOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		// 999 ms keeps the ceiling inside the same day, one millisecond before the next day's
		// floor.
		cal.set(Calendar.MILLISECOND, 999);
	}
}
