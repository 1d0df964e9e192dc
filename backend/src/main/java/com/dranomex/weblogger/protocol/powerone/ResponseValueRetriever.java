/*
 * Chooses how to decode a device reply from the command code of the variable that was requested.
 * Commands whose replies carry float bits go to the float parser, the others go to their own
 * parser, and any other code raises IllegalArgumentException. A new parser is built on every call,
 * so no parser keeps state between replies.
 */
package com.dranomex.weblogger.protocol.powerone;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneResponse;
import com.dranomex.weblogger.protocol.powerone.bean.cumulatedenergy.GetCumulatedEnergyResponseParser;
import com.dranomex.weblogger.protocol.powerone.bean.jboxstate.GetJboxStateResponseParser;
import com.dranomex.weblogger.protocol.powerone.bean.sysmodulesstate.GetSysModulesStateResponseParser;
import com.dranomex.weblogger.protocol.powerone.constant.CommandCode;
import com.dranomex.weblogger.protocol.powerone.schema.xmod.PoweroneVariable;

public abstract class ResponseValueRetriever {

	public static Object getResponseValue(PoweroneVariable requestVar, PoweroneResponse response) {
		int commandCode = requestVar.getCommandCode();
		
		if (commandCode == CommandCode.GET_SYS_MODULES_STATE) {
			//Stato dei moduli
			return new GetSysModulesStateResponseParser().getValue(response, requestVar);
		} else if (commandCode == CommandCode.GET_DSP_MEASUREMENT) {
			//DSP Measurement
			return new FloatResponseParser().getValue(response, requestVar);
		} else if (commandCode == CommandCode.GET_JUNCTION_BOX_VALUES) {
			// Junction box values are decoded as floats, the same way as DSP measurements.
			return new FloatResponseParser().getValue(response, requestVar);
		} else if (commandCode == CommandCode.GET_CUMULATED_ENERGY) {
			//Energia cumulate
			return new GetCumulatedEnergyResponseParser().getValue(response, requestVar);
		} else if (commandCode == CommandCode.GET_JUNCTION_BOX_STATE) {
			//Stato attuale JBox
			return new GetJboxStateResponseParser().getValue(response, requestVar);
		} else if (commandCode == CommandCode.GET_CUMULATED_FLOAT_ENERGY) {
			//Cumulated float energy
			return new FloatResponseParser().getValue(response, requestVar);
		} else {
			// Unknown codes raise an exception instead of returning null, so callers must only
			// pass variables whose command is handled above.
			throw new IllegalArgumentException("Comando " + commandCode + " non supportato");
		}
	}
	
}
