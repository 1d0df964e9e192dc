/*
 * Runs when a device alarm turns on: it sets the context to DeviceAlarmed, writes an alarm row
 * flagged true for the device id and alarm code, and queues a notification request tied to that
 * row's key. The state changes before the database work, so a failed insert is only logged and the
 * context stays alarmed.
 */
package com.dranomex.weblogger.alarm.device.state.task;

import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.alarm.device.state.DeviceAlarmed;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task eseguito al cambio di stato da non allarmato ad allarmato di un allarme di device
 */
public class DeviceAlarmTask extends BaseDeviceAlarmTask {

    private static final Logger logger = LoggerFactory.getLogger(DeviceAlarmTask.class);

    public DeviceAlarmTask(DeviceAlarmContext context) {
        super(context);
    }

    @Override
    public void run() {
        context.setAlarmState(new DeviceAlarmed());
        logger.debug("Esecuzione task di allarmamento, l'allarme device con deviceId={} ed alarmCode={} è adesso ON", context.getAlarmedDeviceId(), context.getDeviceAlarmCode());
        Date alarmDate = new Date();
        try {
            long alarmPK = insertAlarmInDB(alarmDate, context.getAlarmedDeviceId(), context.getDeviceAlarmCode(), true);
            // Skipped when the insert throws, since no key exists to link the request to.
            insertNotificationRequestOnDB(context.getDeviceAlarmCode(), alarmPK);
        } catch (Exception e) {
            logger.error("Errore durante l'inserimento dati allarme nel DB", e);
        }
    }
}
