package com.dranomex.weblogger.mgateway.observer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.mgateway.ModbusSlaveManager;
import com.dranomex.weblogger.mgateway.mapper.VirtualVariablesDeviceFactory;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer sulle variabili di weblogger. Si mette in ascolto sui singoli eventi di aggiornamento delle variabili
 * e replica il dato sullo slave della variabile mappata corrispondente.
 * 
 */
public class PlantVariablesObserver implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(PlantVariablesObserver.class);
    private final ModbusSlaveManager slaveManager;

    /**
     * @param slaveManager riferimento al gestore degli slave
     */
    public PlantVariablesObserver(ModbusSlaveManager slaveManager) {
        this.slaveManager = slaveManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object obj) {
        // Receives the same Data notifications as DataObserver. Here the global id is looked up
        // among the virtual variables instead.
        if (observable instanceof Data) {
            Data varData = (Data) observable;
            update(varData);
        }
    }

    /**
     * Aggiorna il valore della variabile in base alla sua mappatura.
     * 
     * @param varData istanza della variabile
     */
    private void update(Data varData) {
        String globalId = varData.getGlobalId();
        logger.debug("Aggiornamento variabile d'impianto {} nel gateway Modbus", globalId);

        try {
            XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

            // A failing lookup or update, other than IllegalArgumentException, ends in the outer
            // catch, which logs only the global id.
            Xvvar xvvar = xvvarService.getVirtualVar(globalId);
            try {
                // XML_DEVICE_ID targets the device built by VirtualVariablesDeviceFactory. The raw
                // value is written with no inverse scaling.
                slaveManager.updateDeviceData(VirtualVariablesDeviceFactory.XML_DEVICE_ID, xvvar.getVariableId(), varData.getValue());
            } catch (IllegalArgumentException e) {
                // Non fare nulla, non dovrebbe accadere mai
            }
        } catch (Exception e) {
            // Stampa solo il messaggio d'errore
            logger.error("Errore durante l'aggiornamento della variabile d'impianto {} nel gateway Modbus", globalId);
        }
    }

}
