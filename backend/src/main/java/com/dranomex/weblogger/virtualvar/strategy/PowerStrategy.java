package com.dranomex.weblogger.virtualvar.strategy;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di supporto al servizio di calcolo puntuale di variabili virtuali.
 * Contiene il metodo per il calcolo di una potenza da tensione, corrente e cosphi.
 */
public class PowerStrategy extends AbstractVirtualVariableStrategy {

	private final Logger logger = LoggerFactory.getLogger(PowerStrategy.class);

	public static final String NAME = "power";
	public static final String VOLTAGE_KEY = "v";
	public static final String CURRENT_KEY = "i";
	public static final String COSPHI_KEY = "cosphi";
	

	/**
	 * Runs once per evaluation and writes the result to globalId. Nothing is written if any
	 * mandatory check fails.
	 */
	public void calculate(String globalId) {
		logger.debug("{} per {}", NAME, globalId);
		
		XvvarService xvvarService = WebLoggerRegistry.get(XvvarService.class);
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

		HashMap<String,String> strategyParams = xvvarService.getVirtualVar(globalId).getStrategyParams();

		//Controllo di tutti i parametri necessari: se uno solo non va, esco
		boolean allParamsOk = checkMandatoryValue(dataBuffer, globalId, globalId);
		// &= does not short-circuit, so every check still runs after an earlier one fails.
		// allParamsOk stays true only if all of them pass.
		allParamsOk &= checkMandatoryParam(dataBuffer, globalId, strategyParams, VOLTAGE_KEY);
		allParamsOk &= checkMandatoryParam(dataBuffer, globalId, strategyParams, CURRENT_KEY);
		allParamsOk &= checkMandatoryParam(dataBuffer, globalId, strategyParams, COSPHI_KEY);

		if(!allParamsOk){
			return;
		}

		//A questo punto sono certo che ci sono tutte le cose
		Data powerData = dataBuffer.getData(globalId);

		Data voltageData = dataBuffer.getData(strategyParams.get(VOLTAGE_KEY));
		Data currentData = dataBuffer.getData(strategyParams.get(CURRENT_KEY));
		Data cosphiData = dataBuffer.getData(strategyParams.get(COSPHI_KEY));

		//Controllo separatamente che ci siano i valori (numerici) da usare
		boolean quality = voltageData.isQuality() && voltageData.getLastUpdateTime()!=null
				&& currentData.isQuality() && currentData.getLastUpdateTime()!=null
				&& cosphiData.isQuality() && cosphiData.getLastUpdateTime()!=null;

		// All three inputs need quality and a non-null update time. Otherwise no product is
		// computed.
		if(quality){
			// The casts require numeric values. A non-Number value throws ClassCastException here.
			double voltage = ((Number)voltageData.getValue()).doubleValue();
			double current = ((Number)currentData.getValue()).doubleValue();
			double cosphi = ((Number)cosphiData.getValue()).doubleValue();

			// Product divided by 1000, e.g. 230 × 10 × 0.9 = 2070, stored as 2.07.
			double power = voltage*current*cosphi/1000.;
			setDataValue(globalId, power,quality);
		}
		else{
			// The previous value is kept and only the quality drops to false.
			setDataValue(globalId,powerData.getValue(), quality);
		}
	}


	public String getStrategyName() {
		return NAME;
	}

}
