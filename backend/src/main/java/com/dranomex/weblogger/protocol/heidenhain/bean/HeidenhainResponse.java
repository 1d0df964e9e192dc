/*
 * Parses a reply telegram into its function code and one decoded value. read() takes the header, a
 * 4-byte data length and the 4-character function name, then walks the data from offset 8 using
 * the type list and index carried by the matching HeidenhainRequest: fields before the index are
 * skipped by size, and the field at the index is decoded into data. DataTypes supplies the fixed
 * sizes, and isError reports a T_ER function code.
 */
package com.dranomex.weblogger.protocol.heidenhain.bean;

import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.parseDouble;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.parseInt16;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.parseInt32;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.parseInt8;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.parseString;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.parseUInt16;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.parseUInt32;
import static com.dranomex.weblogger.protocol.heidenhain.telegram.TelegramUtils.parseUInt8;

import com.dranomex.weblogger.protocol.heidenhain.constant.DataTypes;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeidenhainResponse {
	
    private static final Logger logger = LoggerFactory.getLogger(HeidenhainResponse.class);
    
    protected String function;
    protected Object data;
    
	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}


	public Object getData() {
		return data;
	}


	public void setData(Object data) {
		this.data = data;
	}


	public void read(final ByteQueue queue, final HeidenhainRequest req) {
		
		// The whole queued packet is taken as one array; all offsets below are absolute within it.
		byte[] packet = queue.peekAll();
		
		final long dataSize = parseUInt32(packet, 0);
		this.function = parseString(packet, 4, 4);
		logger.debug("function = {}", this.function);
		
		// A zero length means no data, so data is set to null and the reply structure is not
		// consulted.
		if(dataSize == 0) {			
			this.data = null;
		} else {
			
			// prendo i dati
			final String structure = req.getReplyStructure();
			final String[] dataTypes = structure.split(",");
			final int index = req.getReplyDataIndex();
			
	        int pos = 8;
	        // Example: structure "u16, s, u32" with index 2 skips the u16 (pos 8 to 10), then a
	        // string "AB" plus its zero byte (10 to 13), and decodes the u32 at 13.
	        for(int i=0; i<index; i++) {
	        	String tipo = dataTypes[i].trim();
	        	pos = skip(tipo, packet,  pos);
	        }
	        
	        // calcolo
	        this.data = read(dataTypes[index].trim(), packet,  pos);
	        
		}
	}
	
    /**
     * Maps a type name, case-insensitively, to the matching TelegramUtils parser at pos; an
     * unknown name throws IllegalArgumentException.
     */
    private Object read(final String dataType, byte[] packet,  final int pos) {
    	if("u32".equalsIgnoreCase(dataType)) {
            return parseUInt32(packet, pos);
    	} else if("u16".equalsIgnoreCase(dataType)) {
            return parseUInt16(packet, pos);
    	} else if("u8".equalsIgnoreCase(dataType)) {
            return parseUInt8(packet, pos);
    	} else if("i32".equalsIgnoreCase(dataType)) {
            return parseInt32(packet, pos);
    	} else if("i16".equalsIgnoreCase(dataType)) {
            return parseInt16(packet, pos);
    	} else if("i8".equalsIgnoreCase(dataType)) {
            return parseInt8(packet, pos);
    	} else if("d".equalsIgnoreCase(dataType)) {
            return parseDouble(packet, pos);
    	} else if("s".equalsIgnoreCase(dataType)) {
            return parseString(packet, pos);
    	} else if("s2u8".equalsIgnoreCase(dataType)) {
    		// s2u8 returns the first byte of the string's default-charset encoding; an empty
    		// string yields the int 0 instead.
    		String s = parseString(packet, pos);
    		if(s != null && !s.isEmpty()) {
    			final byte[] ba = s.getBytes();
        		return ba[0];
    		}
            return 0;
    	} else if("s2d".equalsIgnoreCase(dataType)) {
    		// s2d parses the trimmed string as a double; empty or unparsable text gives the int 0,
    		// the latter with a warning.
    		String s = parseString(packet, pos);
    		if(s != null && !s.isEmpty()) {
    			try {
					return Double.parseDouble(s.trim());
				} catch (NumberFormatException e) {
					logger.warn("Formato numerico non parsabile: {}", s);
				}
    		}
            return 0;
    	} else {
            throw new IllegalArgumentException("DataType sconosciuto: "+dataType);
    	}
    }
    
    /**
     * Returns the position just after the field at pos: fixed sizes are added directly, and
     * zero-terminated strings are scanned until the terminating 0, which is included in the skip.
     */
    private static int skip(final String dataType, final byte[] buffer, int pos) {
        final int size = DataTypes.getSize(dataType);
        
        // Tipo di lunghezza fissa
        if (size > 0)
            return pos+size;

        // Stringa codificata null terminated
        if (!DataTypes.isZeroTerminatedString(dataType)) {
            logger.error("Tipo di dati di lunghezza sconosciuta: {}", dataType);
            throw new IllegalArgumentException("Tipo di dati di lunghezza sconosciuta: "+dataType);
        }
        // pos is incremented past each byte tested, so when the 0 is found pos already points
        // beyond it; reaching the end of the buffer first throws.
        while (buffer[pos++] != 0) {
            if (pos >= buffer.length) {
                logger.error("La stringa non è terminata da 0: length {}, dataType {}", pos, dataType);
                throw new IllegalArgumentException("La stringa non è terminata da 0");
            }
        }
        return pos;
    }
    
    public boolean isError() {
    	return "T_ER".equals(function);
    }
}
