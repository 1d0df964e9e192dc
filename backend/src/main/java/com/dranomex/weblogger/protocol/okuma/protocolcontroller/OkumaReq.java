/*
 * Request body that Gson turns into JSON, with field names as keys; nparam tracks how many entries
 * paramlist holds.
 */
package com.dranomex.weblogger.protocol.okuma.protocolcontroller;

import java.util.ArrayList;
import java.util.List;

public class OkumaReq {
	
	String cnctype,command,objectclass;	
	int nparam=0;
	List<String> paramlist;
	
	public OkumaReq(String cnctype,String command,String objectclass){
		this.cnctype=cnctype;
		this.command=command;
		this.objectclass=objectclass;
		this.paramlist=new ArrayList<String>();
	}
	
	public void addparam(String param){
		paramlist.add(param);
		nparam++;
		
	}
	/**
	 * Removes only the first equal entry, and nparam drops by one to match.
	 */
	public void delparam(String param){
		if(paramlist.contains(param)){
			paramlist.remove(param);
			nparam--;
		}
		
	}

}
