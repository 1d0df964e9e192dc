/*
 * Registry of Data entries keyed by global id, reached through one lazily created instance. An
 * entry is registered once with a default value for its type, then overwritten through
 * setDataValue, which notifies that entry's observers, while getData hands out copies. Every
 * member taking an id, except addData and dataExists, throws IllegalArgumentException for an
 * unregistered id, so addData must be called first.
 */
package com.dranomex.weblogger.databuffer;

import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataBuffer {

	private DataBuffer(){}
	
	private static DataBuffer instance;
	
	public static DataBuffer getInstance(){
		if( instance == null ){
			instance = new DataBuffer();
		}
		return instance; 
	}
	
	private static final Logger logger = LoggerFactory.getLogger(DataBuffer.class);

	/**
	 * Static, so every instance would share this one map.
	 */
	private static final Map<String, Data> dataBuffer = new HashMap<String,Data>();

	public synchronized void addData(String globalId, ReturnDataType returnDataType) {

		// Registering an id again keeps the existing entry with its value and observers; the new
		// type is ignored.
		if(dataBuffer.get(globalId)==null){
			Object defaultValue = DefaultValueProvider.getDefaultData(returnDataType);
			dataBuffer.put(globalId, new Data(globalId,defaultValue, returnDataType));
		}

	}

	public synchronized Data getData(String globalId) throws IllegalArgumentException{

		Data existingData = dataBuffer.get(globalId);

		if(existingData==null)
		{
			throw new IllegalArgumentException("Chiave inesistente: " + globalId);
		}else{
			// Returns a copy, so changes made to it never reach the buffered entry or its
			// observers.
			return new Data(existingData);
		}
	}
	
	public synchronized boolean dataExists(String globalId) {

		return dataBuffer.containsKey(globalId);

	}

	public synchronized void setDataValue(String globalId,Date lastUpdateTime,Date lastValidUpdateTime, Object value,boolean quality)  throws IllegalArgumentException{

		Data existingData = dataBuffer.get(globalId);
		
		if(existingData==null){
			throw new IllegalArgumentException("Chiave inesistente: " + globalId);
		}

		// Observers are notified on this thread while the buffer's lock is still held.
		existingData.update(lastUpdateTime,lastValidUpdateTime, value, quality);

	}
	
	
	public void addDataObserver(String globalId, Observer o){
		
		Data existingData = dataBuffer.get(globalId);
		
		if(existingData==null){
			throw new IllegalArgumentException("Chiave inesistente: " + globalId);
		}

		// Observers attach to the buffered entry itself, not to the copies returned by getData.
		existingData.addObserver(o);
	}
	
	
	public void removeDataObserver(String globalId, Observer o){
		
		Data existingData = dataBuffer.get(globalId);
		
		if(existingData==null){
			throw new IllegalArgumentException("Chiave inesistente: " + globalId);
		}

		existingData.deleteObserver(o);
	}

	
}
