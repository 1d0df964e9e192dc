/*
 * Builds a Spring context that holds only HolidaysChecker and asks isHoliday about dates at
 * various hours, covering fixed dates and the moving Easter days in two years.
 */
package com.dranomex.weblogger.web.client.util.holidays;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Public holidays of the UTF bands (HolidaysChecker as a Spring bean): fixed days, Easter and the
 * day after, whatever the time of day.
 */
class HolidaysCheckerTest {

	@Test
	void fixedDaysEasterAndEasterMondayAreHolidays() {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext(HolidaysChecker.class)) {
			HolidaysChecker checker = ctx.getBean(HolidaysChecker.class);
			// 23:59 on 8 December still counts as a holiday, because only the date matters.
			assertTrue(checker.isHoliday(new GregorianCalendar(2025, Calendar.DECEMBER, 8, 23, 59).getTime()));
			assertTrue(checker.isHoliday(new GregorianCalendar(2025, Calendar.JUNE, 2, 0, 0).getTime()));
			// Easter 2025: 20 April, Easter Monday 21; Easter 2024: 31 March, Monday 1 April
			assertTrue(checker.isHoliday(new GregorianCalendar(2025, Calendar.APRIL, 20, 12, 0).getTime()));
			assertTrue(checker.isHoliday(new GregorianCalendar(2025, Calendar.APRIL, 21, 12, 0).getTime()));
			assertTrue(checker.isHoliday(new GregorianCalendar(2024, Calendar.APRIL, 1, 8, 0).getTime()));
			// 21 April is Easter Monday in 2025 but not in 2024, so Easter is worked out for each
			// year.
			assertFalse(checker.isHoliday(new GregorianCalendar(2024, Calendar.APRIL, 21, 12, 0).getTime()));
			// The day after Easter Monday is an ordinary day.
			assertFalse(checker.isHoliday(new GregorianCalendar(2025, Calendar.APRIL, 22, 12, 0).getTime()));
			// 3 June, the day after the 2 June holiday, is not a holiday.
			assertFalse(checker.isHoliday(new GregorianCalendar(2025, Calendar.JUNE, 3, 12, 0).getTime()));
		}
	}
}
