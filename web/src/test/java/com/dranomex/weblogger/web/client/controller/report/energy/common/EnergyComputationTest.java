/*
 * Checks the energy per period that the single-measure daily and monthly report builders compute
 * from readings of one counter logged in the test database. Each test logs its readings, asks the
 * builder's getEnergies for a table keyed by counter and period start, and compares the entries as
 * "value/quality" strings. The two tests log in separate date ranges (mid-May, then the end of May
 * onward), so they can share one database and one Spring context, which is closed after all tests.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.report.energy.single.JRSingleMeasureDailyEnergeticReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.single.JRSingleMeasureMonthlyEnergeticReportBuilder;
import com.dranomex.weblogger.xml.LogDataHelper;

/**
 * Energy per period of the energy reports (AbstractEnergeticReportBuilder.getEnergies): the
 * deltas of a counter logged in LOG_DATA (variable G_1_1 of the example home), per hour of a day
 * and per day of a month, read through the real builders and LogDataDAO on H2.
 */
class EnergyComputationTest {

	/**
	 * Global id the readings are logged under and the row key the result is read back with.
	 */
	private static final String COUNTER = "G_1_1";
	private static AnnotationConfigApplicationContext ctx;

	@BeforeAll
	static void setUp() throws Exception {
		WebTestHome.setUp(EnergyComputationTest.class);
		// the builders take WLWebClientPathUtil from AppContext
		ctx = new AnnotationConfigApplicationContext(AppContext.class, WLWebClientPathUtil.class);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	/**
	 * The month is the zero-based Calendar constant, and the time is taken in the default time
	 * zone.
	 */
	private static Date at(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTime();
	}

	private static void log(Date when, boolean quality, double value) throws Exception {
		LogDataHelper.insertData(COUNTER, when, quality, value, null, null);
	}

	/**
	 * Renders the first n entries as "value/quality", so a whole run of periods is compared in one
	 * assertion and a failure prints all of them; it throws if the list has fewer than n entries.
	 */
	private static List<String> asText(List<ValueWithQualityBean> values, int n) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			out.add(values.get(i).getValue() + "/" + values.get(i).isQuality());
		}
		return out;
	}

	@Test
	void hourlyEnergyIsTheDeltaOfTheLastReadingOfEachHour() throws Exception {
		Date day = at(2025, Calendar.MAY, 14, 0, 0);
		// This reading falls before the day and is the baseline that hour 0 is measured from.
		log(at(2025, Calendar.MAY, 13, 23, 40), true, 100);
		log(at(2025, Calendar.MAY, 14, 0, 20), true, 104);
		log(at(2025, Calendar.MAY, 14, 0, 50), true, 110);
		// nothing in hour 1: the delta to 02:40 lands on hour 2
		log(at(2025, Calendar.MAY, 14, 2, 40), true, 130);
		log(at(2025, Calendar.MAY, 14, 5, 30), false, 131);

		JRSingleMeasureDailyEnergeticReportBuilder builder = new JRSingleMeasureDailyEnergeticReportBuilder(day, COUNTER, "application/pdf");
		// The result is a table indexed by counter and by the date passed in, so the same Date
		// object keys the lookup.
		List<ValueWithQualityBean> hours = builder.getEnergies(Arrays.asList(COUNTER), Arrays.asList(day)).get(COUNTER, day);

		// One entry per hour of the day.
		assertEquals(24, hours.size());
		// Hour 0 gives 110 − 100 = 10, because the 00:20 reading is superseded. Hour 1 has no
		// reading and gives 0.0 with bad quality. Hour 2 gives 130 − 110 = 20. Hour 5 gives 131 −
		// 130 = 1, with bad quality because that reading was logged bad.
		assertEquals(Arrays.asList("10.0/true", "0.0/false", "20.0/true", "0.0/false", "0.0/false", "1.0/false", "0.0/false"), asText(hours, 7));
		assertEquals("0.0/false", asText(hours, 24).get(23));
	}

	@Test
	void dailyEnergyOfAMonthIsTheDeltaOfTheLastReadingOfEachDay() throws Exception {
		// Any day of June stands for the month, and the same Date keys the result.
		Date month = at(2025, Calendar.JUNE, 10, 0, 0);
		log(at(2025, Calendar.MAY, 31, 22, 0), true, 1000);
		log(at(2025, Calendar.JUNE, 1, 12, 0), true, 1010);
		log(at(2025, Calendar.JUNE, 1, 23, 0), true, 1020);
		log(at(2025, Calendar.JUNE, 3, 20, 0), true, 1050);
		log(at(2025, Calendar.JUNE, 30, 21, 0), true, 1051.5);

		JRSingleMeasureMonthlyEnergeticReportBuilder builder = new JRSingleMeasureMonthlyEnergeticReportBuilder(month, COUNTER, "application/pdf");
		List<ValueWithQualityBean> days = builder.getEnergies(Arrays.asList(COUNTER), Arrays.asList(month)).get(COUNTER, month);

		// June has 30 days, so the list has 30 entries.
		assertEquals(30, days.size());
		// Day 1 gives 1020 − 1000 (the May 31 reading) = 20. Day 2 has no reading. Day 3 gives
		// 1050 − 1020 = 30.
		assertEquals(Arrays.asList("20.0/true", "0.0/false", "30.0/true", "0.0/false"), asText(days, 4));
		// Day 30 gives 1051.5 − 1050 = 1.5, measured from the last earlier reading.
		assertEquals("1.5/true", asText(days, 30).get(29));
	}
}
