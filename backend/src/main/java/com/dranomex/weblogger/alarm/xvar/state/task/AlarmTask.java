/*
 * Runs on the scheduler after delayOn to turn an alarm on. It marks the context Alarmed, writes
 * the history row, adds notification requests and a variable snapshot, then records the active
 * alarm in AlarmStatus and, for single-variable alarms, in DeviceStatus. The two try blocks are
 * independent, so a database failure still lets the status update run, with alarmPK left at -1.
 */
package com.dranomex.weblogger.alarm.xvar.state.task;

import com.dranomex.weblogger.alarm.xvar.AlarmDetail;
import com.dranomex.weblogger.alarm.xvar.state.AlarmContext;
import com.dranomex.weblogger.alarm.xvar.state.Alarmed;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmTask extends BaseAlarmTask {
	private static final Logger logger = LoggerFactory.getLogger(AlarmTask.class);

	public AlarmTask(AlarmContext context) {
		super(context);
	}

	@Override
	public void run() {
		// Set before the slow database work, so an off result meanwhile goes to Alarmed.dealarm,
		// which waits for this task to finish.
		context.setAlarmState(new Alarmed());
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		logger.debug("Esecuzione task di allarmamento, l'allarme {} è adesso ON", context.getAlarmId());
		
		Date alarmDate = new Date();
		long alarmPK = -1;
		try {
			Alarm alarm = context.getXvarAlarm();
			alarmPK = insertAlarmInDB(alarmDate, alarm, true);
			if (!alarm.isDisableNotifications()) {
				// Se le notifiche non sono disabilitate, genero la richiesta di notifica nel DB.
				insertNotificationRequestOnDB(context.getXvarAlarm(), alarmPK);
			}
			String globalIds = alarm.getSnapshotGlobalIds();
			if (alarm instanceof CustomAlarm) {
				// A CustomAlarm snapshots its own alarmed ids instead of the configured snapshot
				// ids; a blank list skips the snapshot.
				globalIds = ((CustomAlarm)alarm).getAlarmedGlobalIds();
			}
			if (! StringUtils.isBlank(globalIds)) {
				makeASnapshot(globalIds, alarmPK, alarmDate);
			}
		} catch (Exception e) {
			logger.error("Errore durante l'inserimento dati allarme nel DB",e);
		}
		try {
			// The AlarmDetail carries alarmPK so the later off row can read it back as its event
			// id.
			WebLoggerRegistry.get(AlarmStatus.class).setAlarm(context.getAlarmId(), new AlarmDetail(alarmDate, context.getAlarmId(), alarmPK));
			if (context.isSingleVariableAlarm()) {
				String alarmedGlobalId = context.getAlarmedGlobalId();
				if (!xvvarService.isVirtualVar(alarmedGlobalId)) {
					//se la devo considerare per il device status
					WebLoggerRegistry.get(DeviceStatus.class).addAlarm(xvarService.getDeviceId(alarmedGlobalId), alarmedGlobalId);
				}
			}
		} catch (Exception e) {
			logger.error("Errore imprevisto durante l'impostazione dello stato di allarme", e);
		}
	}
	
}
