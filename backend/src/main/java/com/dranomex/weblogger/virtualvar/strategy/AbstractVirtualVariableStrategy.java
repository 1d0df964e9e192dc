package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the strategies. It writes results to the data buffer and checks that parameter
 * variables exist and hold numbers.
 */
public abstract class AbstractVirtualVariableStrategy implements VirtualVariableStrategy {

    /**
     * Logger.
     */
    private final Logger logger = LoggerFactory.getLogger(AbstractVirtualVariableStrategy.class);

    /**
     * With good quality, both timestamps are now. With bad quality, the previous last valid time
     * is carried over as the last valid time. In that case the variable must already exist in the
     * buffer.
     */
    protected void setDataValue(String xvvarGlobalId, Object value, boolean quality) {
        logger.debug("Calcolata variabile virtuale {} con quality {} e valore {}", xvvarGlobalId, quality, value);
        // aggiornamento databuffer
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
        Date lastUpdateTime = Calendar.getInstance().getTime();
        Date lastValidUpdateTime = lastUpdateTime;
        if (!quality) {
            Data oldData = dataBuffer.getData(xvvarGlobalId);
            lastValidUpdateTime = oldData.getLastValidUpdateTime();
        }
        dataBuffer.setDataValue(xvvarGlobalId, lastUpdateTime, lastValidUpdateTime, value, quality);
    }

    /**
     * Controlla la presenza di una determinata chiave tra i parametri di una
     * strategia ed il valore "abbinato" alla chiave. Controlla che esista come
     * variabile nel dbuffer.
     *
     * @param dataBuffer      the data buffer
     * @param xvvarGlobalId   the xvvar global id
     * @param strategyParams  the strategy params
     * @param mandatoryKeyGID the mandatory key gid
     * @return true, se controllo ok
     */
    protected boolean checkMandatoryParam(DataBuffer dataBuffer, String xvvarGlobalId,
            HashMap<String, String> strategyParams, String mandatoryKeyGID) {

        // A missing key fails without touching the buffer. A present key checks the variable that
        // the key names.
        if (!strategyParams.containsKey(mandatoryKeyGID)) {
            logger.error("Parametro {} non trovato nella strategia {} di {}", mandatoryKeyGID, getClass().getName(),
                    xvvarGlobalId);
            return false;
        } else {
            // recupero secondo parametro
            String paramGlobalId = strategyParams.get(mandatoryKeyGID);
            return checkMandatoryValue(dataBuffer, xvvarGlobalId, paramGlobalId);
        }

    }

    /**
     * Passes only if the variable is in the buffer and its value is null or a Number. A null value
     * also passes, so callers can still read null here.
     */
    protected boolean checkMandatoryValue(DataBuffer dataBuffer, String xvvarGlobalId, String globalId) {
        if (dataBuffer.dataExists(globalId)) {
            Object value = dataBuffer.getData(globalId).getValue();
            if (value == null || value instanceof Number) {
                return true;
            } else {
                logger.error("La variabile {} usata nella strategia {} di {} non ha valore numerico: {}", globalId,
                    getClass().getName(), xvvarGlobalId, value);
                return false;
            }
        } else {
            logger.error("Variabile {} usata nella strategia {} di {} non trovata nel databuffer", globalId,
                getClass().getName(), xvvarGlobalId);
            return false;
        }
    }

}
