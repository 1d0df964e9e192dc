/*
 * Sets a virtual variable to the arithmetic mean of the numeric values it references, computed in
 * BigDecimal. Its quality is good only when all referenced qualities are good.
 */
package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvgStrategy extends AbstractVirtualVariableStrategy {

    /**
     * Logger.
     */
    private final Logger logger = LoggerFactory.getLogger(AvgStrategy.class);

    /**
     * Strategy name.
     */
    public static final String NAME = "avg";

    @Override
    public void calculate(String xvvarGlobalId) {
        logger.debug("Calcolo media di variabili per la variabile virtuale {}", xvvarGlobalId);

        Set<String> addendi = WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(xvvarGlobalId);
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

        // This guard also prevents a division by zero further down.
        if (addendi.isEmpty()) {
            // errore
            logger.error("Nessuna variabile referenziata");
            return;
        }

        // eseguo la somma
        BigDecimal sum = BigDecimal.ZERO;
        boolean quality = true;
        for (String addendoGlobalId : addendi) {
            Data addendo = dataBuffer.getData(addendoGlobalId);
            // Converting through toString keeps the decimal form a Number prints, so a Double 0.1
            // adds exactly 0.1 rather than its binary expansion. A null value throws here and
            // nothing is written.
            sum = sum.add(new BigDecimal(((Number) addendo.getValue()).toString()));
            quality = quality && addendo.isQuality();
        }

        // divido per il numero
        Number avg = sum.divide(BigDecimal.valueOf(addendi.size()), MathContext.DECIMAL128);

        // set del valore
        setDataValue(xvvarGlobalId, avg, quality);
    }

    @Override
    public String getStrategyName() {
        return NAME;
    }

}
