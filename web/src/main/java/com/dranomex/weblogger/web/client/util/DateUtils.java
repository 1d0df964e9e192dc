/*
 * Formats and parses dates with Joda formatters built for the current ZK locale and time zone,
 * kept in a shared static cache, and rounds or shifts Date values with java.util.Calendar. Each
 * public format or parse call asks a private get...Formatter method for a formatter. That method
 * turns the DateFormat style constants into a Joda style string through getSingleStyle and stores
 * the formatter under a key that also holds the locale and zone. The rounding helpers use
 * Calendar.getInstance, so they work in the JVM default time zone, not the ZK zone the formatters
 * use.
 */
package com.dranomex.weblogger.web.client.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.zkoss.util.Locales;
import org.zkoss.util.TimeZones;

public class DateUtils {

	/**
	 * Keys are the style or pattern, '_', the locale, '_' and the time zone ID; date style MEDIUM
	 * in Italian for Italy in the Europe/Rome zone gives "M-_it_IT_Europe/Rome".
	 */
	private static final ConcurrentMap<String, DateTimeFormatter> formatterCache = new ConcurrentHashMap<>();

	private DateUtils() {
	}

	/**
	 * A null date gives an empty string instead of a formatted value, and the other format methods
	 * below do the same.
	 */
	public static String toDateString(Date date, int dateStyle) {
		if (date == null) {
			return "";
		}
		return getDateFormatter(dateStyle).print(date.getTime());
	}

	public static String toTimeString(Date date, int timeStyle) {
		if (date == null) {
			return "";
		}
		return getTimeFormatter(timeStyle).print(date.getTime());
	}

	public static String toDateTimeString(Date date, int dateStyle, int timeStyle) {
		if (date == null) {
			return "";
		}
		return getDateTimeFormatter(dateStyle, timeStyle).print(date.getTime());
	}

