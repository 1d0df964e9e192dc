/*
 * Maps each supported return type to its initial buffered value: false, integer zero or empty
 * string, rejecting any other type.
 */
package com.dranomex.weblogger.databuffer;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

public class DefaultValueProvider {

	public static Object getDefaultData(ReturnDataType returnDataType) {
		
		switch (returnDataType) {
		case BOOLEAN:
			
			return false;
			
		case NUMERIC:
			
			return 0;
			
		case STRING:
			
			return "";

		default:
			throw new RuntimeException("Tipo di ritorno non valido");
		}
		
	}

}
