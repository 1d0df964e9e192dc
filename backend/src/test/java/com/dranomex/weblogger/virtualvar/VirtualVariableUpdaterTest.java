/*
 * Runs VirtualVariableUpdater once on the test thread with run() and reads its results straight
 * from the DataBuffer singleton. @BeforeAll loads the test home once, initialises the strategies
 * and registers AlarmManager and EventManager. @BeforeEach resets both virtual outputs to null
 * with bad quality, so any value seen must come from a run in that test. Inputs G_1_10 and G_1_11
 * are set through JobTestHome before each run.
 */
package com.dranomex.weblogger.virtualvar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.alarm.xvar.AlarmManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.event.EventManager;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.virtualvar.strategy.StrategyHolder;

/**
 * VirtualVariableUpdater: the "" task (every 15 s) computes the normal-speed virtual variables,
 * the "fast" task (every 500 ms) the fast ones, through the strategy each xvvar names
 * (G_TV1 = sum of G_1_10 and G_1_11; G_TV2 = jexlExpression "$G_1_10 * 2 + 1", fast).
 */
public class VirtualVariableUpdaterTest {

	@BeforeAll
	static void setUpHome() throws Exception {
		JobTestHome.setUp(VirtualVariableUpdaterTest.class);
		StrategyHolder.init();
		WebLoggerRegistry.register(new AlarmManager());
		WebLoggerRegistry.register(new EventManager());
	}

	@BeforeEach
	void reset() {
		JobTestHome.set("G_TV1", ReturnDataType.NUMERIC, null, false);
		JobTestHome.set("G_TV2", ReturnDataType.NUMERIC, null, false);
	}

	private static Data data(String globalId) {
		return DataBuffer.getInstance().getData(globalId);
	}

	/** Each task computes only the variables of its own speed. */
	@Test
	void eachSpeedComputesItsOwnVariables() {
		JobTestHome.set("G_1_10", ReturnDataType.NUMERIC, 1.5);
		JobTestHome.set("G_1_11", ReturnDataType.NUMERIC, 2);

		new VirtualVariableUpdater("").run();

		// 1.5 + 2 gives 3.5. compareTo is used because BigDecimal.equals also compares scale and
		// would fail on 3.50 against 3.5.
		assertEquals(0, new BigDecimal("3.5").compareTo((BigDecimal) data("G_TV1").getValue()));
		assertTrue(data("G_TV1").isQuality());
		// G_TV2 is a fast variable, so the normal-speed run leaves it null.
		assertNull(data("G_TV2").getValue());

		new VirtualVariableUpdater("fast").run();

		// 1.5 * 2 + 1 gives 4.0.
		assertEquals(4.0, ((Number) data("G_TV2").getValue()).doubleValue());
		assertTrue(data("G_TV2").isQuality());
	}

	/** The result's quality is the AND of the inputs' qualities. */
	@Test
	void badInputGivesBadQuality() {
		JobTestHome.set("G_1_10", ReturnDataType.NUMERIC, 1);
		JobTestHome.set("G_1_11", ReturnDataType.NUMERIC, 2, false);

		// The no-argument updater computes G_TV1, the normal-speed variable.
		new VirtualVariableUpdater().run();

		// Good quality ANDed with bad quality gives bad quality.
		assertFalse(data("G_TV1").isQuality());
	}

	/** Bad cycles keep the time of the last good one as the last valid time. */
	@Test
	void badCyclesKeepTheLastValidTime() throws Exception {
		JobTestHome.set("G_1_10", ReturnDataType.NUMERIC, 1);
		JobTestHome.set("G_1_11", ReturnDataType.NUMERIC, 2);
		new VirtualVariableUpdater().run();
		// The time of the last good run, which the bad runs below must leave unchanged.
		Date valid = data("G_TV1").getLastValidUpdateTime();

		JobTestHome.set("G_1_11", ReturnDataType.NUMERIC, 2, false);
		for (int i = 0; i < 2; i++) {
			// The 20 ms gap means that any run which did overwrite the time would leave a
			// different Date.
			Thread.sleep(20);
			new VirtualVariableUpdater().run();
		}

		assertEquals(valid, data("G_TV1").getLastValidUpdateTime());
	}
}
