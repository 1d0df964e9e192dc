package com.dranomex.weblogger.mgateway.observer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBufferUpdater;
import com.dranomex.weblogger.mgateway.ModbusSlaveManager;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.xmod.Scale;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer sulle variabili di weblogger. Si mette in ascolto sui singoli eventi di aggiornamento delle variabili
 * e replica il dato sullo slave della variabile mappata corrispondente, applicando la scalatura inversa
 * xvar e xmod, se definite.
 * 
 */
public class DataObserver implements Observer {

    private static final Logger logger = LoggerFactory.getLogger(DataObserver.class);
    private final ModbusSlaveManager slaveManager;

    /**
     * @param slaveManager riferimento al gestore degli slave
     */
    public DataObserver(ModbusSlaveManager slaveManager) {
        this.slaveManager = slaveManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(Observable observable, Object obj) {
        // Any failure, such as a missing xvar item or a non-numeric value, is logged by message
        // only, without a stack trace, and is not rethrown to the notifying Data.
        try {
            if (observable instanceof Data) {
                Data varData = (Data) observable;
                updateDeviceData(varData);
            }
        } catch (Exception e) {
            // Stampa solo il messaggio d'errore
            logger.error(e.getMessage());
        }
    }

    /**
     * Aggiorna il valore della variabile in base alla sua mappatura.
     * 
     * @param varData istanza della variabile
     */
    private void updateDeviceData(Data varData) {
        logger.debug("Aggiornamento variabile {} nel gateway Modbus", varData.getGlobalId());

        XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
        XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
        XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);

        XvarElement xvarVariable = xvarService.getItem(varData.getGlobalId().toString()).getXvarElement();
        int deviceId = xvarVariable.getDeviceId();

        try {
            Variable xmodVar = xmodService.getVariable(xcfgService.getDeviceXmodKey(deviceId), xvarVariable.getVariableId());
            // Scaling is undone in a fixed order, xvar first and then xmod. Swapping the two steps
            // changes the result whenever both are defined.
            Object newValue = varData.getValue();
            // Applica scalatura inversa xvar
            BigDecimal xvarScaleFactor = xvarVariable.getScaleFactor();
            BigDecimal xvarOffset = xvarVariable.getOffset();
            // Either the scale factor or the offset alone triggers the inverse xvar step. The
            // value must be a Number here, or the cast fails.
            if (xvarScaleFactor != null || xvarOffset != null) {
                logger.debug("Applicazione scalatura inversa xvar");
                newValue = DataBufferUpdater.getXvarUnscaledValue((Number) newValue, xvarOffset, xvarScaleFactor);
            }
            // Applica scalatura inversa per le variabili xmod che la definiscono
            if (newValue instanceof Number && (Object) xmodVar instanceof ModbusVariable && xmodVar.getScale() != null) {
                // Only ModbusVariable entries with a Scale and a numeric value get the xmod step.
                // The cast to Object lets the instanceof check compile against the declared
                // Variable type.
                logger.debug("Applicazione scalatura inversa xmod");
                Scale xmodScale = xmodVar.getScale();
                newValue = DataBufferUpdater.getXmodUnscaledValue((Number) newValue, xmodScale);
            }
            // The value is written under the xvar variable id: unscaled where scaling is defined,
            // otherwise as received.
            slaveManager.updateDeviceData(deviceId, xvarVariable.getVariableId(), newValue);
        } catch (IllegalArgumentException e) {
            // Non fare nulla, non dovrebbe accadere mai
        }
    }
}
