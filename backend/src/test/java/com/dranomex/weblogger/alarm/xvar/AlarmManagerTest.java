/*
 * Drives AlarmManager by setting global values and calling calculateAlarms. It then inspects the
 * private alarmContexts map by reflection and reads the VAR_ALARMS, notification and LOG_DATA
 * tables. A new manager is built and registered for each test after every global of the xvar has a
 * known value, and pending tasks are cancelled afterwards. change waits only for tasks that are
 * already due, so a state held back by a delay stays pending for the test to observe.
 */
package com.dranomex.weblogger.alarm.xvar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.alarm.xvar.state.AlarmContext;
import com.dranomex.weblogger.alarm.xvar.state.Alarmed;
import com.dranomex.weblogger.alarm.xvar.state.DeAlarming;
import com.dranomex.weblogger.alarm.xvar.state.NotAlarmed;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;

/**
 * AlarmManager: a change of a globalId recalculates the xvar alarms and custom alarms whose
 * condition uses it; each AlarmContext runs NotAlarmed → Alarming → Alarmed → DeAlarming with
 * the delays of the xvar (conf/weblogger.xvar of the test resources).
 */
public class AlarmManagerTest {

	private AlarmManager manager;

	@BeforeEach
	void setUp() throws Exception {
		JobTestHome.setUp(AlarmManagerTest.class);
		// Every numeric global starts at 0 and G_1_2 at TRUE, so each test changes one value from
		// a known start.
		for (String id : new String[] { "G_1_1", "G_1_3", "G_1_4", "G_1_5" }) {
			JobTestHome.set(id, ReturnDataType.NUMERIC, 0);
		}
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		manager = new AlarmManager();
		WebLoggerRegistry.register(manager);
	}

	@AfterEach
	void cancelPendingTasks() {
		JobTestHome.cancelPending();
	}

	@SuppressWarnings("unchecked")
	private AlarmContext context(int alarmId) throws Exception {
		// The private map is keyed by alarm id and returns null for an unknown id, and renaming
		// the field breaks this only at run time.
		Field f = AlarmManager.class.getDeclaredField("alarmContexts");
		f.setAccessible(true);
		return ((Map<Integer, AlarmContext>) f.get(manager)).get(alarmId);
	}

	/** Recalculates and waits for the task the state machine scheduled (delay 0). */
	private void change(String globalId, Object value, int alarmId) throws Exception {
		// The value is always stored as NUMERIC, so change only suits the numeric globals.
		JobTestHome.set(globalId, ReturnDataType.NUMERIC, value);
		manager.calculateAlarms(globalId);
		AlarmContext ctx = context(alarmId);
		// A delay at or below zero means the task is due at once and is waited for, for up to 5
		// seconds with any failure rethrown, while a positive delay is left pending, which is how
		// delayOn can still be cancelled.
		if (ctx.getAlarmTask() != null && ctx.getAlarmTask().getDelay(TimeUnit.MILLISECONDS) <= 0) {
			ctx.getAlarmTask().get(5, TimeUnit.SECONDS);
		}
	}

	/**
	 * Over the threshold the alarm goes ON: VAR_ALARMS row, mail notification request, snapshot
	 * of G_1_2 in LOG_DATA with the alarm's key, AlarmStatus and DeviceStatus; back under it, it
	 * goes OFF with a closing row.
	 */
	@Test
	void alarmGoesOnAndOffWithTheCondition() throws Exception {
		// 60 turns alarm 1 ON at once, so the wait inside change has already run the ON step.
		change("G_1_1", 60, 1);

		assertTrue(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(1));
		assertTrue(WebLoggerRegistry.get(DeviceStatus.class).isAlarmed(1));
		List<Object[]> on = JobTestHome.query("SELECT ALARM_PK, ALARM_STATE, XVAR_ALARM_ID FROM VAR_ALARMS");
		assertEquals(1, on.size());
		assertEquals(Boolean.TRUE, on.get(0)[1]);
		Object alarmPk = on.get(0)[0];
		assertEquals(1, JobTestHome.query("SELECT * FROM VAR_ALARMS_NOTIFICATIONS WHERE ALARM_PK = ?", alarmPk).size());
		// VARIABLE_ID 2 is the LOG_DATA row for G_1_2, which is tied to this alarm through
		// ALARM_PK.
		assertEquals(1, JobTestHome.query("SELECT * FROM LOG_DATA WHERE VARIABLE_ID = 2 AND ALARM_PK = ?", alarmPk).size());

		change("G_1_1", 40, 1);

		assertFalse(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(1));
		assertFalse(WebLoggerRegistry.get(DeviceStatus.class).isAlarmed(1));
		// The closing row carries ALARM_STATE FALSE, while the opening row keeps TRUE.
		assertEquals(1, JobTestHome.query("SELECT * FROM VAR_ALARMS WHERE ALARM_STATE = FALSE").size());
	}

	/** A condition that clears before delayOn has passed cancels the pending alarm: nothing is recorded. */
	@Test
	void delayOnCancelledWhenConditionClears() throws Exception {
		// Alarm 2 has a delayOn, so its task lies in the future, change does not wait for it, and
		// the alarm is not yet ON.
		change("G_1_3", 150, 2);
		assertFalse(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(2));

		change("G_1_3", 50, 2);

		assertInstanceOf(NotAlarmed.class, context(2).getAlarmState());
		// The context keeps the cancelled task, so its cancelled state can be checked here.
		assertTrue(context(2).getAlarmTask().isCancelled());
		assertTrue(JobTestHome.query("SELECT * FROM VAR_ALARMS").isEmpty());
	}

	/**
	 * With delayOff, a condition that comes back before the delay cancels the OFF procedure and
	 * the alarm stays ON; losing quality while ON starts the OFF procedure.
	 */
	@Test
	void delayOffHysteresisAndQualityLoss() throws Exception {
		// No assertion on the task, because alarm 3 goes ON at once, just as alarm 1 does.
		change("G_1_4", 20, 3);
		assertTrue(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(3));
		// disableNotifications: no notification request
		assertTrue(JobTestHome.query("SELECT * FROM VAR_ALARMS_NOTIFICATIONS").isEmpty());

		change("G_1_4", 5, 3);
		// 5 clears the condition, but the delayOff holds alarm 3 in DeAlarming and it stays ON.
		assertInstanceOf(DeAlarming.class, context(3).getAlarmState());
		// The condition comes back before the delay, which cancels the OFF step and returns the
		// alarm to Alarmed.
		change("G_1_4", 20, 3);
		assertInstanceOf(Alarmed.class, context(3).getAlarmState());
		assertTrue(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(3));

		// Same value but with quality false, and calling calculateAlarms directly without change's
		// wait leaves the delayed OFF task pending.
		JobTestHome.set("G_1_4", ReturnDataType.NUMERIC, 20, false);
		manager.calculateAlarms("G_1_4");
		assertInstanceOf(DeAlarming.class, context(3).getAlarmState());
		// Still one row, because no closing row is written while the OFF delay runs.
		assertEquals(1, JobTestHome.query("SELECT * FROM VAR_ALARMS").size());
	}

	/** A custom alarm with the week condition only goes ON on the days of its mask. */
	@Test
	void customAlarmWeekMask() throws Exception {
		// Only alarm 11's task is waited for, and alarm 10 is read afterwards after the same
		// change of G_1_5.
		change("G_1_5", 1, 11);

		assertFalse(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(10));
		assertTrue(WebLoggerRegistry.get(AlarmStatus.class).isAlarmed(11));
	}
}
