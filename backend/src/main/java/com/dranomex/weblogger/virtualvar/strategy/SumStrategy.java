package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.math.BigDecimal;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di supporto al servizio di calcolo puntuale di variabili virtuali.
 * Contiene il metodo per il calcolo di una strategia di somma di variabili.
 */
public class SumStrategy extends AbstractVirtualVariableStrategy {

    /** *********************
	 *      COSTANTI
	 ***********************/

	public static final String NAME = "sum";

	private final Logger logger = LoggerFactory.getLogger(SumStrategy.class);


	/** *************************
	 *          METODI
	 ***************************/

	/**
	 * Esegue la somma delle variabili referenziate dalla variabile 
	 * virtuale da calcolare.
	 * 
	 * Imposta la qualità del risultato come AND logico delle qualità delle variabili.
	 */
	public void calculate(String globalId) {
		logger.debug("Calcolo somma di variabili per la variabile virtuale {}", globalId);

        // Quality starts true and is ANDed per input. Returns without writing when nothing is
        // referenced.
        Set<String> referencedGlobalIds = WebLoggerRegistry.get(XvvarService.class).getReferencedGlobalIds(globalId);
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

		// Se non ho variabili, non devo calcolare la somma
		if(referencedGlobalIds.isEmpty()){
			logger.error("Nessuna variabile referenziata");
			return;
		}

		// Each value goes through Number.toString into BigDecimal, so 0.1 + 0.2 sums to exactly
		// 0.3 rather than a double approximation.
		BigDecimal sum = BigDecimal.ZERO;

		boolean quality = true;

		for(String referencedGlobalId : referencedGlobalIds){
			// Every referenced id must be present with a Number value. The result is used without
			// a presence check.
			Data referencedData = dataBuffer.getData(referencedGlobalId);

			//Sommo il valore numerico
			sum = sum.add(new BigDecimal(((Number)referencedData.getValue()).toString()));

			//In and-logico aggiorno la qualità globale
			quality = quality && referencedData.isQuality();
		}

		//Imposto il dato
		setDataValue(globalId,sum,quality);

	}


	public String getStrategyName() {
		return NAME;
	}

}
