/*
 * Runs a background thread that opens the configured serial port, reads strings from it in a loop
 * and queues them for other threads, which drain them one at a time through consumeBarcode. A
 * SerialPortException marks the task in error, closes the port and sets it to null, so the outer
 * loop reconnects on its next pass. The error flag clears again only once connect succeeds.
 * Setting the stop flag ends run at its next check.
 */
package com.dranomex.weblogger.protocol.sermac.protocolcontroller;

import com.dranomex.weblogger.schema.xcfg.Port;

import java.util.ArrayList;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread che legge i codici dalla porta seriale configurata e li accoda
 * finché non viene fermato.
 */
public class SerialReaderTask extends Thread{
	private static final Logger logger = LoggerFactory.getLogger(SerialReaderTask.class);
	private Port portSettings;
	private SerialPort serialPort;	
	/**
	 * FIFO queue shared with consuming threads; every add and remove happens while holding this
	 * object's lock.
	 */
	private List<String> readedBarcodes;
	private boolean error = false;
	private boolean stopped = false;
	
	public SerialReaderTask(Port portSettings){
		this.portSettings = portSettings;
		this.readedBarcodes = new ArrayList<String>();
	}
	
	public void stopSerialReaderTask() {
		this.stopped = true;
	}
	
	public boolean isInError(){
		return error;
	}
	
	/**
	 * Takes from the head, so strings come out in the order they were read; returns null when the
	 * queue is empty.
	 */
	public synchronized String consumeBarcode(){
		if(!this.readedBarcodes.isEmpty()){
			return this.readedBarcodes.remove(0);
		} else {
			return null;
		}
	}
	
	/**
	 * Does nothing while a port is already held; portSettings must be the serial subtype of Port
	 * or the casts throw ClassCastException.
	 */
	private void connect() throws SerialPortException {
		if(serialPort==null){
			serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getPortName());
			serialPort.openPort();

			serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getBaudRate(), 
					((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getDataBits(), 
					((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getStopBits(), 
					((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getParity());

			if(!serialPort.isOpened()){
				serialPort.openPort();//Open port if it's closed
			}
			
			this.error = false;
		}
	}
	
	public void run(){
		while(!this.stopped)
		{
			try {
				if(this.stopped)
				{
					return;
				}			
				connect();
				while(true){
					if(this.stopped)
					{
						return;
					}
					String readedBarcode = serialPort.readString();

					// Skips null or empty reads and reads consisting only of a lone carriage
					// return or line feed.
					if(!StringUtils.isEmpty(readedBarcode) && !readedBarcode.equals("\r") && !readedBarcode.equals("\n"))
						synchronized(this){
							this.readedBarcodes.add(readedBarcode);
						}
				}		
			} catch (SerialPortException e) {
				this.error = true;
				logger.error("Errore durante la lettura dalla porta seriale " + serialPort.getPortName());
				// Purge and close each have their own catch, so a failure in one still lets the
				// port be closed and nulled for reconnection.
				try {
					serialPort.purgePort(1);
					serialPort.purgePort(2);
				} catch (SerialPortException e1) {
					logger.error(e1.getMessage());
				}
				try {
					serialPort.closePort();
				} catch (SerialPortException e1) {
					logger.error(e1.getMessage());
				} 	
				serialPort = null;
			} 
		}
	}
}
