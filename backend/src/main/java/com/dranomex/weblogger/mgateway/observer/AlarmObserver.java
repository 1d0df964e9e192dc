package com.dranomex.weblogger.mgateway.observer;

import com.dranomex.weblogger.mgateway.ModbusSlaveManager;
import com.dranomex.weblogger.status.AlarmStatus;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer sugli allarmi. Gestisce l'aggiornamento dei dati
 * nelle variabili di allarme registrate sullo slave del gateway
 * che abbiano lo stesso id allarme di weblogger.
 * 
 */
public class AlarmObserver implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(AlarmObserver.class);
    private final ModbusSlaveManager slaveManager;

    /**
     * @param slaveManager riferimento al gestore degli slave
     */
    public AlarmObserver(ModbusSlaveManager slaveManager) {
        this.slaveManager = slaveManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object obj) {
        // The argument must be the Integer id of the alarm that changed. Any other type fails the
        // cast, and nothing here catches that.
        if (observable instanceof AlarmStatus) {
            AlarmStatus status = (AlarmStatus) observable;
            Integer alarmId = (Integer) obj;
            logger.debug("Aggiornamento allarme {} nel gateway Modbus", alarmId);
            // Only IllegalArgumentException from the update is ignored. Any other exception
            // reaches the caller of notifyObservers.
            try {
                // -1 identifica il device degli allarmi personalizzati
                slaveManager.updateDeviceData(-1, alarmId, status.isAlarmed(alarmId));
            } catch (IllegalArgumentException e) {
                // Non fare nulla, non dovrebbe accadere mai
            }
        }
    }
}
