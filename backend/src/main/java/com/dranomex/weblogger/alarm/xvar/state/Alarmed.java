/*
 * State reached once AlarmTask has fired. A repeated on result is ignored. An off result or a
 * quality loss both start the delayed off procedure, which Alarming also reuses through the static
 * doDealarmProcedure.
 */
package com.dranomex.weblogger.alarm.xvar.state;

import com.dranomex.weblogger.alarm.xvar.state.task.DeAlarmTask;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Alarmed implements AlarmState {
	private static final Logger logger = LoggerFactory.getLogger(Alarmed.class);

	@Override
	public void alarm(AlarmContext context) {
		//non fare nulla
	}

	@Override
	public void dealarm(AlarmContext context) {
		// se l'allarme era stato appena avviato aspetto un po prima di procedere
		if (context.getAlarmTask()!=null) {
			// Mi assicuro di aspettare solo 30 secondi al massimo (200 ms alla volta)
			int n=0;
			// Waits for the task that set this state to finish, polling every 200 ms with n
			// counting elapsed milliseconds, so it makes at most 150 sleeps (30000 ms).
			while (!context.getAlarmTask().isDone() && n<30*1000) {
				try {
					logger.warn("Aspetto ad avviare la procedura di dealarming finchè quella di alarming non è terminata");
					n+=200;
					Thread.sleep(200);
				} catch (InterruptedException e) {}
			}
		}
		doDealarmProcedure(context);
	}

	@Override
	public void qualityLoss(AlarmContext context) {
		doDealarmProcedure(context);
	}

	public static void doDealarmProcedure(AlarmContext context) {
		logger.debug("Inizio procedura di deallarmamento, allarme {} off tra {} ms", context.getAlarmId(), context.getXvarAlarm().getDelayOff());
		// The state changes before scheduling so that an on result during delayOff reaches
		// DeAlarming.alarm, which cancels the task stored here.
		context.setAlarmState(new DeAlarming());
		ScheduledExecutorService scheduler = WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
	    context.setAlarmTask(scheduler.schedule(new DeAlarmTask(context), context.getXvarAlarm().getDelayOff(), TimeUnit.MILLISECONDS));
	}
}
