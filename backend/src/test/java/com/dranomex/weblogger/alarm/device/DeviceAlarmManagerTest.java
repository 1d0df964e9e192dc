/*
 * Checks device offline alarms on a fresh test home. The DeviceOnlineChronometerManager and a new
 * DeviceAlarmManager are registered in the registry for each test. The observation task raises the
 * alarms, and waitTask blocks on the scheduled alarm task before the DEV_ALARMS and notification
 * tables are read. Pending tasks are cancelled after each test so that none of them leak into the
 * next.
 */
package com.dranomex.weblogger.alarm.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.status.DeviceStatus;

/**
 * Device offline alarms: StartDeviceAlarmObservationTask alarms the devices found offline (those
 * on a port whose xmod asks for the online check: device 1; device 3's xmod does not, device 2
 * has no port), then DeviceAlarmObserver follows DeviceStatus: back online clears the alarm.
 */
public class DeviceAlarmManagerTest {

	private DeviceAlarmManager manager;

	@BeforeEach
	void setUp() throws Exception {
		JobTestHome.setUp(DeviceAlarmManagerTest.class);
		WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
		manager = new DeviceAlarmManager();
		WebLoggerRegistry.register(manager);
	}

	@AfterEach
	void cancelPendingTasks() {
		JobTestHome.cancelPending();
	}

	private void waitTask(int deviceId) throws Exception {
		DeviceAlarmContext ctx = manager.getDeviceAlarmContext(deviceId, DeviceAlarmCodes.OFFLINE_ALARM_CODE);
		// A device with no pending task leaves nothing to wait for, and otherwise get blocks for
		// up to 5 seconds and rethrows any failure of the task.
		if (ctx.getAlarmTask() != null) {
			ctx.getAlarmTask().get(5, TimeUnit.SECONDS);
		}
	}

	private static List<Object[]> rows() throws Exception {
		// Ordered by ALARM_PK, so the opening row comes before the closing one.
		return JobTestHome.query("SELECT ALARM_PK, DEVICE_ID, ALARM_STATE, ALARM_EVENT_ID FROM DEV_ALARMS ORDER BY ALARM_PK");
	}

	@Test
	void offlineAlarmAndBackOnline() throws Exception {
		new StartDeviceAlarmObservationTask().run();
		waitTask(1);

		List<Object[]> on = rows();
		assertEquals(1, on.size());
		assertEquals(1, ((Number) on.get(0)[1]).intValue());
		assertEquals(Boolean.TRUE, on.get(0)[2]);
		assertEquals(1, JobTestHome.query("SELECT * FROM DEV_ALARMS_NOTIFICATIONS WHERE ALARM_PK = ?", on.get(0)[0]).size());
		// Device 3 gets no task at all, because its xmod does not ask for the online check.
		assertNull(manager.getDeviceAlarmContext(3, DeviceAlarmCodes.OFFLINE_ALARM_CODE).getAlarmTask());

		// Marking device 1 online through the registered DeviceStatus is what the observer reacts
		// to, and the next wait covers the closing task.
		WebLoggerRegistry.get(DeviceStatus.class).setOnline(1, true);
		waitTask(1);

		List<Object[]> all = rows();
		assertEquals(2, all.size());
		assertEquals(Boolean.FALSE, all.get(1)[2]);
		// the closing row belongs to the same alarm event
		assertEquals(on.get(0)[3], all.get(1)[3]);
	}
}
