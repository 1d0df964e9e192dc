package com.dranomex.weblogger.protocol.mastervolt.protocolcontroller.sender;

import com.dranomex.weblogger.protocol.mastervolt.schema.xmod.MastervoltVariable;
import com.dranomex.weblogger.protocol.util.EncodingUtil;

public class ResponseParser {

	/**
	 * Data la risposta recupera il valore richiesto dalla
	 * variabile in corrispondenza dei parametri specificati
	 * 
	 * @param variable
	 * @param responseData
	 * @return Object dipendente dal tipo di ricerca
	 */
	static Object getResponseValue(
			MastervoltVariable variable,
			int[] responseData) {
		
		// Bytes are assembled little-endian. With bytePosition 2, length 2 and data[2]=0x34,
		// data[3]=0x12, the value is 0x1234.
		int value = 0;
		// calcolo del byte finale da considerare nel calcolo
		final int endByte = variable.getBytePosition() + variable.getLength() - 1;
		for (int i = variable.getBytePosition(); i <= endByte; i++) {
			int shifting = i - variable.getBytePosition();
			value += responseData[i] << (8 * shifting);
		}
		
		// se la variabile non è soggetta a lavoro sul bit ho finito
		if (variable.getBit() == null)
			return value;
		// altrimenti converto in binario il valore ottenuto e ne estraggo il bit
		boolean[] binaryArray = EncodingUtil.intToBinaryArray(value);
		// When a bit is set, only that bit of the assembled value is returned, indexed in the
		// order intToBinaryArray produces.
		return binaryArray[variable.getBit()];
	}

}
