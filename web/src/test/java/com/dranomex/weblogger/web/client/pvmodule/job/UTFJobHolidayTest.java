/*
 * Runs the daily UTF job for one fiscal counter over a day stored in HOLIDAYS, then checks where
 * that day's energy lands in UTF_REPORT. setUp writes a one-variable xvvar configuration,
 * registers the XvvarService and builds a Spring context that holds the job and its collaborators.
 * The test then inserts the bands, the holiday, a band reading and the logged counter values,
 * calls doJob once and reads back the report rows.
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
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.pvmodule.util.UTFJobUtil;
import com.dranomex.weblogger.web.client.service.UtfDailyIntervalsService;
import com.dranomex.weblogger.web.client.util.holidays.HolidaysChecker;
import com.dranomex.weblogger.web.client.virtualvars.FiscalEnergy2;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.XMLServiceFactory;

/**
 * UTFJob on a day the user marked as a holiday (HOLIDAYS table): the day's production goes to the
 * holiday band (F3, mask 1), not to the weekday bands (F1, F2, mask 0xFE).
 */
class UTFJobHolidayTest {

	/**
	 * The counter under test names the xvvar written in setUp, the ENERGY_READINGS row, the logged
	 * values and the UTF_REPORT query.
	 */
	private static final String FISCAL = FiscalEnergy2.GLOBAL_ID;
	private static AnnotationConfigApplicationContext ctx;

	@BeforeAll
	static void setUp() throws Exception {
		Path home = WebTestHome.setUp(UTFJobHolidayTest.class);
		// The configuration is written before XMLServiceFactory builds the service that the next
		// line registers; it declares the counter as a sum over G_1_1 with database logging on.
		Files.write(home.resolve("conf").resolve("weblogger.xvvar"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvvars xmlns:com=\"http://www.vendor.example/schema/commons\">\n"
				+ "<xvvar globalId=\"" + FISCAL + "\" variableId=\"" + FiscalEnergy2.VARIABLE_ID + "\" strategy=\"sum\" returnDataType=\"NUMERIC\" enabled=\"true\">"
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
	 * Returns today minus n days at hour:00:00.000 in the default time zone; daysAgo(1, 0) is
	 * yesterday's midnight, which is the form stored for the holiday date.
	 */
	private static Date daysAgo(int n, int hour) {
		Calendar c = GregorianCalendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -n);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Inserts a year-less band that ends at toH:toM:toS on 1 January 1970. The start is 12:00 for
	 * id 2 and midnight otherwise, so F1 covers 00:00-12:00, F2 covers 12:00-23:59:59 and F3
	 * covers the whole day. The mask is one byte: 0xFE sets every day bit except the holiday one,
	 * and 0x01 sets only the holiday one.
	 */
	private static void band(int id, String name, int toH, int toM, int toS, int mask) throws Exception {
		WebTestHome.exec("INSERT INTO UTF_DAILY_INTERVALS(INTERVAL_ID, YEAR, INTERVAL_NAME, INTERVAL_TIME_START, INTERVAL_TIME_END, DAYS_MASK) VALUES (?, NULL, ?, ?, ?, ?)",
				id, name, new Timestamp(new GregorianCalendar(1970, 0, 1, id == 2 ? 12 : 0, 0).getTimeInMillis()),
				new Timestamp(new GregorianCalendar(1970, 0, 1, toH, toM, toS).getTimeInMillis()), new byte[] { (byte) mask });
	}

	@Test
	void aUserHolidayPutsTheWholeDayInTheHolidayBand() throws Exception {
		band(1, "F1", 12, 0, 0, 0xFE);
		band(2, "F2", 23, 59, 59, 0xFE);
		band(3, "F3", 23, 59, 59, 0x01);
		WebTestHome.exec("INSERT INTO HOLIDAYS(HOLIDAY_DATE) VALUES (?)", new java.sql.Date(daysAgo(1, 0).getTime()));
		WebTestHome.exec("INSERT INTO ENERGY_READINGS(GLOBAL_ID, LF1, LF2, LF3, LDATE) VALUES (?, 100, 200, 300, ?)",
				FISCAL, new Timestamp(daysAgo(2, 9).getTime()));
		// The value 5000 at 20:00 two days ago is the counter at the end of the reading day.
		// Yesterday it climbs to 5007 at 08:00, inside F1's hours, and to 5020 at 16:00, inside
		// F2's hours.
		LogDataHelper.insertData(FISCAL, daysAgo(2, 20), true, 5000d, null, null);
		LogDataHelper.insertData(FISCAL, daysAgo(1, 8), true, 5007d, null, null);
		LogDataHelper.insertData(FISCAL, daysAgo(1, 16), true, 5020d, null, null);

		ctx.getBean(UTFJob.class).doJob();

		List<Object[]> rows = WebTestHome.query("SELECT PLANT_TOTAL, F1_DELTA, F1_TOTAL, F2_DELTA, F2_TOTAL, F3_DELTA, F3_TOTAL FROM UTF_REPORT WHERE GLOBAL_ID = ? ORDER BY REPORT_DATE", FISCAL);
		assertEquals(2, rows.size());
		// no total reading: no plant total
		assertArrayEquals(new Object[] { null, null, 100d, null, 200d, null, 300d }, rows.get(0));
		// Yesterday's 5020 - 5000 = 20 goes entirely to F3 (300 + 20 = 320), and F1 and F2 get 0,
		// so the holiday bit wins over the weekday hours; the plant total stays null because no
		// LTOT was read.
		assertArrayEquals(new Object[] { null, 0d, 100d, 0d, 200d, 20d, 320d }, rows.get(1));
	}
}
