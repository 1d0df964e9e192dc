/*
 * Sets a virtual variable to the logical OR of the boolean values of the variables it references.
 * Its quality is good only when every referenced quality is good, and the result is stored through
 * setDataValue.
 */
package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrStrategy extends AbstractVirtualVariableStrategy {

    /**
     * Logger.
     */
    private final Logger logger = LoggerFactory.getLogger(OrStrategy.class);

    /**
     * Strategy name.
     */
    public static final String NAME = "or";

    @Override
    public void calculate(String xvvarGlobalId) {
        logger.debug("Calcolo dell'or di variabili per la variabile virtuale {}", xvvarGlobalId);

        Set<String> orVars = WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(xvvarGlobalId);
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

        // Without this guard an empty set would yield false with good quality; instead nothing is
        // written.
        if (orVars.isEmpty()) {
            // errore
            logger.error("Nessuna variabile referenziata");
            return;
        }

        // eseguo l'or
        boolean or = false;
        boolean quality = true;
        for (String orVarGlobalId : orVars) {
            Data data = dataBuffer.getData(orVarGlobalId);
            // Short-circuits once true: for values false, true, null the result is true with no
            // error, because the null is never unboxed. A null or non-Boolean value before the
            // first true throws, and nothing is written.
            or = or || (Boolean) data.getValue();
            // Quality is gathered from every referenced variable whatever its value, so a true
            // result can still be stored with bad quality.
            quality = quality && data.isQuality();
        }

        // set del valore
        setDataValue(xvvarGlobalId, or, quality);
    }

    @Override
    public String getStrategyName() {
        return NAME;
    }

}
