/*
 * Reacts to online status changes published by DeviceStatus by raising or clearing the offline
 * alarm of the device concerned.
 */
package com.dranomex.weblogger.alarm.device;

import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.status.DeviceStatus.DeviceStatusChange;
import com.dranomex.weblogger.status.DeviceStatus.DeviceStatusChangeEnum;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAlarmObserver implements Observer {
    private static final Logger logger = LoggerFactory.getLogger(DeviceAlarmObserver.class);
    
    @Override
    public void update(Observable observable, Object data) {
        // Anything other than a DeviceStatusChange, or a change other than ONLINE_CHANGE, is
        // ignored.
        if(!(data instanceof DeviceStatusChange)) {
            return;
        }
        DeviceStatus deviceStatus = (DeviceStatus) observable;
        DeviceStatusChange change = (DeviceStatusChange)data;
        if(!DeviceStatusChangeEnum.ONLINE_CHANGE.equals(change.getChange())) {
            return;
        }
        logger.debug("Ricevuto messaggio di cambiamento stato online di un device");
        DeviceAlarmManager manager = WebLoggerRegistry.get(DeviceAlarmManager.class);
        DeviceAlarmContext deviceAlarmContext = manager.getDeviceAlarmContext(change.getDeviceId(), DeviceAlarmCodes.OFFLINE_ALARM_CODE);
        // The status is read from the observable, not from the change, so the action follows the
        // state at delivery time: online clears the alarm, offline raises it.
        if(deviceStatus.isOnline(change.getDeviceId())) {
            deviceAlarmContext.dealarm();
        }
        else {
            deviceAlarmContext.alarm();
        }
    }
}
