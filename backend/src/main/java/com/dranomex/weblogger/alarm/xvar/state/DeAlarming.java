/*
 * State while an off task is pending. An on result cancels it and returns to Alarmed without
 * recording anything new; off results and quality losses are ignored.
 */
package com.dranomex.weblogger.alarm.xvar.state;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeAlarming implements AlarmState {
	private static final Logger logger = LoggerFactory.getLogger(DeAlarming.class);

	@Override
	public void alarm(AlarmContext context) {
		logger.debug("Annullamento procedura di deallarmamento per l'allarme {}", context.getAlarmId());
		// cancel(false) does not interrupt a running task; false means the off task already ran,
		// so a fresh delayed on procedure starts.
		boolean cancelled = context.getAlarmTask().cancel(false);
		if (cancelled) {
			context.setAlarmState(new Alarmed());
			logger.debug("Task correttamente cancellato, l'allarme {} è adesso ON", context.getAlarmId());
		} else {
			logger.debug("Task NON cancellato, eseguo la procedura di allarmamento");
			NotAlarmed.doAlarmProcedure(context);
		}
	}

	@Override
	public void dealarm(AlarmContext context) {
		//non fare nulla
	}

	@Override
	public void qualityLoss(AlarmContext context) {
		//non fare nulla
	}
}
