/*
 * Active state of a boolean event: only a detrigger acts, starting the delayed switch-off;
 * repeated triggers and quality loss change nothing.
 */
package com.dranomex.weblogger.event.bool;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.bool.task.DeTriggerTask;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Triggered implements EventState {

	private static final Logger logger = LoggerFactory.getLogger(Triggered.class);
	
	@Override
	public void trigger(BooleanEventContext context) {}

	@Override
	public void detrigger(BooleanEventContext context) {
		doDetriggeringProcedure(context);
	}

	@Override
	public void qualityLoss(BooleanEventContext context) {}

	/**
	 * Also called by Triggering when its pending switch-on task could not be cancelled.
	 */
	public static void doDetriggeringProcedure(BooleanEventContext context) {
		logger.debug("Inizio procedura di detriggering, evento {} off tra {} ms", context.getEventId(), context.getEvent().getDelayOff());
		
		// Setting DeTriggering first lets a trigger within the delayOff window cancel the task
		// stored next and return to Triggered.
		context.setEventState(new DeTriggering());
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
		context.setEventTask(scheduler.schedule(new DeTriggerTask(context), context.getEvent().getDelayOff(), TimeUnit.MILLISECONDS));
	}
	
}
