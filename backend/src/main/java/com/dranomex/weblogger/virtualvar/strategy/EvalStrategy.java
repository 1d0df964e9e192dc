/*
 * Evaluates the condition configured for a virtual variable and stores the evaluated object as its
 * value. The quality is good only when every global id referenced in the condition has good
 * quality. When no condition is configured, the variable's value and timestamps stay as they were.
 */
package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvalStrategy extends AbstractVirtualVariableStrategy {

	/**
	 * Strategy name.
	 */
	public static final String NAME = "eval";

	/**
	 * Logger.
	 */
	private final Logger logger = LoggerFactory.getLogger(EvalStrategy.class);

	@Override
	public void calculate(String xvvarGlobalId) {
		logger.debug("Valuto la strategia per la variabile virtuale {}", xvvarGlobalId);

		String condition = WebLoggerRegistry.get(XvvarService.class).getReferencedCondition(xvvarGlobalId);
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

		// An empty or null condition writes nothing and logs nothing, unlike the and, or and avg
		// strategies, which log an error.
		if (!StringUtils.isEmpty(condition)) {
			// recupero elenco variabili
			Set<String> evalVars = JEXLExpressionManager.getReferencedGlobalIds(condition);

			// valuto la condizione
			Object result = JEXLExpressionManager.evaluate(condition);

			// controllo quality
			boolean quality = true;
			// The ids are taken from the condition text itself; if it references none, quality
			// stays true.
			for (String evalVarGlobalId : evalVars) {
				Data data = dataBuffer.getData(evalVarGlobalId);
				quality = quality && data.isQuality();
			}

			// set del valore
			setDataValue(xvvarGlobalId, result, quality);

		} // else non si imposta nulla
	}

	@Override
	public String getStrategyName() {
		return NAME;
	}

}
