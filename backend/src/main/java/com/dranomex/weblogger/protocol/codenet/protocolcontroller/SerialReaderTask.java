/*
 * Reads strings from a serial port on its own thread and queues them for other threads, which take
 * them in arrival order through consumeBarcode. run reads until stopSerialReaderTask is called; a
 * serial error sets the error flag and closes the port, and the next outer pass connects again.
 */
package com.dranomex.weblogger.protocol.codenet.protocolcontroller;

import com.dranomex.weblogger.schema.xcfg.Port;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialReaderTask extends Thread{

	private static final Logger logger = LoggerFactory.getLogger(SerialReaderTask.class);
	
	private Port portSettings;
	private SerialPort serialPort;
	private List<String> readedBarcodes;
	private boolean error = false, stopped = false;
	
	
	public SerialReaderTask(Port portSettings){
		this.portSettings = portSettings;
		// Synchronized because run adds from this thread while consumeBarcode removes from the
		// caller's thread.
		readedBarcodes = Collections.synchronizedList(new ArrayList<String>());
	}
	
	/**
	 * Ferma il thread di lettura seriale
	 */
	public void stopSerialReaderTask(){
		stopped = true;
	}
	
	/**
	 * Verifica se si &egrave; verificato un errore durante l'esecuzione
	 */
	public boolean isInError(){
		return error;
	}
	
	/**
	 * Fornisce l'eventuale barcode letto. Lo elimina dalla lista dei barcode letti
	 */
	public String consumeBarcode(){
		// Locking the list makes the emptiness check and the removal atomic; returns the oldest
		// string, or null if there is none.
		synchronized(readedBarcodes){
			if(!readedBarcodes.isEmpty())
				return readedBarcodes.remove(0);
			return null;
		}
	}
	
	private void connect() throws SerialPortException {
		if (serialPort == null) {
			// The cast assumes a serial port configuration; a ClassCastException is not a
			// SerialPortException, so it escapes run and ends the thread.
			serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getPortName());
			serialPort.openPort();
			serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getBaudRate(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getDataBits(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getStopBits(), 
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getParity());
			if (!serialPort.isOpened()) {
				serialPort.openPort();
			}
			// The error flag is cleared only after a new port has been opened.
			error = false;
		}
	}
	
	@Override
	public void run(){
		while(!stopped){
			try{
				connect();
				// while we have no errors and the task have not been stopped..
				while(!stopped){
					String readedBarcode = serialPort.readString();
					// Each chunk is queued as read, so a CR or LF arriving with other characters
					// stays in the string; only empty results and a lone CR or LF are dropped.
					if(!StringUtils.isEmpty(readedBarcode) && !readedBarcode.equals("\r") && !readedBarcode.equals("\n")){
						readedBarcodes.add(readedBarcode);
					}
				}
			}catch(SerialPortException e){
				error = true;
				logger.error("Errore durante la lettura dalla porta seriale " + serialPort.getPortName());
				try {
					serialPort.purgePort(SerialPort.PURGE_TXABORT);
					serialPort.purgePort(SerialPort.PURGE_RXABORT);
					serialPort.closePort();
				} catch (SerialPortException e1) {
					logger.error(e1.getMessage());
				}
				serialPort = null;
			}
		}
		if (serialPort != null) {
			try {
				serialPort.closePort();
			} catch (SerialPortException e) {
				logger.error(e.getMessage());
			}
			serialPort = null;
		}
	}
}
