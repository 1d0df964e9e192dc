package com.dranomex.weblogger.event.bool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pending ON: TriggerTask is scheduled. Repeated ON results do not restart the delay.
 */
public class Triggering implements EventState {
	
	private static final Logger logger = LoggerFactory.getLogger(Triggering.class);

	@Override
	public void trigger(BooleanEventContext context) {}

	@Override
	public void detrigger(BooleanEventContext context) {
		logger.debug("Annullamento procedura di triggering per l'evento {}", context.getEventId());
		// If cancel fails, TriggerTask already ran or is running, so the event is ON and needs the
		// full delayed OFF.
		boolean stopped = context.getEventTask().cancel(/*mayInterruptIfRunning*/false); // Se ha già iniziato l'esecuzione non la interrompo
		if(stopped) { // Il task non ha ancora iniziato l'esecuzione. Annullo la procedura di triggering.
			context.setEventState(new NotTriggered());
			logger.debug("Task correttamente cancellato, l'evento {} è adesso OFF", context.getEventId());
		} else { // Non sono riuscito ad interromperlo, proseguo con la procedura di detriggering
			logger.debug("Task NON cancellato, eseguo la procedura di detriggering");
			Triggered.doDetriggeringProcedure(context);
		}
	}

	@Override
	public void qualityLoss(BooleanEventContext context) {
		// Quality loss is handled exactly like an OFF result while the ON delay is pending.
		detrigger(context); // Se una qualità va male annullo la procedura di triggering
	}

}
