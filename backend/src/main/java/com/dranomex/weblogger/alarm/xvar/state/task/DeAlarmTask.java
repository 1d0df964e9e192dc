/*
 * Runs the de-alarm step for one alarm held in the shared AlarmContext. It first switches the
 * context to the NotAlarmed state, then records the "off" event in the database, saves a
 * notification request unless notifications are disabled, and takes a snapshot when snapshot
 * global ids are set. Finally it removes the alarm from the shared AlarmStatus and, for a
 * single-variable alarm on a non-virtual variable, from that variable's device in DeviceStatus.
 * Two separate try blocks keep a database failure from blocking the status cleanup.
 */
package com.dranomex.weblogger.alarm.xvar.state.task;

import com.dranomex.weblogger.alarm.xvar.state.AlarmContext;
import com.dranomex.weblogger.alarm.xvar.state.NotAlarmed;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeAlarmTask extends BaseAlarmTask {

	private static final Logger logger = LoggerFactory.getLogger(DeAlarmTask.class);
	
	public DeAlarmTask(AlarmContext pContext) {
		super(pContext);
	}

	@Override
	public void run() {
		
		// The state changes before any database work, so the context reads as not alarmed even if
		// every later step throws.
		context.setAlarmState(new NotAlarmed());

		// Servizi necessari per distinguere le variabili standard da quelle virtuali
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
				
		logger.debug("Esecuzione task di deallarmamento, l'allarme {} è adesso OFF", context.getAlarmId());
		
		// One timestamp is shared by the alarm record and the snapshot, so both carry the same
		// instant.
		Date alarmDate = new Date();
		try {
			
			Alarm alarm = context.getXvarAlarm();
			// The returned key links the notification request and the snapshot to this alarm
			// record.
			long alarmPK = insertAlarmInDB(alarmDate, alarm, false);
			
			// La chiamata è necessaria per salvare il comando di notifica
			if(!alarm.isDisableNotifications()) {
				this.insertNotificationRequestOnDB(context.getXvarAlarm(), alarmPK);
			}
			
			if (!StringUtils.isBlank(alarm.getSnapshotGlobalIds())) {
				makeASnapshot( (alarm.getSnapshotGlobalIds()), alarmPK, alarmDate);
			}
			
		} catch (Exception e) {
			logger.error("Errore durante l'inserimento dati allarme nel DB", e);
		}

		// Kept apart from the database block, so the alarm is cleared from the status maps even
		// when the insert failed.
		try {
			WebLoggerRegistry.get(AlarmStatus.class).removeAlarm(context.getAlarmId());
			
			// Se si tratta di un allarme legato ad una singola variabile, rimuovo la segnalazione d'allarme anche dallo stato del dispositivo
			if( context.isSingleVariableAlarm() ) {
				String alarmedGlobalId = context.getAlarmedGlobalId();
				// Virtual variables are skipped, so the device id is looked up only for standard
				// variables.
				if( !xvvarService.isVirtualVar(alarmedGlobalId) ) {
					WebLoggerRegistry.get(DeviceStatus.class).removeAlarm(xvarService.getDeviceId(alarmedGlobalId), alarmedGlobalId);
				}
			}
		}
		catch (Exception e) {
			logger.error("Errore imprevisto durante l'impostazione dello stato di allarme", e);
		}
	}

}
