/*
 * Checks that one H2Logger run copies buffer values into LOG_DATA and that H2DBThreadsFactory
 * schedules the logger only when SAMPLING_PERIOD is positive. The scheduling check swaps a fresh
 * executor into WebLoggerRegistry. It then counts the tasks that scheduleAllH2DBThreads queued
 * there, comparing the count at 60 s with the count at 0.
 */
package com.dranomex.weblogger.factories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

/**
 * H2Logger: every SAMPLING_PERIOD it writes one LOG_DATA row per variable of the "default"
 * logging group, from the DataBuffer.
 */
public class H2LoggerTest {

	/**
	 * Set up once; the scheduling test restores the shared executor it replaces, so the logging
	 * test does not depend on the order the tests run in.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		JobTestHome.setUp(H2LoggerTest.class);
	}

	/** One run writes the buffer's values (numeric and boolean) of the logged variables with their quality. */
	@Test
	void runWritesLoggedVariablesIntoLogData() throws Exception {
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		// A boolean with bad quality, so the QUALITY column can be checked as FALSE.
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE, false);
		JobTestHome.set("G_2_1", ReturnDataType.NUMERIC, 7);

		// Called directly, so one sampling step runs without a scheduler.
		new H2Logger().run();

		List<Object[]> rows = JobTestHome.query(
				"SELECT DEVICE_ID, VARIABLE_ID, NUMERIC_VALUE, BOOLEAN_VALUE, QUALITY FROM LOG_DATA ORDER BY VARIABLE_ID");
		// G_2_1 is logged in the xvar but its device has no port: it is left out.
		assertEquals(2, rows.size());
		// Columns by index: 1 is VARIABLE_ID, 2 NUMERIC_VALUE, 3 BOOLEAN_VALUE and 4 QUALITY; the
		// rows are ordered by variable id.
		assertEquals(1, rows.get(0)[1]);
		assertEquals(21.5, rows.get(0)[2]);
		assertEquals(Boolean.TRUE, rows.get(0)[4]);
		assertEquals(2, rows.get(1)[1]);
		assertEquals(Boolean.TRUE, rows.get(1)[3]);
		assertEquals(Boolean.FALSE, rows.get(1)[4]);
		assertTrue(JobTestHome.query("SELECT * FROM LOG_DATA WHERE DEVICE_ID = 2").isEmpty());
	}

	/** H2DBThreadsFactory schedules the logger only for a SAMPLING_PERIOD over 0 (0 turns it off). */
	@Test
	void samplingPeriodZeroTurnsTheLoggerOff() throws Exception {
		// Any other task scheduled in both runs cancels out in the difference, leaving exactly the
		// logger's task.
		assertEquals(1, scheduledWithSamplingPeriod(60) - scheduledWithSamplingPeriod(0));
	}

	/**
	 * Registers a new one-thread executor under the ScheduledExecutorService name, so its queue
	 * holds only what this call schedules. shutdownNow drops those tasks unrun. The finally block
	 * puts the shared executor back, even when scheduling throws.
	 */
	private static int scheduledWithSamplingPeriod(int seconds) {
		ScheduledExecutorService shared = JobTestHome.scheduler();
		ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
		try {
			WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), scheduler);
			WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("SAMPLING_PERIOD", seconds);
			H2DBThreadsFactory.scheduleAllH2DBThreads();
			return scheduler.getQueue().size();
		} finally {
			scheduler.shutdownNow();
			WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), shared);
		}
	}
}
