package com.dranomex.weblogger.event.bool.task;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventDbHelper;
import com.dranomex.weblogger.event.EventDetail;
import com.dranomex.weblogger.event.bool.BooleanEventContext;
import com.dranomex.weblogger.event.bool.Triggered;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.status.EventStatus;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs when the ON delay expires. It commits the event as ON, records it and runs the ON actions.
 */
public class TriggerTask extends BaseTriggerTask {

	private static final Logger logger = LoggerFactory.getLogger(TriggerTask.class);

	public TriggerTask(BooleanEventContext context) {
		super(context);
	}

	@Override
	public void run() {
		
		// The state is set first, so a failure below cannot leave the context in Triggering.
		context.setEventState(new Triggered()); // Imposto lo stato a Triggered
		logger.debug("Esecuzione task di triggering, l'evento {} è adesso ON", context.getEventId());
		// The context's event date is preferred; otherwise now. The same value goes to the DB, the
		// snapshot and EventDetail.
		Date eventDate = (context.getEventDate()==null) ? new Date() : context.getEventDate();
		long eventPK = (long) -1;
		
		try {

			// Inserisco l'evento in tabella degli eventi
			Event evt = context.getEvent();
			// true marks this record as the ON transition; DeTriggerTask passes false.
			eventPK = EventDbHelper.insertEventInDB(eventDate, evt, true);

			// Se sono configurate variabili di snapshot, faccio uno snapshot dei dati.
			if(!StringUtils.isBlank(evt.getSnapshotGlobalIds())) {
				EventDbHelper.makeASnapshot(evt.getSnapshotGlobalIds(), eventPK, eventDate);
			}
			//Eseguo le eventuali scritture
			if(evt.getEventONWriteActions() != null) {
				String[] writeActions = evt.getEventONWriteActions().split(",");
				if(writeActions.length > 0) { // Esiste almeno una azione di scrittura da fare
					for(String wa : writeActions) {
						// Entries containing "java -jar" run as scripts and the rest as writes.
						// Splitting on commas forbids commas inside an entry.
						if(wa.contains("java -jar")) {// Se è uno script divento EXECSCRIPT
							this.execScript(wa);
						} else { // Altrimenti rimango in ACTION_WRITE
							this.writeAction(wa);
						}
					}
				}
			}

			//Eseguo le eventuali esecuzioni di script
			if(evt.getEventONExecScript() != null) {
				String[] execScripts = evt.getEventONExecScript().split(",");
				if (execScripts.length > 0 ) { // Esiste almeno un programma di esecuzione
					for(String execScript : execScripts) {
						execScript(execScript);
					}
				}
			}

		} catch (Exception e) {
			// In caso di errore lo stato dell'evento è comunque settato.
			logger.error("Errore durante l'inserimento dati allarme nel DB", e);
		}
		
		// Kept in its own try so the ON status is published even when recording or actions failed.
		try {
			// Imposto lo stato dell'allarme a ON
			WebLoggerRegistry.get(EventStatus.class).setEvent(context.getEventId(), new EventDetail(eventDate, context.getEventId(), false));
		} catch (Exception e2) {
			logger.error("Errore imprevisto durante l'impostazione dello stato dell'evento", e2);
		}
	}

}
