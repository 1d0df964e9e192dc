/*
 * Asks UtfDailyIntervalsService which band rows apply to a given band name, date and holiday flag,
 * over four rows inserted once in setUp. The ids helper returns the matching INTERVAL_IDs sorted,
 * so each assertion names exactly which rows came back, whatever order getIntervalliFascia uses.
 */
package com.dranomex.weblogger.web.client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.dranomex.weblogger.model.entity.UtfDailyIntervals;
import com.dranomex.weblogger.web.client.WebTestHome;

/**
 * Tariff bands of the UTF report (UtfDailyIntervalsService over UTFDailyIntervalsRepository on
 * UTF_DAILY_INTERVALS): day masks (64 Monday ... 2 Saturday, 128 Sunday, 1 holiday), the rows of
 * the report's year before the year-less ones.
 */
class UtfDailyIntervalsServiceTest {

	private static AnnotationConfigApplicationContext ctx;
	private static UtfDailyIntervalsService service;

	@BeforeAll
	static void setUp() throws Exception {
		WebTestHome.setUp(UtfDailyIntervalsServiceTest.class);
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class, UtfDailyIntervalsService.class);
		service = ctx.getBean(UtfDailyIntervalsService.class);
		// F1 of 2025 and the standard F1 on weekdays (Monday-Friday = 124)
		row(1, "2025", "F1", 8, 19, 124);
		// This row has the same band and mask as row 1 but no year, so only one of the two may
		// come back.
		row(2, null, "F1", 8, 20, 124);
		// F2: Saturday only, standard
		row(3, null, "F2", 7, 23, 2);
		// F3: Sunday and holidays, standard
		row(4, null, "F3", 0, 23, 128 | 1);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	/**
	 * The mask goes in as a single byte; 129 casts to -127 but keeps bits 128 and 1. The times sit
	 * on 1 January 1970 at fromHour:00 and toHour:00.
	 */
	private static void row(int id, String year, String band, int fromHour, int toHour, int mask) throws Exception {
		WebTestHome.exec("INSERT INTO UTF_DAILY_INTERVALS(INTERVAL_ID, YEAR, INTERVAL_NAME, INTERVAL_TIME_START, INTERVAL_TIME_END, DAYS_MASK) VALUES (?, ?, ?, ?, ?, ?)",
				id, year, band, new Timestamp(new GregorianCalendar(1970, 0, 1, fromHour, 0).getTimeInMillis()),
				new Timestamp(new GregorianCalendar(1970, 0, 1, toHour, 0).getTimeInMillis()), new byte[] { (byte) mask });
	}

	private static List<Integer> ids(String band, int year, int month, int day, boolean holiday) {
		List<Integer> ids = new ArrayList<Integer>();
		// The month is the zero-based Calendar month, as in Calendar.MAY, and the holiday flag
		// comes from the caller rather than from the date.
		for (UtfDailyIntervals i : service.getIntervalliFascia(band, new GregorianCalendar(year, month, day), holiday)) {
			ids.add(i.getIntervalId());
		}
		Collections.sort(ids);
		return ids;
	}

	@Test
	void theBandOfTheReportYearComesBeforeTheStandardOne() {
		// Wednesday 14 May 2025
		assertEquals(Collections.singletonList(1), ids("F1", 2025, Calendar.MAY, 14, false));
		// no 2025 row for F2: the standard one, on Saturday 17 May 2025 only
		assertEquals(Collections.singletonList(3), ids("F2", 2025, Calendar.MAY, 17, false));
		// On Friday 16 May, F2 has no row because mask 2 holds only Saturday.
		assertEquals(Collections.emptyList(), ids("F2", 2025, Calendar.MAY, 16, false));
	}

	@Test
	void holidaysAndSundaysTakeTheirOwnMask() {
		// Sunday 18 May 2025, and a holiday on a Thursday (1 May 2025): F3, not F1
		assertEquals(Collections.singletonList(4), ids("F3", 2025, Calendar.MAY, 18, false));
		assertEquals(Collections.singletonList(4), ids("F3", 2025, Calendar.MAY, 1, true));
		// Thursday's bit is in 124, yet with the holiday flag set, F1 returns nothing.
		assertEquals(Collections.emptyList(), ids("F1", 2025, Calendar.MAY, 1, true));
		// An ordinary Thursday has neither bit 128 nor bit 1, so F3 is empty.
		assertEquals(Collections.emptyList(), ids("F3", 2025, Calendar.MAY, 15, false));
	}
}
