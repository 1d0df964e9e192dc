package com.dranomex.weblogger.alarm.xvar.state;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Alarming implements AlarmState {
	private static final Logger logger = LoggerFactory.getLogger(Alarming.class);

	@Override
	public void alarm(AlarmContext context) {
		//non fare nulla
	}

	@Override
	public void dealarm(AlarmContext context) {
		logger.debug("Annullamento procedura di allarmamento per l'allarme {}", context.getAlarmId());
		// cancel(false) never interrupts a running AlarmTask. It returns false once the task has
		// started or finished, so the alarm is, or is about to be, ON.
		boolean cancelled = context.getAlarmTask().cancel(false);
		if (cancelled) {
			context.setAlarmState(new NotAlarmed());
			logger.debug("Task correttamente cancellato, l'allarme {} è adesso OFF", context.getAlarmId());
		} else {
			// se l'allarme era stato appena avviato aspetto un po prima di procedere
			// Mi assicuro di aspettare solo 30 secondi al massimo (200 ms alla volta)
			int n=0;
			// Same bounded wait as in Alarmed: at most 150 sleeps of 200 ms.
			while (!context.getAlarmTask().isDone() && n<30*1000) {
				try {
					logger.warn("Aspetto ad avviare la procedura di dealarming finchè quella di alarming non è terminata");
					n+=200;
					Thread.sleep(200);
				} catch (InterruptedException e) {}
			}
			logger.debug("Task NON cancellato, eseguo la procedura di deallarmamento");
			Alarmed.doDealarmProcedure(context);
		}
	}

	@Override
	public void qualityLoss(AlarmContext context) {
		// Quality loss while the alarm is pending is treated like the condition going false.
		dealarm(context);
	}
}
