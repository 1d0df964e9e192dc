/*
 * Initial state of every context: only an on result acts, starting the delayed on procedure that
 * DeAlarming also reuses.
 */
package com.dranomex.weblogger.alarm.xvar.state;

import com.dranomex.weblogger.alarm.xvar.state.task.AlarmTask;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotAlarmed implements AlarmState {
	private static final Logger logger = LoggerFactory.getLogger(NotAlarmed.class);

	@Override
	public void alarm(AlarmContext context) {
		doAlarmProcedure(context);
	}

	@Override
	public void dealarm(AlarmContext context) {
		//non fare nulla
	}

	@Override
	public void qualityLoss(AlarmContext context) {
		//non fare nulla
	}

	public static void doAlarmProcedure(AlarmContext context) {
		logger.debug("Inizio procedura di allarmamento, allarme {} on tra {} ms", context.getAlarmId(), context.getXvarAlarm().getDelayOn());
		// Switching to Alarming first makes further on results no-ops. For example, with delayOn
		// 5000 the AlarmTask runs about 5 s later unless Alarming.dealarm cancels it, and the
		// future is kept in the context for that cancel.
		context.setAlarmState(new Alarming());
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
	    context.setAlarmTask(scheduler.schedule(new AlarmTask(context), context.getXvarAlarm().getDelayOn(), TimeUnit.MILLISECONDS));
	}

}
