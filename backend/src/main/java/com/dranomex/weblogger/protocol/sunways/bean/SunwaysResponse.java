/*
 * Reads a reply of exactly 12 values from a ByteQueue into a fixed array.
 */
package com.dranomex.weblogger.protocol.sunways.bean;

import com.dranomex.weblogger.protocol.Response;
import com.serotonin.util.queue.ByteQueue;

public class SunwaysResponse implements Response{

	protected int data[] = new int[12];

	
	@Override
	/**
     * @param queue Queue da cui leggere la risposta
     */
	public void read(ByteQueue queue){
		for( int i = 0 ; i < 12; i++ )
			data[ i ] = queue.popU1B();
	}

	/**
	 * Returns the internal array itself, so callers see later reads.
	 */
	public int[] getData(){ return data; }
}
