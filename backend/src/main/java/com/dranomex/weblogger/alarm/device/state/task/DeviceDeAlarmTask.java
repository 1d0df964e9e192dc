/*
 * Runs when a device alarm clears: it sets the context to DeviceNotAlarmed, then writes an alarm
 * row flagged false for the device id and alarm code and queues a notification request for that
 * row. Notifications are requested on both transitions, with no disable flag checked here.
 */
package com.dranomex.weblogger.alarm.device.state.task;

import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.alarm.device.state.DeviceNotAlarmed;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task eseguito al cambio di stato da allarmato a non allarmato di un allarme di device
 */
public class DeviceDeAlarmTask extends BaseDeviceAlarmTask {

    private static final Logger logger = LoggerFactory.getLogger(DeviceDeAlarmTask.class);

    public DeviceDeAlarmTask(DeviceAlarmContext context) {
        super(context);
    }

    @Override
    public void run() {
        context.setAlarmState(new DeviceNotAlarmed());
        logger.debug("Esecuzione task di deallarmamento, l'allarme device con deviceId={} ed alarmCode={} è adesso OFF", context.getAlarmedDeviceId(), context.getDeviceAlarmCode());
        Date alarmDate = new Date();
        try {
            // The last argument is false here and true in DeviceAlarmTask, which is the only
            // difference between the two inserts.
            long alarmPK = insertAlarmInDB(alarmDate, context.getAlarmedDeviceId(), context.getDeviceAlarmCode(), false);
            insertNotificationRequestOnDB(context.getDeviceAlarmCode(), alarmPK);
        } catch (Exception e) {
            logger.error("Errore durante l'inserimento dati allarme nel DB", e);
        }
    }
}
