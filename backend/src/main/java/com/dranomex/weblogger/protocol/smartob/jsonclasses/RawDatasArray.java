/*
 * Gson target for a data-topic message: three parallel lists where index i holds the id, timestamp
 * and value of one reading, returned as the live lists.
 */
package com.dranomex.weblogger.protocol.smartob.jsonclasses;

import java.util.ArrayList;

public class RawDatasArray 
{
	private ArrayList<String> id = new ArrayList<String>();
	private ArrayList<Long> ts = new ArrayList<Long>();
	private ArrayList<String> v = new ArrayList<String>();
	
	public ArrayList<String> getid() 
	{
		return id;
	}
	
	public ArrayList<Long> getts() 
	{
		return ts;
	}
	
	public ArrayList<String> getv() 
	{
		return v;
	}
}
