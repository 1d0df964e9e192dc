/*
 * Drives the daily UTF job end to end for one counter at a time. The band setup, the user's
 * reading in ENERGY_READINGS and the counter values logged through LogDataHelper go in, doJob
 * runs, and the test reads back the offsets written onto the reading and the UTF_REPORT rows. Both
 * tests share the Spring context and the database. Bands are wiped before each test while readings
 * and log data stay, so each test uses its own global id.
 */
package com.dranomex.weblogger.web.client.pvmodule.job;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.pvmodule.util.UTFJobUtil;
import com.dranomex.weblogger.web.client.service.UtfDailyIntervalsService;
import com.dranomex.weblogger.web.client.util.holidays.HolidaysChecker;
import com.dranomex.weblogger.web.client.virtualvars.FiscalEnergy;
import com.dranomex.weblogger.web.client.virtualvars.FiscalEnergy2;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.XMLServiceFactory;

/**
 * The daily UTF job (UTFJob with its repositories, UtfDailyIntervalsService, UTFJobUtil and
 * HolidaysChecker): from the user's reading in ENERGY_READINGS and the fiscal counter logged in
 * LOG_DATA (virtual variable G_TV8), the baseline row and one UTF_REPORT row per day up to
 * yesterday. Bands: F1 00:00-12:00 and F2 12:00-23:59:59 on every day and holiday, no F3.
 */
class UTFJobTest {

	private static final String FISCAL = FiscalEnergy.GLOBAL_ID;
	private static AnnotationConfigApplicationContext ctx;

	@BeforeAll
	static void setUp() throws Exception {
		Path home = WebTestHome.setUp(UTFJobTest.class);
		// Both counters are declared so that the second test can run on FiscalEnergy2 without
		// touching the data of the first.
		Files.write(home.resolve("conf").resolve("weblogger.xvvar"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvvars xmlns:com=\"http://www.vendor.example/schema/commons\">\n"
				+ "<xvvar globalId=\"" + FISCAL + "\" variableId=\"" + FiscalEnergy.VARIABLE_ID + "\" strategy=\"sum\" returnDataType=\"NUMERIC\" enabled=\"true\">"
				+ "<strategyParams><com:entry key=\"referencedGlobalIds\">G_1_1</com:entry></strategyParams>"
				+ "<label>Fiscal counter</label><dbLogging loggingGroup=\"default\" enabled=\"true\"/></xvvar>\n"
				+ "<xvvar globalId=\"" + FiscalEnergy2.GLOBAL_ID + "\" variableId=\"" + FiscalEnergy2.VARIABLE_ID + "\" strategy=\"sum\" returnDataType=\"NUMERIC\" enabled=\"true\">"
				+ "<strategyParams><com:entry key=\"referencedGlobalIds\">G_1_1</com:entry></strategyParams>"
				+ "<label>Fiscal counter 2</label><dbLogging loggingGroup=\"default\" enabled=\"true\"/></xvvar>\n"
				+ "</xvvars>\n").getBytes(StandardCharsets.UTF_8));
		WebLoggerRegistry.register(XMLServiceFactory.newXvvarService());
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class, UTFJob.class, UTFJobUtil.class,
				UtfDailyIntervalsService.class, HolidaysChecker.class);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	/**
	 * Both tests insert band ids 1 and 2 into the shared database, so the table is emptied first.
	 */
	@BeforeEach
	void noBands() throws Exception {
		WebTestHome.exec("DELETE FROM UTF_DAILY_INTERVALS");
	}

	/** Today minus n days, at hour:minute. */
	private static Date daysAgo(int n, int hour, int minute, int second) {
		Calendar c = GregorianCalendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -n);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static void counter(Date when, double value) throws Exception {
		LogDataHelper.insertData(FISCAL, when, true, value, null, null);
	}

	/**
	 * Inserts a year-less band with mask 0xFF, which sets every day bit and the holiday bit, so
	 * holidays play no part here; the times sit on 1 January 1970.
	 */
	private static void band(int id, String name, int fromH, int fromM, int fromS, int toH, int toM, int toS) throws Exception {
		WebTestHome.exec("INSERT INTO UTF_DAILY_INTERVALS(INTERVAL_ID, YEAR, INTERVAL_NAME, INTERVAL_TIME_START, INTERVAL_TIME_END, DAYS_MASK) VALUES (?, NULL, ?, ?, ?, ?)",
				id, name, new Timestamp(new GregorianCalendar(1970, 0, 1, fromH, fromM, fromS).getTimeInMillis()),
				new Timestamp(new GregorianCalendar(1970, 0, 1, toH, toM, toS).getTimeInMillis()), new byte[] { (byte) 0xFF });
	}

