/*
 * Sets a virtual variable to the logical AND of the boolean values of the variables it references,
 * with a quality that is good only when every referenced quality is good. The result and quality
 * are written through setDataValue, so a bad quality keeps the previous last-valid time.
 */
package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndStrategy extends AbstractVirtualVariableStrategy {

    /**
     * Logger.
     */
    private final Logger logger = LoggerFactory.getLogger(AndStrategy.class);

    /**
     * Strategy name.
     */
    public static final String NAME = "and";

    @Override
    public void calculate(String xvvarGlobalId) {
        logger.debug("Calcolo dell'and di variabili per la variabile virtuale {}", xvvarGlobalId);

        Set<String> andVars = WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(xvvarGlobalId);
        DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

        // Without this guard an empty set would yield true with good quality; instead the buffer
        // is left unchanged.
        if (andVars.isEmpty()) {
            // errore
            logger.error("Nessuna variabile referenziata");
            return;
        }

        // eseguo l'and
        boolean and = true;
        boolean quality = true;
        for (String andVarGlobalId : andVars) {
            Data data = dataBuffer.getData(andVarGlobalId);
            // Short-circuits once false: for values true, false, null the result is false with no
            // error, because the null after false is never unboxed. A null or non-Boolean value
            // before the first false throws, and nothing is written.
            and = and && (Boolean) data.getValue();
            quality = quality && data.isQuality();
        }

        // set del valore
        setDataValue(xvvarGlobalId, and, quality);
    }

    @Override
    public String getStrategyName() {
        return NAME;
    }

}
