/*
 * Evaluates the JEXL expression held under the "expression" strategy parameter and stores the
 * result. Quality is delegated to JEXLExpressionManager.hasGlobalQuality on the same expression
 * rather than computed here.
 */
package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JEXLExpressionStrategy extends AbstractVirtualVariableStrategy {

    /**
     * Strategy name.
     */
    public static final String NAME = "jexlExpression";

    /**
     * Chiave dell'espressione, da usare nei parametri della strategia.
     */
    public static final String PARAM_EXPRESSION = "expression";

    /**
     * Logger.
     */
    private final Logger logger = LoggerFactory.getLogger(JEXLExpressionStrategy.class);

    @Override
    public void calculate(String xvvarGlobalId) {
        logger.debug("Calcolo espressione JEXL per la variabile virtuale {}", xvvarGlobalId);

        XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
        Set<String> vars = xvvarService.getReferencedGlobalIds(xvvarGlobalId);

        // The guard checks the ids the service associates with the variable, not the expression
        // text, so an expression can still be evaluated when this set is non-empty even if the ids
        // differ.
        if (vars.isEmpty()) {
            // errore
            logger.error("Nessuna variabile referenziata");
            return;
        }

        // valuto l'espressione
        String jexlExpr = xvvarService.getVirtualVar(xvvarGlobalId).getStrategyParams().get(PARAM_EXPRESSION);
        Object result = JEXLExpressionManager.evaluate(jexlExpr);

        // Quality is decided from the expression string, independently of the id set checked
        // above.
        boolean quality = JEXLExpressionManager.hasGlobalQuality(jexlExpr);

        // set del valore
        setDataValue(xvvarGlobalId, result, quality);
    }

    @Override
    public String getStrategyName() {
        return NAME;
    }

}
