/*
 * Holds the three values of a request frame and writes them to a ByteQueue in a fixed order:
 * device address, command code, block number. Subclasses fix the command code through the
 * constructor, and the setters allow a request to be reused for another address or block.
 */
package com.dranomex.weblogger.protocol.sunways.bean;

import com.dranomex.weblogger.protocol.Request;
import com.serotonin.util.queue.ByteQueue;

public class SunwaysRequest implements Request {

	protected int  deviceAddress;
	protected int commandCode;
	protected int blockNumber;
	
	public SunwaysRequest(int deviceAddress, int commandCode, int blockNumber) {
		this.deviceAddress = deviceAddress;
		this.commandCode = commandCode;
		this.blockNumber = blockNumber;
	}
	
	@Override
	 /**
     * @param queue Queue in cui scrivere la richiesta
     * 
     */
	public void write(ByteQueue queue) {
		// The order of these pushes is the frame layout; changing it changes what is sent.
		queue.push(deviceAddress);
		queue.push(commandCode);
		queue.push(blockNumber);
	}

	public int getDeviceAddress() { return deviceAddress; }
    public void setDeviceAddress(int deviceAddress) { 
    	this.deviceAddress = deviceAddress; 
    }
    
    public int getCommandCode() { return commandCode; }
    public void setCommandCode(int commandCode) { 
    	this.commandCode = commandCode; 
    }
    
    public int getBlockNumber() { return blockNumber; }
    public void setBlockNumber(int blockNumber) { 
    	this.blockNumber = blockNumber; 
    }
}
