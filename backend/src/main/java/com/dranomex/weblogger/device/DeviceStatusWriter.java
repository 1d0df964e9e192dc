/*
 * Observes device status and writes OK to ioCheck.dat in WEBLOGGER_HOME/data when no device is
 * offline, or ERROR otherwise; reset deletes that file.
 */
package com.dranomex.weblogger.device;

import com.dranomex.weblogger.status.DeviceStatus;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceStatusWriter implements Observer {

	private static final Logger logger = LoggerFactory.getLogger(DeviceStatusWriter.class);
	private static final String IO_OK = "OK";
	private static final String IO_ERROR = "ERROR";
	/**
	 * Resolved once at class load from the WEBLOGGER_HOME system property.
	 */
	private static final File ioCheckFile = new File(System.getProperty("WEBLOGGER_HOME") 
			+ File.separator + "data", "ioCheck.dat");
	
	@Override
	public void update(Observable observable, Object data) {
		// The cast throws ClassCastException if this observer is attached to anything but a
		// DeviceStatus; the data argument is not used.
		DeviceStatus deviceStatus = (DeviceStatus)observable;
		logger.debug("Ricevuto messaggio di cambiamento stato online di un device");
		
		String textToWrite = null;
		
		if(deviceStatus.getOfflineDeviceIds().isEmpty()){
			textToWrite = IO_OK;
			logger.debug("Tutti i device sono ONLINE");
		}else{
			textToWrite = IO_ERROR;
			logger.debug("Uno o più device OFFLINE");
		}
		
		try {
			// Overwrites the whole file on each change; write failures are logged, not rethrown.
			FileUtils.write(ioCheckFile, textToWrite);
		} catch (IOException e) {
			logger.error("Errore nell'aggiornamento file di status I/O",e);
		}
		
	}
	
	public void reset(){
		// Does not throw if the file is missing or cannot be deleted.
		FileUtils.deleteQuietly(ioCheckFile);
	}

}
