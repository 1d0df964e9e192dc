/*
 * Holds a reply read from a byte queue: a transmission state, a global device state, then four
 * data bytes that the parsers combine into a value. read must run before any getter, because the
 * fields stay zero until then. Each byte is taken unsigned, 0 to 255, and logged in upper-case hex
 * at debug level. A nonzero transmission state marks the reply as an error.
 */
package com.dranomex.weblogger.protocol.powerone.bean;

import com.dranomex.weblogger.protocol.Response;
import com.serotonin.util.queue.ByteQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoweroneResponse implements Response {

	private final static Logger logger = LoggerFactory.getLogger(PoweroneResponse.class);
	
	protected int txState;
	protected int globalState;
	protected int data0;
	protected int data1;
	protected int data2;
	protected int data3;

	/**
	 * 0 - Response correct
	 * @return stato di trasmissione
	 */
	public int getTxState() {
		return txState;
	}

	/**
	 * @return stato globale del dispositivo
	 */
	public int getGlobalState() {
		return globalState;
	}

	public int getData0() {
		return data0;
	}

	public int getData1() {
		return data1;
	}

	public int getData2() {
		return data2;
	}

	public int getData3() {
		return data3;
	}

	@Override
	public void read(ByteQueue queue) {
		// Fields are read in reply order, and each pop takes exactly one byte.
		int txState = queue.popU1B();
		logger.debug("txState = {}", Integer.toHexString(txState).toUpperCase());
		this.txState = txState;
		
		int globalState = queue.popU1B();
		logger.debug("globalState = {}", Integer.toHexString(globalState).toUpperCase());
		this.globalState = globalState;
		
		int data0 = queue.popU1B();
		logger.debug("data0 = {}", Integer.toHexString(data0).toUpperCase());
		this.data0 = data0;
		
		int data1 = queue.popU1B();
		logger.debug("data1 = {}", Integer.toHexString(data1).toUpperCase());
		this.data1 = data1;
		
		int data2 = queue.popU1B();
		logger.debug("data2 = {}", Integer.toHexString(data2).toUpperCase());
		this.data2 = data2;
		
		int data3 = queue.popU1B();
		logger.debug("data3 = {}", Integer.toHexString(data3).toUpperCase());
		this.data3 = data3;
	}
	
	/**
	 * Only txState decides this. globalState is not checked, so a reply with txState 0 counts as
	 * correct whatever the device state is.
	 */
	public boolean isError() {
		return (txState != 0);
	}
	
}