	@Test
	void dailyRowsFollowTheUserReadingAndTheLoggedCounter() throws Exception {
		band(1, "F1", 0, 0, 0, 12, 0, 0);
		band(2, "F2", 12, 0, 0, 23, 59, 59);
		// the user read 1500 in total (F1 600, F2 500, F3 400) three days ago at 10:00
		WebTestHome.exec("INSERT INTO ENERGY_READINGS(GLOBAL_ID, LF1, LF2, LF3, LTOT, LDATE) VALUES (?, 600, 500, 400, 1500, ?)",
				FISCAL, new Timestamp(daysAgo(3, 10, 0, 0).getTime()));
		// The value 1200 at 20:00 is the last value of the reading day and the baseline for every
		// delta and offset.
		counter(daysAgo(3, 20, 0, 0), 1200);
		counter(daysAgo(2, 6, 0, 0), 1210);
		counter(daysAgo(2, 18, 0, 0), 1250);
		counter(daysAgo(1, 6, 0, 0), 1260);
		counter(daysAgo(1, 18, 0, 0), 1300);

		ctx.getBean(UTFJob.class).doJob();

		// offsets: the total one is the reading minus the counter at the end of the reading day
		List<Object[]> offsets = WebTestHome.query("SELECT LTOT_OFFSET, LF1_OFFSET, LF2_OFFSET, LF3_OFFSET FROM ENERGY_READINGS WHERE GLOBAL_ID = ?", FISCAL);
		// LTOT_OFFSET = 1500 - 1200 = 300, while the band offsets equal the band readings.
		assertArrayEquals(new Object[] { 300d, 600d, 500d, 400d }, offsets.get(0));
		String columns = "SELECT PLANT_TOTAL, F1_DELTA, F1_TOTAL, F2_DELTA, F2_TOTAL, F3_DELTA, F3_TOTAL FROM UTF_REPORT WHERE GLOBAL_ID = ? ORDER BY REPORT_DATE";
		List<Object[]> rows = WebTestHome.query(columns, FISCAL);
		assertEquals(3, rows.size());
		assertArrayEquals(new Object[] { 1500d, null, 600d, null, 500d, null, 400d }, rows.get(0));
		// Two days ago: 1210 at 06:00 adds 10 to F1 (610), 1250 at 18:00 adds 40 to F2 (540), and
		// F3 gets 0 because it has no band; the plant total is 1250 + 300 = 1550.
		assertArrayEquals(new Object[] { 1550d, 10d, 610d, 40d, 540d, 0d, 400d }, rows.get(1));
		// Yesterday works the same way starting from 1250: +10 and +40 give totals of 620 and 580,
		// and the plant total is 1300 + 300 = 1600.
		assertArrayEquals(new Object[] { 1600d, 10d, 620d, 40d, 580d, 0d, 400d }, rows.get(2));

		// a second run the same day goes on from the last row: nothing new
		ctx.getBean(UTFJob.class).doJob();
		// There are still three rows: today is not reported, and the days already written are not
		// added again.
		assertEquals(3, WebTestHome.query(columns, FISCAL).size());
	}

	@Test
	void aBandWithNoCounterYetKeepsItsTotalForTheNextDay() throws Exception {
		String fiscal = FiscalEnergy2.GLOBAL_ID;
		band(1, "F1", 0, 0, 0, 12, 0, 0);
		band(2, "F2", 12, 0, 0, 23, 59, 59);
		// band readings only; the counter is first logged two days ago in the afternoon
		WebTestHome.exec("INSERT INTO ENERGY_READINGS(GLOBAL_ID, LF1, LF2, LF3, LDATE) VALUES (?, 600, 500, 400, ?)",
				fiscal, new Timestamp(daysAgo(3, 10, 0, 0).getTime()));
		LogDataHelper.insertData(fiscal, daysAgo(2, 16, 0, 0), true, 1200d, null, null);
		LogDataHelper.insertData(fiscal, daysAgo(1, 6, 0, 0), true, 1210d, null, null);
		LogDataHelper.insertData(fiscal, daysAgo(1, 18, 0, 0), true, 1250d, null, null);

		ctx.getBean(UTFJob.class).doJob(fiscal);

		List<Object[]> rows = WebTestHome.query("SELECT F1_DELTA, F1_TOTAL, F2_DELTA, F2_TOTAL FROM UTF_REPORT WHERE GLOBAL_ID = ? ORDER BY REPORT_DATE", fiscal);
		// Row 0 is the reading day's baseline; the assertions look at the two days after it.
		assertEquals(3, rows.size());
		// Two days ago there is no counter value before 12:00, so F1 gets a null delta and keeps
		// 600. The first value, 1200 at 16:00, has nothing before it, so F2's delta is 0.
		assertArrayEquals(new Object[] { null, 600d, 0d, 500d }, rows.get(1));
		// Yesterday starts from 1200: 1210 at 06:00 gives F1 +10 (610), and 1250 at 18:00 gives F2
		// +40 (540).
		assertArrayEquals(new Object[] { 10d, 610d, 40d, 540d }, rows.get(2));
	}
}
