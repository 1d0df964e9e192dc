/*
 * Mirrors device status changes onto the Modbus gateway slave. When a DeviceStatus observable
 * notifies with a DeviceStatusChange, update() reads that device's current state back from the
 * observable. It then either adds or removes the device on the slave manager, or writes the
 * device's global quality or global alarm flag into the matching special variable.
 */
package com.dranomex.weblogger.mgateway.observer;

import com.dranomex.weblogger.mgateway.ModbusSlaveManager;
import com.dranomex.weblogger.mgateway.SpecialVariableEnum;
import com.dranomex.weblogger.status.DeviceStatus;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer di status. Si mette in ascolto sugli eventi di cambiamento degli status dei device.
 * 
 */
public class StatusObserver implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(StatusObserver.class);
    private final ModbusSlaveManager slaveManager;

    /**
     * Costruttore.
     * 
     * @param slaveManager riferimento al gestore degli slave
     */
    public StatusObserver(ModbusSlaveManager slaveManager) {
        this.slaveManager = slaveManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object obj) {

        if (observable instanceof DeviceStatus) {
            DeviceStatus devStatus = (DeviceStatus) observable;
            // The notification argument must be a DeviceStatusChange; any other object fails this
            // cast with ClassCastException.
            DeviceStatus.DeviceStatusChange changes = (DeviceStatus.DeviceStatusChange) obj;

            int deviceId = changes.getDeviceId();

            // The change object only says which kind of change happened and for which device. The
            // new value is read back from devStatus, so the slave receives the state as it is when
            // the notification arrives.
            switch (changes.getChange()) {
                case ONLINE_CHANGE:
                    if (devStatus.isOnline(deviceId)) {
                        // Il device è andato online
                        logger.debug("Il device {} è adesso ONLINE nel gateway Modbus", deviceId);
                        // An online change makes the device present on, or absent from, the slave
                        // as a whole instead of updating one of its variables.
                        slaveManager.addDevice(deviceId);
                    } else {
                        // Il device è andato offline
                        logger.debug("Il device {} è adesso OFFLINE nel gateway Modbus", deviceId);
                        slaveManager.removeDevice(deviceId);
                    }
                    break;
                case GLOBAL_QUALITY_CHANGE:
                    // Aggiorna la variabile con la qualità globale
                    boolean deviceQuality = devStatus.isGlobalQuality(deviceId);
                    logger.debug("Il device {} ha adesso qualità {} nel gateway Modbus", deviceId, deviceQuality);
                    slaveManager.updateDeviceData(deviceId, SpecialVariableEnum.GLOBAL_DEVICE_QUALITY.getVariableId(), deviceQuality);
                    break;
                case ALARM_CHANGE:
                    // Aggiorna la variabile con l'allarme globale
                    boolean deviceAlarmed = devStatus.isAlarmed(deviceId);
                    logger.debug("Il device {} ha adesso allarme globale {} nel gateway Modbus", deviceId, deviceAlarmed);
                    slaveManager.updateDeviceData(deviceId, SpecialVariableEnum.GLOBAL_DEVICE_ALARM.getVariableId(), deviceAlarmed);
                    break;
                // Any other kind of change is ignored.
                default:
                    break;
            }
        }
    }
}
