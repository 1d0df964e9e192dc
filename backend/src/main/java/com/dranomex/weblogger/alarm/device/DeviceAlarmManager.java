/*
 * Holds one alarm state context per device and alarm code, built once at construction from every
 * device in the configuration. The observer and the startup task look contexts up here to raise or
 * clear alarms.
 */
package com.dranomex.weblogger.alarm.device;

import com.dranomex.weblogger.alarm.device.offline.OfflineDeviceAlarmContext;
import com.dranomex.weblogger.alarm.device.state.DeviceAlarmContext;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAlarmManager {
    private static final Logger logger = LoggerFactory.getLogger(DeviceAlarmManager.class);
    
    /**
     * Keyed by device id, then alarm code; only the offline code is filled, so any other code, or
     * a device added after construction, gets null from getDeviceAlarmContext.
     */
    private final Table<Integer, Short, DeviceAlarmContext> deviceAlarmContexts = HashBasedTable.create();
    
    /**
     * Declares Exception because building an OfflineDeviceAlarmContext can throw.
     */
    public DeviceAlarmManager() throws Exception {
        logger.debug("Popolamento device alarm contexts");
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
        
        for(Device device: xcfgService.getDevices()) {
            //popolare tutti gli allarmi
            //attualmente esiste solo l'allarme di offline
            OfflineDeviceAlarmContext deviceAlarmContext;
            deviceAlarmContext = new OfflineDeviceAlarmContext(device.getDeviceId());
            deviceAlarmContexts.put(device.getDeviceId(), DeviceAlarmCodes.OFFLINE_ALARM_CODE, deviceAlarmContext);
        }
    }
    
    public DeviceAlarmContext getDeviceAlarmContext(int deviceId, short deviceAlarmCode) {
        return deviceAlarmContexts.get(deviceId, deviceAlarmCode);
    }
}
