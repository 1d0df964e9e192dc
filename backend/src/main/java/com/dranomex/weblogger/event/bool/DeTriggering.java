package com.dranomex.weblogger.event.bool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pending OFF: delayed DeTriggerTask is scheduled. A further OFF or quality loss leaves the
 * countdown running.
 */
public class DeTriggering implements EventState {

	private static final Logger logger = LoggerFactory.getLogger(DeTriggering.class);
	
	@Override
	public void trigger(BooleanEventContext context) {
		
		logger.debug("Annullamento procedura di detriggering per l'evento {}", context.getEventId());
		// cancel(false) is false once the task has run or started. The event is then OFF, so a
		// full delayed ON is started.
		boolean stopped = context.getEventTask().cancel(/*mayInterruptIfRunning*/false); // Se ha già iniziato l'esecuzione non la interrompo
		if(stopped) { // Il task non ha ancora iniziato l'esecuzione. Annullo la procedura di detriggering.
			context.setEventState(new Triggered());
			logger.debug("Task correttamente cancellato, l'evento {} è adesso ON", context.getEventId());
		} else { // Non sono riuscito ad interromperlo, proseguo con la procedura di triggering
			logger.debug("Task NON cancellato, eseguo la procedura di triggering");
			NotTriggered.doTriggeringProcedure(context);
		}
	}

	@Override
	public void detrigger(BooleanEventContext context) {}

	@Override
	public void qualityLoss(BooleanEventContext context) {}

}
