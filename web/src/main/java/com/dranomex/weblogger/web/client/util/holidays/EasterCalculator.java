/*
 * Computes Gregorian Easter Sunday with integer-only arithmetic and returns it as a new
 * GregorianCalendar at local midnight.
 */
package com.dranomex.weblogger.web.client.util.holidays;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calcola la data della Pasqua (calendario gregoriano) con l'algoritmo di Meeus/Jones/Butcher.
 */
public class EasterCalculator {

	private EasterCalculator() { }

	/**
	 * @param year anno
	 * @return un nuovo Calendar impostato alla domenica di Pasqua dell'anno, ore 00:00
	 */
	public static Calendar getEasterDate(int year) {
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		// Worked for 2000: a=5, h=29, l=3 and m=0, so h+l-7m+114 = 146. That gives month 146/31 =
		// 4 and day 146%31 + 1 = 23, which is 23 April.
		int month = (h + l - 7 * m + 114) / 31; // 3 = marzo, 4 = aprile
		int day = ((h + l - 7 * m + 114) % 31) + 1;
		// Calendar months are zero-based, hence month - 1.
		return new GregorianCalendar(year, month - 1, day);
	}
}
