/*
 * Holds one outgoing telegram's function code, parameters and reply layout, and serializes itself
 * into a ByteQueue. write() picks the byte layout by function code, case-insensitively: every
 * telegram starts with a 4-byte data length and the 4-character function name, and any
 * function-specific data follows from offset 8. The reply structure and reply data index are never
 * written; they travel with the request so the response parser knows which reply field to extract.
 */
package com.dranomex.weblogger.protocol.heidenhain.bean;

import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.writeString;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.writeUInt16;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.writeUInt32;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.writeUInt8;

import com.serotonin.util.queue.ByteQueue;

public class HeidenhainRequest {
    
    protected final String function;
    protected final String param0;
    protected final String param1;
    protected final String param2;
    protected final String param3;
    protected final String param4;
    protected final String param5;
    /**
     * Comma-separated list of reply field type names, as listed in DataTypes.
     */
    protected final String replyStructure;
    /**
     * Zero-based position in replyStructure of the one field the response should decode.
     */
    protected final Integer replyDataIndex;
    
	public HeidenhainRequest(String function, String param0, String param1, String param2, String param3, String param4, String param5, String replyStructure, Integer replyDataIndex) {
    	this.function       = function;
    	this.param0         = param0;
    	this.param1         = param1;
    	this.param2         = param2;
    	this.param3         = param3;
    	this.param4         = param4;
    	this.param5         = param5;
    	this.replyStructure = replyStructure;
    	this.replyDataIndex = replyDataIndex;
    }

	public String getFunction() {
		return function;
	}
	
	/**
	 * Replaces the queue's contents with this telegram. Numeric parameters are parsed with
	 * Integer.parseInt, so non-numeric text for R_RI or R_MB throws NumberFormatException.
	 */
	public void write(ByteQueue queue) {
		byte[] request = null;
		
		if(this.function.equalsIgnoreCase("A_LG")) { // LOGIN
			// Data
			final int dataLength = this.param0.length() + 1;
			// Data is the module name plus one extra byte; for module "plc" dataLength is 4 and
			// the array is 12 bytes.
			request = new byte[8 + dataLength];
			// Lunghezza della struttura dati
        	writeUInt32(request, 0, dataLength);
        	// Nome della funzione
        	writeString(request, 4, "A_LG", false);
        	// Nome del modulo
        	writeString(request, 8, this.param0.toUpperCase(), true);
		} else if(this.function.equalsIgnoreCase("A_LO")) { // LOGOUT
			// Logout carries no data, so the length field is 0 and the telegram is only the 8-byte
			// header.
			request = new byte[8];
        	writeUInt32(request, 0, 0L);
        	writeString(request, 4, "A_LO", false);
		} else if(this.function.equalsIgnoreCase("R_RI")) {
			// Data
			final int dataLength = 2;
			request = new byte[8 + dataLength];
			// Lunghezza della struttura dati
        	writeUInt32(request, 0, dataLength);
        	// Nome della funzione
        	writeString(request, 4, "R_RI", false);
        	// Tipo di informazione
        	int type = Integer.parseInt(this.param0);
        	writeUInt16(request, 8, type);
		} else if(this.function.equalsIgnoreCase("R_DP")) {
			// Data
			final int dataLength = 4 + this.param0.length() + 1;
			// Data is a 4-byte parameter type, fixed here at 0, then the parameter string at
			// offset 12; for "ABC" that is 8 data bytes in a 16-byte array.
			request = new byte[8 + dataLength];
			// Lunghezza della struttura dati
        	writeUInt32(request, 0, dataLength);
        	// Nome della funzione
        	writeString(request, 4, "R_DP", false);
        	// Tipo di param
        	writeUInt32(request, 8, 0L);
        	// Valore di param
        	writeString(request, 12, this.param0, true);
		} else if(this.function.equalsIgnoreCase("R_VR")) {
			// param0 is optional for R_VR: if it parses as an integer it is sent as a single byte,
			// otherwise the request carries no data and a header length of 0.
			int ptest = -1;
			boolean pb = false;
			if(this.param0 != null && !this.param0.trim().isEmpty())
				try {
				ptest = Integer.parseInt(this.param0.trim());
				pb = true;
				} catch (Exception e) {} 
			
			// Data
			final int dataLength = pb ? 1 : 0;
			request = new byte[8 + dataLength];
			// Lunghezza della struttura dati
        	writeUInt32(request, 0, pb ? 1 : 0);
        	// Nome della funzione
        	writeString(request, 4, "R_VR", false);
        	if(pb) writeUInt8(request, 8, ptest);
		} else if(this.function.equalsIgnoreCase("R_MB")) {
			// Data
			final int dataLength = 5;
			// Data is a 4-byte memory address at offset 8 followed by a 1-byte count of bytes to
			// read at offset 12.
			request = new byte[8 + dataLength];
			// Lunghezza della struttura dati
        	writeUInt32(request, 0, dataLength);
        	// Nome della funzione
        	writeString(request, 4, "R_MB", false);
        	// Indirizzo di memoria
        	int address = Integer.parseInt(this.param0);
        	writeUInt32(request, 8, address);
        	// byte da leggere
        	int length = Integer.parseInt(this.param1);
        	writeUInt8(request, 12, length);
		}
		// Clearing first makes the queue hold exactly this telegram.
		queue.clear();
		queue.push(request);
	}

	public String getParam0() {
		return param0;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

	public String getParam3() {
		return param3;
	}

	public String getParam4() {
		return param4;
	}

	public String getParam5() {
		return param5;
	}

	public String getReplyStructure() {
		return replyStructure;
	}

	public Integer getReplyDataIndex() {
		return replyDataIndex;
	}

}
