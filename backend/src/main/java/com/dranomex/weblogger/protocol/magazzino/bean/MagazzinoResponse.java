/*
 * Performs one read for a MagazzinoRequest and keeps the raw result for later decoding.
 * readMagazzino resolves a two-step call chain on the tool service by reflection, while
 * readSiemens reads a path through the CAP client. Both strip surrounding brackets and split the
 * text on commas into a String array. getData then picks one element by the variable's 1-based
 * index and converts it to the configured type, or returns the stored error message when the read
 * was marked invalid.
 */
package com.dranomex.weblogger.protocol.magazzino.bean;

import com.dranomex.weblogger.protocol.magazzino.schema.xmod.MagazzinoVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.mcmspa.jfmx.qt4.QVariant;
import com.mcmspa.jfmx.siemens.cnc.CapClient;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapReadResult;

import it.mce.jfmx.cnc.service.ToolService4J;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagazzinoResponse {

	private static final Logger logger = LoggerFactory.getLogger( MagazzinoResponse.class );


	protected Integer data;
	protected Object response;
	
	/**
	 * Starts true and is cleared only for an empty result or a failed CAP read; getData relies on
	 * it to know whether response holds an error String or a String array.
	 */
	protected boolean valid = true;

	public void readMagazzino( MagazzinoRequest request ) throws Exception {
		MagazzinoVariable variable = request.getVariable();
		ToolService4J ts = request.getTs();
		
		String requestString = getRequestStringRead( variable );
		
		//filtro metodo ts (variabile)
		String firstMethod = requestString.substring(requestString.indexOf(".") + 1, requestString.indexOf("("));
		// The text between the first "(" and ")" must be an integer, otherwise parseInt throws;
		// for ".getTool(3).getName()" this gives firstMethod "getTool" and param 3.
		int param = Integer.parseInt(requestString.substring(requestString.indexOf("(") + 1, requestString.indexOf(")")));
		
		//filtro metodo strumento
		String secondMethod = requestString.substring(requestString.indexOf(").") + 2);
		// Drops the trailing "()", so "getName()" becomes "getName".
		secondMethod = secondMethod.substring(0, secondMethod.length() - 2);
	
		// The first call uses getMethod with an int parameter, so it may be public and inherited;
		// the second uses getDeclaredMethod with no arguments, so it must be declared on the
		// returned object's own class.
		Object runFirstMethod = callByNameWithArgsInt(ts, firstMethod, param);
		Object runSecondMethod = callByName(runFirstMethod, secondMethod);
	
		// Only an Integer or String result replaces requestString; for any other type the request
		// text itself goes on to be split.
		if(runSecondMethod.getClass() == Integer.class){
			requestString = String.valueOf(runSecondMethod);
		}else if(runSecondMethod.getClass() == String.class){
			requestString = (String) runSecondMethod;
		}
		
		// An empty result is stored as an error message, which getData then returns as is.
		if (requestString.isEmpty()) {
			valid = false;
			response = "ERRORE : Tag vuoto";
			return;
		}
		
		if (requestString.startsWith("[")) {
			requestString = requestString.substring(1);
		}
		
		if (requestString.endsWith("]")) {
			requestString = requestString.substring(0, requestString.length() - 1);
		}
		
		// For example "[4,7,9]" becomes "4,7,9" and then the array {"4","7","9"}.
		this.response = requestString.split(",");

	}

	public static Object callByName(Object obj, String funcName) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		return obj.getClass().getDeclaredMethod(funcName).invoke(obj);
	}

	/**
	 * int.class matches a primitive int parameter; invoke unboxes the autoboxed argument.
	 */
	public static Object callByNameWithArgsInt(Object obj, String funcName, int arg) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		return obj.getClass().getMethod(funcName, new Class<?>[]{int.class}).invoke(obj, arg);
	}
	
	public static Object callByNameWithArgsString(Object obj, String funcName, String arg) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		return obj.getClass().getMethod(funcName, new Class<?>[]{String.class}).invoke(obj, arg);
	}

	public void readSiemens( MagazzinoRequest request, int deviceIdVal ) throws Exception {
		MagazzinoVariable variable = request.getVariable();
		CapClient client = request.getClient();
		
		String requestString = getRequestStringRead( variable );
		
		// The path read is the full request text, including "[param]" when a parameter is set.
		SlCapReadResult result = client.read(requestString);
		
		if ( !result.isValid() ) {
			valid = false;
			this.response = result.getError().toString();
			return;
		}
		
		// stripToEmpty turns a null text into "" and trims whitespace before the brackets are
		// checked.
		String output = StringUtils.stripToEmpty( ((QVariant) result.getValue()).toString() );
		if (output.startsWith("[")) {
			output = output.substring(1);
		}
		if (output.endsWith("]")) {
			output = output.substring(0, output.length() - 1);
		}
		this.response = output.split(",");
		
	}


	/**
	 * For readfunc "/a" and readParam " 5 " the result is "/a[5]"; a null or blank parameter gives
	 * just "/a".
	 */
	protected static String getRequestStringRead(MagazzinoVariable variable) {
		StringBuilder request = new StringBuilder();

		request.append(variable.getReadfunc());

		String param = StringUtils.stripToNull( variable.getReadParam() );
		if ( param == null )
			return request.toString();
		else
			request.append("[").append(param).append("]");

		return request.toString();
	}

	public Object getData(MagazzinoRequest request) {
	    
		if ( !valid )
			return this.response;
	    
		MagazzinoVariable variable = request.getVariable();
		// The index is 1-based: a reply index of 2 selects element 1, and an index outside the
		// array throws ArrayIndexOutOfBoundsException.
		int index = variable.getReplyDataIndex() - 1;
		String data = ((String[]) this.response)[index];
		
		// NUMERIC yields a Double and BOOLEAN a Boolean, which is true only for "true" in any
		// case; every other type returns the raw element text.
		if ( variable.getReturnDataType().equals(ReturnDataType.NUMERIC) ) {
			return Double.parseDouble( data );
		}
		else if ( variable.getReturnDataType().equals(ReturnDataType.BOOLEAN ) ) {
			return Boolean.parseBoolean( data );
		}
		
		return data;
	}

	public boolean isValid() {
		return valid;
	}
}
