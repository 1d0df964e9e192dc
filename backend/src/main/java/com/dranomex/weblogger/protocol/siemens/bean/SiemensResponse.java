/*
 * Performs one read through a CapClient and turns the returned value into an array of strings,
 * from which getData picks and converts a single element. read must run before getData. On success
 * it fills response with a String[]; on failure it fills it with an error message and sets valid
 * to false.
 */
package com.dranomex.weblogger.protocol.siemens.bean;

import com.dranomex.weblogger.protocol.siemens.schema.xmod.SiemensVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.mcmspa.jfmx.qt4.QVariant;
import com.mcmspa.jfmx.siemens.cnc.CapClient;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapReadResult;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiemensResponse {
	private static final Logger logger = LoggerFactory.getLogger(SiemensResponse.class);

	protected Object response;
	protected boolean valid = true;
	
	/**
	 * Builds the request text, reads it, then strips surrounding whitespace, one leading "[" and
	 * one trailing "]", and splits on commas; for example "[1.5,2,true]" becomes
	 * {"1.5","2","true"}.
	 */
	public void read(SiemensRequest request) throws Exception {
		SiemensVariable variable = request.getVariable();
		CapClient client = request.getClient();
		
		String value = "";
		String requestString = getRequestString(variable);
		SlCapReadResult readResult = null;
		
		try {
			// lettura
			readResult = client.read(requestString);
		} catch (Exception ce) {
			// impostare payload non valido e ritornare
			valid = false;
			response = ce.getMessage();
			return;
		}
		
		if (!readResult.isValid()){
			valid = false;
			response = readResult.getError().toString();
			return;
		}

		value = StringUtils.stripToEmpty(((QVariant) readResult.getValue()).toString());
		if (value.startsWith("["))
			value = value.substring(1);
		if (value.endsWith("]"))
			value = value.substring(0, value.length() - 1);
		
        response = value.split(",");
    }

	/**
	 * Gives the function name alone when the read parameter is null or blank, otherwise
	 * func[param] with the parameter trimmed; function "F" with parameter " 3 " gives "F[3]".
	 */
	protected static String getRequestString(SiemensVariable variable) {
        StringBuilder request = new StringBuilder();
        request.append(variable.getFunc());

        String param = StringUtils.stripToNull(variable.getReadParam());

        if (param == null) {
        	return request.toString();
        }
        
        request.append("[").append(param).append("]");
        
        return request.toString();

    }

	/**
	 * ReplyDataIndex is 1-based, so index 2 takes response[1]. NUMERIC parses as a double, BOOLEAN
	 * yields true only for "true" in any case, and any other type returns the raw string. When
	 * invalid, the stored error message is returned instead.
	 */
	public Object getData(SiemensRequest request) {
		if (!valid) {
			return response;
		}
		
		SiemensVariable variable = request.getVariable();
		
		int index = variable.getReplyDataIndex() - 1;

		String data = ((String[]) response)[index];

		if (variable.getReturnDataType().equals(ReturnDataType.NUMERIC)) {
			return Double.parseDouble(data);
		}
		if (variable.getReturnDataType().equals(ReturnDataType.BOOLEAN)) {
			return Boolean.parseBoolean(data);
		}

		return data;
	}

	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}

}
