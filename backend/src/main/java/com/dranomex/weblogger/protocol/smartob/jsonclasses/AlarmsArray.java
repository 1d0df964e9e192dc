/*
 * Gson target for an alarm message, held as six parallel lists where index i of every list
 * describes one alarm. The lists start empty, and Gson calls the no-argument constructor, so a
 * field missing from the JSON stays as an empty list. The setters replace the list reference
 * itself.
 */
package com.dranomex.weblogger.protocol.smartob.jsonclasses;

import java.util.ArrayList;

public class AlarmsArray
{
	/**
	 * The callback walks num's size and reads the same index from every other list, so each list
	 * must be at least as long as num.
	 */
	ArrayList<Long> ts = new ArrayList<Long>();
	ArrayList<Long> num = new ArrayList<Long>();
	ArrayList<Long> cod = new ArrayList<Long>();
	ArrayList<Long> sev = new ArrayList<Long>();
	ArrayList<String> msg = new ArrayList<String>();
	ArrayList<Long> state = new ArrayList<Long>();

	
	public ArrayList<Long> getTs() 
	{
		return ts;
	}

	public void setTs(ArrayList<Long> ts) 
	{
		this.ts = ts;
	}

	public ArrayList<Long> getNum() 
	{
		return num;
	}

	public void setNum(ArrayList<Long> num) 
	{
		this.num = num;
	}

	public ArrayList<Long> getCod() 
	{
		return cod;
	}

	public void setCod(ArrayList<Long> cod) 
	{
		this.cod = cod;
	}

	public ArrayList<Long> getSev() 
	{
		return sev;
	}

	public void setSev(ArrayList<Long> sev) 
	{
		this.sev = sev;
	}

	public ArrayList<String> getMsg() 
	{
		return msg;
	}

	public void setMsg(ArrayList<String> msg) 
	{
		this.msg = msg;
	}

	public ArrayList<Long> getState() 
	{
		return state;
	}

	public void setState(ArrayList<Long> state) 
	{
		this.state = state;
	}
}
