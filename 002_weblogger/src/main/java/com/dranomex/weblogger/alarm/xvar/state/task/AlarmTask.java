/*
 * Runs when an alarm moves from not alarmed to alarmed: it marks the context Alarmed, records the
 * event in the database, then publishes the new status. The database work (the alarm row, an
 * optional notification request and an optional snapshot of variables) and the status update are
 * in separate try blocks. A database failure is therefore only logged, and the status update still
 * runs with the key left at -1. A device-level alarm is added only when the condition references
 * exactly one variable and that variable is not virtual.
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

/**
 * Task eseguito al cambio di stato da non allarmato ad allarmato di un allarme
 */
public class AlarmTask extends BaseAlarmTask {

    private static final Logger logger = LoggerFactory.getLogger(AlarmTask.class);

    public AlarmTask(AlarmContext context) {
        super(context);
    }

    @Override
    public void run() {
        // The state is switched before any database work, so the context counts as alarmed even if
        // the inserts below throw.
        context.setAlarmState(new Alarmed());
        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        logger.debug("Esecuzione task di allarmamento, l'allarme {} è adesso ON", context.getAlarmId());
        Date alarmDate = new Date();
        // Stays -1 when insertAlarmInDB throws, and that value then goes into the AlarmDetail
        // below.
        long alarmPK = -1;
        try {
            Alarm alarm = context.getXvarAlarm();
            alarmPK = insertAlarmInDB(alarmDate, alarm, true);
            // Alarms with notifications disabled still get their alarm row and snapshot, just no
            // notification request.
            if (!alarm.isDisableNotifications()) {
                insertNotificationRequestOnDB(context.getXvarAlarm(), alarmPK);
            }
            // Custom alarms take the snapshot list from getAlarmedGlobalIds instead of
            // getSnapshotGlobalIds; a null, empty or blank list skips the snapshot.
            String globalIds = alarm.getSnapshotGlobalIds();
            if (alarm instanceof CustomAlarm) {
                globalIds = ((CustomAlarm) alarm).getAlarmedGlobalIds();
            }
            if (!StringUtils.isBlank(globalIds)) {
                makeASnapshot(globalIds, alarmPK, alarmDate);
            }
        } catch (Exception e) {
            logger.error("Errore durante l'inserimento dati allarme nel DB", e);
        }
        try {
            WebLoggerRegistry.get(AlarmStatus.class).setAlarm(context.getAlarmId(), new AlarmDetail(alarmDate, context.getAlarmId(), alarmPK));
            if (context.isSingleVariableAlarm()) {
                String alarmedGlobalId = context.getAlarmedGlobalId();
                // Only non-virtual variables are mapped to a device through getDeviceId and added
                // to DeviceStatus.
                if (!xvvarService.isVirtualVar(alarmedGlobalId)) {
                    WebLoggerRegistry.get(DeviceStatus.class).addAlarm(xvarService.getDeviceId(alarmedGlobalId), alarmedGlobalId);
                }
            }
        } catch (Exception e) {
            logger.error("Errore imprevisto durante l'impostazione dello stato di allarme", e);
        }
    }

}
