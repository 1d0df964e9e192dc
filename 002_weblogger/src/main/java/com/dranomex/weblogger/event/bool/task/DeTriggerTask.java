/*
 * Runs when a boolean event turns off. It first marks the context NotTriggered, then records the
 * event in the DB with an optional snapshot of configured globalIds. After that it executes the
 * OFF write actions and OFF scripts through the base class helpers. Finally it removes the event
 * from the active events in EventStatus.
 */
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

public class DeTriggerTask extends BaseTriggerTask {

	private static final Logger logger = LoggerFactory.getLogger(DeTriggerTask.class);

	public DeTriggerTask(BooleanEventContext context) {
		super(context);
	}

	@Override
	public void run() {
		// The state is set before any DB work, so the event counts as OFF even if the insert below
		// fails.
		context.setEventState(new NotTriggered());
		logger.debug("Esecuzione task di detriggering, l'evento {} è adesso OFF", context.getEventId());

		Date eventDate = context.getEventDate() == null ? new Date() : context.getEventDate();
		try {
			Event event = context.getEvent();

			// The returned key links the snapshot rows to this event record.
			long eventPK = EventDbHelper.insertEventInDB(eventDate, event, false);

			// Eseguo lo snapshot se sono configurati dei globalId
			if (!StringUtils.isBlank(event.getSnapshotGlobalIds())) {
				EventDbHelper.makeASnapshot(event.getSnapshotGlobalIds(), eventPK, eventDate);
			}

			// Scrivo sulle variabili
			if (event.getEventOFFWriteActions() != null) {

				// Eseguo operazioni di scrittura
				String[] writeActions = event.getEventOFFWriteActions().split(",");
				// split always returns at least one element, so an empty action string still
				// produces one entry, which writeAction rejects because it has no value. Scripts
				// are reached only inside this branch, so they run only when OFF write actions are
				// non-null.
				if (writeActions.length > 0) {
					for (String action : writeActions) {
						writeAction(action);
					}
				}
				// Eseguo Lo script
				String[] execScript = event.getEventOFFExecScript() == null ? new String[0] : event.getEventOFFExecScript().split(",");
				if (execScript.length > 0) {
					for (String action : execScript) {
						execScript(action);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Errore durante l'inserimento dati evento nel DB", e);
		}
		// A separate try means the event leaves the active list even when the DB insert or the
		// actions failed.
		try {
			// tolgo l'evento dalla lista degli eventi attivi
			WebLoggerRegistry.get(EventStatus.class).removeEvent(context.getEventId());
		} catch (Exception e) {
			logger.error("Errore imprevisto durante l'impostazione dello stato di evento", e);
		}
	}
}