	public static String toDateTimeString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return getDateFormatter(pattern).print(date.getTime());
	}

	/**
	 * Unlike the format methods, this has no null guard, and Joda throws IllegalArgumentException
	 * when the text does not match the formatter. This method and parseDateTime(String, String)
	 * run the same formatter.
	 */
	public static Date parse(String value, String pattern) {
		return getDateFormatter(pattern).parseDateTime(value).toDate();
	}
	
	public static Date parseDate(String value, int dateStyle) {
		return getDateFormatter(dateStyle).parseDateTime(value).toDate();
	}
	
	public static Date parseTime(String value, int timeStyle) {
		return getTimeFormatter(timeStyle).parseDateTime(value).toDate();
	}
	
	public static Date parseDateTime(String value, int dateStyle, int timeStyle) {
		return getDateTimeFormatter(dateStyle, timeStyle).parseDateTime(value).toDate();
	}
	
	public static Date parseDateTime(String value, String pattern) {
		return getDateFormatter(pattern).parseDateTime(value).toDate();
	}

	/**
	 * Parses the object's text as an int DateFormat constant, so "2" gives 2 (MEDIUM). Null falls
	 * back to LONG, and text that is not a number throws NumberFormatException.
	 */
	public static int getDateStyle(Object dateStyleObj) {
		return dateStyleObj != null ? Integer.valueOf(dateStyleObj.toString()) : DateFormat.LONG;
	}

	public static int getTimeStyle(Object timeStyleObj) {
		return timeStyleObj != null ? Integer.valueOf(timeStyleObj.toString()) : DateFormat.LONG;
	}

	public static Date floorByDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
	
	/**
	 * Unlike ceilByDay, this stays on the same day, so 15:30 becomes 23:59:59.999 of that day.
	 */
	public static Date endOfDay(Date date) {
		Calendar c =  Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	public static Date floorBySecond(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date floorByMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/**
	 * Gives the start of the following day: 15:30 on the 10th becomes 00:00 on the 11th, and an
	 * exact midnight also moves forward one day.
	 */
	public static Date ceilByDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, 1);
		return c.getTime();
	}

	/**
	 * Always moves forward: 12:00:00.400 and 12:00:00.000 both become 12:00:01.000.
	 */
	public static Date ceilBySecond(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.SECOND, 1);
		return c.getTime();
	}

	/**
	 * Floors to the first of the month, adds one month and steps back one millisecond, which gives
	 * the month's last instant. Mid-February in a leap year yields 29 February 23:59:59.999.
	 */
	public static Date ceilByMonth(Date date) {
		date = floorByMonth(date);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.MILLISECOND, -1);
		return c.getTime();
	}
	
	/**
	 * Returns the midnight that starts the day before now, and adding to DAY_OF_YEAR also rolls
	 * back across a year boundary.
	 */
	public static Date getYesterday(){
		Calendar c = GregorianCalendar.getInstance(); 
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, -1);
		return c.getTime();
	}

	private static DateTimeFormatter getTimeFormatter(int timeStyle) {
		Locale locale = Locales.getCurrent();
		// The int argument selects the private getTimeStyle(int), which gives "-" plus one letter,
		// so MEDIUM yields "-M", a Joda style with no date part.
		String timeStyleString = getTimeStyle(timeStyle);
		String key = timeStyleString + '_' + locale + '_' + TimeZones.getCurrent().getID();
		// A new formatter is built on every call, but putIfAbsent keeps only the first one stored
		// under the key. So get returns the shared cached instance even when threads race.
		formatterCache.putIfAbsent(key, DateTimeFormat.forStyle(timeStyleString)
				.withLocale(locale)
				.withZone(DateTimeZone.forTimeZone(TimeZones.getCurrent())));
		return formatterCache.get(key);
	}

	private static DateTimeFormatter getDateFormatter(String pattern) {
		Locale locale = Locales.getCurrent();
		String key = pattern + '_' + locale + '_' + TimeZones.getCurrent().getID();
		formatterCache.putIfAbsent(key, DateTimeFormat.forPattern(pattern)
				.withLocale(locale)
				.withZone(DateTimeZone.forTimeZone(TimeZones.getCurrent())));
		return formatterCache.get(key);
	}
	
	private static DateTimeFormatter getDateFormatter(int dateStyle) {
		Locale locale = Locales.getCurrent();
		String dateStyleString = getDateStyle(dateStyle);
		String key = dateStyleString + '_' + locale + '_' + TimeZones.getCurrent().getID();
		formatterCache.putIfAbsent(key, DateTimeFormat.forStyle(dateStyleString)
				.withLocale(locale)
				.withZone(DateTimeZone.forTimeZone(TimeZones.getCurrent())));
		return formatterCache.get(key);
	}
	
	private static DateTimeFormatter getDateTimeFormatter(int dateStyle, int timeStyle) {
		Locale locale = Locales.getCurrent();
		String dateTimeStyleString = getDateTimeStyle(dateStyle, timeStyle);
		String key = dateTimeStyleString + '_' + locale + '_' + TimeZones.getCurrent().getID();
		formatterCache.putIfAbsent(key, DateTimeFormat.forStyle(dateTimeStyleString)
				.withLocale(locale)
				.withZone(DateTimeZone.forTimeZone(TimeZones.getCurrent())));
		return formatterCache.get(key);
	}

	private static String getTimeStyle(int timeStyle) {
		return '-' + getSingleStyle(timeStyle);
	}
	
	private static String getDateStyle(int dateStyle) {
		return getSingleStyle(dateStyle) + '-';
	}
	
	private static String getDateTimeStyle(int dateStyle, int timeStyle) {
		return getSingleStyle(dateStyle) + getSingleStyle(timeStyle);
	}
	
	/**
	 * Maps DateFormat constants to Joda style letters, and any other int falls through to "S".
	 * getDateTimeStyle(FULL, SHORT) therefore gives "FS".
	 */
	private static String getSingleStyle(int style) {
		switch (style) {
		case DateFormat.FULL:
			return "F";
		case DateFormat.LONG:
			return "L";
		case DateFormat.MEDIUM:
			return "M";
		case DateFormat.SHORT:
			return "S";
		}
		return "S";
	}

	/**
	 * Takes the calendar day from date and the hour, minute, second and millisecond from time,
	 * both read in the default time zone.
	 */
	public static Calendar compose(Date date, Date time) {
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(time);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, calTime.get(Calendar.MILLISECOND));
		return cal;
	}

	public static Calendar incMinute(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MINUTE, 1);
		return c;
	}

	public static Calendar incDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_YEAR, 1);
		return c;
	}

	/**
	 * Pattern MMMMM yields the full month name in the current ZK locale, such as "March" in
	 * English, and a null date gives "".
	 */
	public static String getMonthLabel(Date date) {
		return toDateTimeString(date, "MMMMM");
	}

	public static int getYear(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.YEAR);
	}

	/**
	 * getActualMaximum takes the month and leap years into account, returning a value from 28 to
	 * 31.
	 */
	public static int getDaysOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
