package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di supporto al servizio di calcolo puntuale di variabili virtuali.
 * Contiene il metodo per il calcolo di una strategia di espressione algebrica e logica.
 */
public class SimpleExpressionStrategy extends AbstractVirtualVariableStrategy {

	/** *********************
	 *      COSTANTI
	 ***********************/

	public static final String NAME = "expression";
	public static final String PARAM_EXPRESSION = "expression";

	private final Logger logger = LoggerFactory.getLogger(SimpleExpressionStrategy.class);


	/** *************************
	 *          METODI
	 ***************************/

	/**
	 * Calcola un'espressione algebrica e logica.
	 * 
	 * Legge il campo "condition" della variabile da calcolare e valorizza
	 * le variabili referenziate presenti nel buffer dati.
	 * 
	 * Questa strategia utilizza l'implementazione reale dell'engine di valutazione
	 * delle espressioni contenuta in {@link JEXLExpressionManager}.
	 */
	public void calculate(String globalId) {
		logger.debug("Calcolo espressione JEXL per la variabile virtuale {}", globalId);

		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);

		// If this set is empty, the method returns before writing anything, so the target keeps
		// its old value and quality.
		Set<String> referencedGlobalIds = xvvarService.getReferencedGlobalIds(globalId);

		// Se non ho variabili, non devo calcolare l'espressione
		if(referencedGlobalIds.isEmpty()){
			logger.error("Nessuna variabile referenziata");
			return;
		}

		// The expression text comes from the variable's condition field.
		String jexlExpr = xvvarService.getVirtualVar(globalId).getCondition();

		// Carico in memoria le variabili referenziate dall'espressione
		// presenti nel buffer dati.
		Map<String, Object> variablesInExpression = new HashMap<String, Object>();

		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

		for (String glbId : referencedGlobalIds) {

			// Ids missing from the buffer are skipped, so the evaluator gets a map without them
			// instead of failing here.
			if(dataBuffer.dataExists(glbId)){
				// The whole Data object is stored under its global id, not just its value.
				variablesInExpression.put(glbId, dataBuffer.getData(glbId));
			}
		}

		// PLUGIN: implementazione dell'engine di valutazione dell'espressione
		Object result = JEXLExpressionManager.evaluate(jexlExpr,variablesInExpression);

		// Qualità globale dell'espressione
		boolean quality = JEXLExpressionManager.hasGlobalQuality(jexlExpr);

		// Imposta l'attributo nel buffer.
		setDataValue(globalId, result, quality);
	}

	public String getStrategyName() {
		return NAME;
	}

}
