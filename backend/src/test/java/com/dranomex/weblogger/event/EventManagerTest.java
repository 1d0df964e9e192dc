/*
 * Drives EventManager.calculateEvents with changes to buffer variables and checks what the boolean
 * event state machine does in response. It checks the VAR_EVENTS and LOG_DATA rows, the
 * EventStatus flag and the writes queued on ModbusWriteQueue. Each test builds a fresh home,
 * buffer, write queue and manager. The manager's private eventContexts map is read by reflection
 * to inspect an event's state and its pending task. After each change, a task that is due at once
 * is awaited, so its side effects are visible to the assertions. A delayed task stays pending and
 * is cancelled after the test.
 */
package com.dranomex.weblogger.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.bool.BooleanEventContext;
import com.dranomex.weblogger.event.bool.NotTriggered;
import com.dranomex.weblogger.event.bool.Triggered;
import com.dranomex.weblogger.event.bool.Triggering;
import com.dranomex.weblogger.event.bool.task.BaseTriggerTask;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;

/**
 * EventManager and the boolean event state machine with its TriggerTask/DeTriggerTask: event 1
 * is "$G_1_7 > 10" (delays 0) with a snapshot of G_1_2 and the write action G_1_8=$G_1_7*2;
 * event 2 is "$G_1_9 > 0" with delays of 60 s; event 3 is "$G_1_9 + 1", which is no boolean.
 */
public class EventManagerTest {

	/**
	 * Rebuilt before every test, so event states never carry over from one test to the next.
	 */
	private EventManager manager;

	@BeforeEach
	void setUp() throws Exception {
		JobTestHome.setUp(EventManagerTest.class);
		JobTestHome.set("G_1_7", ReturnDataType.NUMERIC, 0);
		JobTestHome.set("G_1_8", ReturnDataType.NUMERIC, 0);
		JobTestHome.set("G_1_9", ReturnDataType.NUMERIC, 0);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		ModbusVariable target = new ModbusVariable();
		target.setVariableId(8);
		target.setWrite(true);
		target.setReturnDataType(ReturnDataType.NUMERIC);
		// Registers variable 8 of device 1 as a writable numeric Modbus variable under the key
		// "1_8", so the write action G_1_8=... has a target to queue on.
		JobTestHome.xmodVariables.put("1_8", target);
		// A new queue per test, so poll only returns writes made by the current test.
		WebLoggerRegistry.register(new ModbusWriteQueue());
		manager = new EventManager();
	}

	/**
	 * Event 2 waits 60 s before it triggers; cancelling the pending tasks keeps such a task from
	 * firing during a later test.
	 */
	@AfterEach
	void cancelPendingTasks() {
		JobTestHome.cancelPending();
	}

	@SuppressWarnings("unchecked")
	private BooleanEventContext context(int eventId) throws Exception {
		Field f = EventManager.class.getDeclaredField("eventContexts");
		f.setAccessible(true);
		return (BooleanEventContext) ((Map<Integer, EventContext>) f.get(manager)).get(eventId);
	}

	/**
	 * Sets the value with the given quality and tells the manager that this variable changed. When
	 * the event's task has a delay of zero or less it has already started, so the helper waits up
	 * to 5 s for it to finish. A task with a delay, such as event 2's, is left pending, which
	 * keeps that event in Triggering.
	 */
	private void change(String globalId, Object value, boolean quality, int eventId) throws Exception {
		JobTestHome.set(globalId, ReturnDataType.NUMERIC, value, quality);
		manager.calculateEvents(globalId, null);
		BooleanEventContext ctx = context(eventId);
		if (ctx.getEventTask() != null && ctx.getEventTask().getDelay(TimeUnit.MILLISECONDS) <= 0) {
			ctx.getEventTask().get(5, TimeUnit.SECONDS);
		}
	}

