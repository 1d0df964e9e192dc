/*
 * Startup task that raises the offline alarm for each configured device already offline, then
 * subscribes a DeviceAlarmObserver so later changes are handled as events. getInitialDelay
 * supplies the onlineScan.initialDelay setting from weblogger-core.properties.
 */
package com.dranomex.weblogger.alarm.device;

import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartDeviceAlarmObservationTask implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(StartDeviceAlarmObservationTask.class);
    
    public static int getInitialDelay() {
        return WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties").getInt("onlineScan.initialDelay");
    }
    
    @Override
    public void run() {
        logger.debug("Controllo stato online dei devices attivi");
        DeviceAlarmManager manager = WebLoggerRegistry.get(DeviceAlarmManager.class);
        DeviceStatus status = WebLoggerRegistry.get(DeviceStatus.class);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        
        
        for(Device device: xcfgService.getDevices()) {
            // Devices with no port id are skipped and get no startup alarm.
            if(device.getPortId() == null) {
                continue;
            }
            boolean online = status.isOnline(device.getDeviceId());
            // Online devices are left untouched; the scan only raises alarms and never clears
            // them.
            if(!online) {
                logger.debug("Trovato device offline: deviceId={}, desc={}", device.getDeviceId(), device.getDescription());
                DeviceAlarmContext deviceAlarmContext = manager.getDeviceAlarmContext(device.getDeviceId(), DeviceAlarmCodes.OFFLINE_ALARM_CODE);
                deviceAlarmContext.alarm();
            }
        }
        logger.debug("Registrazione dell'observer sullo stato online dei devices");
        // Because the observer is registered after the loop, a status change that happens during
        // the scan reaches no observer; each call to run registers another one.
        WebLoggerRegistry.get(DeviceStatus.class).addObserver(new DeviceAlarmObserver());
    }
    
}
