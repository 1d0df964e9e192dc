/*
 * Idle state of a boolean event: a trigger starts the delayed switch-on, while detrigger and
 * quality loss are ignored.
 */
package com.dranomex.weblogger.event.bool;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.bool.task.TriggerTask;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotTriggered implements EventState {

	private static final Logger logger = LoggerFactory.getLogger(NotTriggered.class);
	
	@Override
	public void trigger(BooleanEventContext context) {
		doTriggeringProcedure(context);
	}

	@Override
	public void detrigger(BooleanEventContext context) {}

	@Override
	public void qualityLoss(BooleanEventContext context) {}

	/**
	 * Shared with DeTriggering, which calls it when it cannot cancel a pending switch-off task.
	 */
	public static void doTriggeringProcedure(BooleanEventContext context) {
		logger.debug("Inizio procedura di triggering, trigger {} on tra {} ms", context.getEventId(), context.getEvent().getDelayOn());

		// The state moves to Triggering before scheduling, so a detrigger arriving during the
		// delay finds Triggering and can cancel the stored task.
		context.setEventState(new Triggering());
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		context.setEventTask(scheduler.schedule(new TriggerTask(context), context.getEvent().getDelayOn(), TimeUnit.MILLISECONDS));
	}

}