	/**
	 * Rising edge: VAR_EVENTS ON row, snapshot row with the event key, EventStatus ON and the JEXL
	 * write queued on the variable's protocol queue; falling edge: OFF row and status cleared.
	 */
	@Test
	void eventTriggersSnapshotsAndWrites() throws Exception {
		// 21 > 10 is a rising edge with no delay; the write action computes 21 × 2 = 42 for G_1_8.
		change("G_1_7", 21, true, 1);

		assertTrue(WebLoggerRegistry.get(EventStatus.class).isEventOn(1));
		List<Object[]> on = JobTestHome.query("SELECT PK, STATE FROM VAR_EVENTS WHERE ID = 1");
		assertEquals(1, on.size());
		assertEquals(Boolean.TRUE, on.get(0)[1]);
		// The snapshot row of G_1_2 is tied to the ON row through its primary key (on.get(0)[0]).
		assertEquals(1, JobTestHome.query("SELECT * FROM LOG_DATA WHERE VARIABLE_ID = 2 AND EVENT_PK = ?", on.get(0)[0]).size());
		VariableWriteData write = WebLoggerRegistry.get(ModbusWriteQueue.class).poll(1);
		assertEquals(8, write.getVariableId());
		assertEquals(0, new BigDecimal("42").compareTo((BigDecimal) write.getVariableValue()));

		// 3 is not > 10, so this is the falling edge.
		change("G_1_7", 3, true, 1);

		assertFalse(WebLoggerRegistry.get(EventStatus.class).isEventOn(1));
		assertEquals(1, JobTestHome.query("SELECT * FROM VAR_EVENTS WHERE ID = 1 AND STATE = FALSE").size());
		// the write action is for the ON edge only
		assertNull(WebLoggerRegistry.get(ModbusWriteQueue.class).poll(1));
	}

	/** Only the edge counts: a value that stays over the threshold does not trigger again. */
	@Test
	void noRetriggerWhileOn() throws Exception {
		change("G_1_7", 21, true, 1);
		// 30 is still > 10, so the condition stays true and no new edge occurs.
		change("G_1_7", 30, true, 1);

		assertEquals(1, JobTestHome.query("SELECT * FROM VAR_EVENTS WHERE ID = 1").size());
	}

	/**
	 * While ON, losing quality keeps the event ON; while the ON delay runs, losing quality cancels
	 * it.
	 */
	@Test
	void qualityLoss() throws Exception {
		change("G_1_7", 21, true, 1);
		// Same value, bad quality: the event stays in Triggered.
		change("G_1_7", 21, false, 1);
		assertInstanceOf(Triggered.class, context(1).getEventState());

		// 5 > 0 starts event 2's 60 s ON delay, so its state is Triggering and no row is written
		// yet.
		change("G_1_9", 5, true, 2);
		assertInstanceOf(Triggering.class, context(2).getEventState());
		change("G_1_9", 5, false, 2);
		assertInstanceOf(NotTriggered.class, context(2).getEventState());
		assertTrue(JobTestHome.query("SELECT * FROM VAR_EVENTS WHERE ID = 2").isEmpty());
	}

	/** Only the first "=" of a write action splits the target from its expression. */
	@Test
	void writeActionExpressionMayHoldEquals() throws Exception {
		JobTestHome.set("G_1_7", ReturnDataType.NUMERIC, 21);
		// An anonymous subclass gives the test access to writeAction; run does nothing because
		// only the write path is checked here.
		var task = new BaseTriggerTask(context(1)) {
			@Override
			public void run() {
			}

			boolean write(String action) {
				return writeAction(action);
			}
		};

		// Splitting at the first "=" gives the target G_1_8 and the expression "$G_1_7 == 21 ? 5 :
		// 6"; since G_1_7 is 21, the value 5 is queued.
		assertTrue(task.write("G_1_8=$G_1_7 == 21 ? 5 : 6"));

		VariableWriteData write = WebLoggerRegistry.get(ModbusWriteQueue.class).poll(1);
		assertEquals(8, write.getVariableId());
		assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) write.getVariableValue()));
	}

	/** A condition whose JEXL result is not a boolean counts as OFF. */
	@Test
	void nonBooleanResultIsOff() throws Exception {
		// For event 3, 5 + 1 evaluates to the number 6, not to a boolean, so the event stays off.
		change("G_1_9", 5, true, 3);

		assertInstanceOf(NotTriggered.class, context(3).getEventState());
		assertTrue(JobTestHome.query("SELECT * FROM VAR_EVENTS WHERE ID = 3").isEmpty());
	}
}
