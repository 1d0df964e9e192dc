package com.dranomex.weblogger.event.bool.task;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.event.EventDbHelper;
import com.dranomex.weblogger.event.bool.BooleanEventContext;
import com.dranomex.weblogger.event.bool.NotTriggered;
import com.dranomex.weblogger.schema.xvar.Event;
import com.dranomex.weblogger.status.EventStatus;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs when the OFF delay expires. It commits the event as OFF, records it and runs the OFF
 * actions.
 */
public class DeTriggerTask extends BaseTriggerTask {

	private static final Logger logger = LoggerFactory.getLogger(DeTriggerTask.class);

	public DeTriggerTask(BooleanEventContext context) {
		super(context);
	}

	@Override
	public void run() {

		// The state is set first, so a failure in the DB work below cannot leave the context in
		// DeTriggering.
		context.setEventState(new NotTriggered()); // Imposto lo stato a NotTriggered
		logger.debug("Esecuzione task di detriggering, l'evento {} è adesso OFF", context.getEventId());
		// The context's event date is preferred; otherwise now. The same timestamp is used for the
		// record and the snapshot.
		Date eventDate = (context.getEventDate()==null) ? new Date() : context.getEventDate();

		// One exception skips every remaining action in this block. The status update below still
		// runs.
		try {

			// Inserisco l'evento in tabella degli eventi
			Event evt = context.getEvent();
			long eventPK = EventDbHelper.insertEventInDB(eventDate, evt, false);

			// Se sono configurate variabili di snapshot, faccio uno snapshot dei dati.
			if( !StringUtils.isBlank( evt.getSnapshotGlobalIds() )) {
				EventDbHelper.makeASnapshot(evt.getSnapshotGlobalIds(), eventPK, eventDate);
			}

			//Eseguo le eventuali scritture
			if(evt.getEventOFFWriteActions() != null) {
				String[] writeActions = evt.getEventOFFWriteActions().split(",");
				if(writeActions.length > 0) { // Esiste almeno una azione di scrittura da fare
					for(String wa : writeActions) {
						// Entries containing "java -jar" run as scripts and the rest as writes.
						// Entries are comma-separated, so they cannot contain commas.
						if(wa.contains("java -jar")) {// Se è uno script divento EXECSCRIPT
							execScript(wa);
						} else { // Altrimenti rimango in ACTION_WRITE
							writeAction(wa);
						}
					}
				}
			}

			//Eseguo le eventuali esecuzioni di script
			if(evt.getEventOFFExecScript() != null) {
				String[] execScripts = evt.getEventOFFExecScript().split(",");
				if (execScripts.length > 0 ) { // Esiste almeno un programma di esecuzione
					for(String execScript : execScripts) {
						execScript(execScript);
					}
				}
			}
		} catch (Exception e) {
			// In caso di errore lo stato dell'evento è comunque settato.
			logger.error("Errore durante l'inserimento dati evento nel DB", e);
		}

		// Kept in its own try so the OFF status is cleared even when recording or actions failed.
		try {
			// Imposto lo stato dell'allarme a OFF
			WebLoggerRegistry.get(EventStatus.class).removeEvent(context.getEventId());
		} catch (Exception e2) {
			logger.error("Errore imprevisto durante l'impostazione dello stato di evento", e2);
		}

	}

}
