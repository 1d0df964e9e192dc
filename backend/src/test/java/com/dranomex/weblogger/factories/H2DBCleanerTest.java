/*
 * Checks the two LOG_DATA cleaners and the LogDataDAO deletes behind them. Each test inserts rows
 * for device 1 at chosen ages and uses the variable id only as a label. It runs one cleaner or one
 * DAO call, then reads back which labels are left, ordered by variable id. Three things are
 * covered: the size limit taken from weblogger.properties, deletion of the oldest rows by count,
 * and the age cut-off, which is compared in UTC.
 */
package com.dranomex.weblogger.factories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.sql.Timestamp;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.LogDataDAO;

/**
 * The LOG_DATA cleaners: H2DBCleanerBySize (over MAX_OCCUPATION_DISK it deletes the oldest rows)
 * and H2DBCleanerByDate (it keeps logDaysCount days), through the LogDataDAO deletes they call.
 */
public class H2DBCleanerTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600_000L;

	/**
	 * Runs before every test, because every test counts all the rows in LOG_DATA and expects to
	 * see only its own.
	 */
	@BeforeEach
	void setUp() throws Exception {
		JobTestHome.setUp(H2DBCleanerTest.class);
	}

	private static void insert(long time, int variableId) throws Exception {
		// Every row has good quality and the value 1.0; only the time and the variable id differ.
		LogDataDAO.insertData(1, variableId, new Date(time), true, 1.0, null, null);
	}

	/**
	 * Because of the ORDER BY, index 0 holds the lowest variable id that is left.
	 */
	private static List<Object[]> variableIds() throws Exception {
		return JobTestHome.query("SELECT VARIABLE_ID FROM LOG_DATA ORDER BY VARIABLE_ID");
	}

	/** Over the size limit the cleaner deletes; under it the table is left alone. */
	@Test
	void bySizeDeletesOnlyOverTheLimit() throws Exception {
		long now = System.currentTimeMillis();
		insert(now - 2 * HOUR, 1);
		insert(now - HOUR, 2);

		// With the configured limit, two small rows do not reach it, so nothing is deleted.
		new H2DBCleanerBySize().run();
		assertEquals(2, variableIds().size());

		// A limit of 0 means any table size is over it, so the next run deletes.
		WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("MAX_OCCUPATION_DISK", 0);
		new H2DBCleanerBySize().run();
		assertEquals(0, variableIds().size());
	}

	/** deleteOldRowsByAmount removes exactly the N oldest rows (by UTC time), not the newest. */
	@Test
	void deleteByAmountRemovesTheOldestRows() throws Exception {
		long now = System.currentTimeMillis();
		// The rows are inserted out of time order: ids 1, 2 and 3 are 3, 2 and 1 hours old.
		// Removing the 2 oldest must leave id 3, whatever order the rows were inserted in.
		insert(now - HOUR, 3);
		insert(now - 3 * HOUR, 1);
		insert(now - 2 * HOUR, 2);

		LogDataDAO.deleteOldRowsByAmount(2);

		List<Object[]> left = variableIds();
		assertEquals(1, left.size());
		assertEquals(3, left.get(0)[0]);
	}

	/**
	 * The recovery of a failed delete removes the N oldest rows; when the indexes cannot be
	 * rebuilt for a reason other than duplicate rows, it stops instead of deleting batch after
	 * batch until the table is empty.
	 */
	@Test
	void recoveryDeletesOnlyTheOldestRows() throws Exception {
		long now = System.currentTimeMillis();
		insert(now - HOUR, 3);
		insert(now - 3 * HOUR, 1);
		insert(now - 2 * HOUR, 2);

		// The preemptive timeout fails the test instead of hanging if recovery keeps looping; a
		// count of 1 removes only id 1, the oldest.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> LogDataDAO.recoverProcedure(1));

		List<Object[]> left = variableIds();
		assertEquals(2, left.size());
		assertEquals(2, left.get(0)[0]);
	}

	/** By date: rows older than logDaysCount days go, newer ones stay. */
	@Test
	void byDateKeepsTheLastDays() throws Exception {
		long now = System.currentTimeMillis();
		// With a limit of 5 days, the 10-day-old row goes, while the 2-day-old and 1-hour-old rows
		// stay.
		insert(now - 10 * 24 * HOUR, 1);
		insert(now - 2 * 24 * HOUR, 2);
		insert(now - HOUR, 3);

		new H2DBCleanerByDate(5).run();

		List<Object[]> left = variableIds();
		assertEquals(2, left.size());
		assertEquals(2, left.get(0)[0]);
	}

	/**
	 * The cut-off is compared with LOG_TIMESTAMP_UTC, so it must be given in UTC whatever the
	 * JVM's zone: at UTC+5 a cut-off of one hour ago must not delete a row of ten minutes ago.
	 */
	@Test
	void deleteByDateComparesInUtc() throws Exception {
		// The default zone is shared by the whole JVM, so it is restored in finally for the tests
		// that follow.
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
			long now = System.currentTimeMillis();
			insert(now - 3 * HOUR, 1);
			// This row is ten minutes old, so it lies after the one-hour cut-off and must survive;
			// the 3-hour-old row must go.
			insert(now - 10 * 60_000L, 2);

			Calendar cutoff = Calendar.getInstance();
			cutoff.setTimeInMillis(now - HOUR);
			LogDataDAO.deleteOldRowsByDate(cutoff.getTime());

			List<Object[]> left = variableIds();
			assertEquals(1, left.size());
			assertEquals(2, left.get(0)[0]);
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
