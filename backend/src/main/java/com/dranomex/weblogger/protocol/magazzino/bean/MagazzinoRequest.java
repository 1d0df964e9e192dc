/*
 * Pairs one variable to read with the handle used to read it. One constructor sets a tool service
 * and the other a CAP client, so the handle the chosen constructor skips stays null.
 * MagazzinoResponse takes the handle that matches the variable's read path.
 */
package com.dranomex.weblogger.protocol.magazzino.bean;

import com.dranomex.weblogger.protocol.magazzino.schema.xmod.MagazzinoVariable;
import com.mcmspa.jfmx.siemens.cnc.CapClient;

import it.mce.jfmx.cnc.service.ToolService4J;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagazzinoRequest {

	private static final Logger logger = LoggerFactory.getLogger( MagazzinoRequest.class );

	protected ToolService4J ts;
	protected final MagazzinoVariable variable;
	
	protected CapClient client;
	
	public MagazzinoRequest(ToolService4J ts, MagazzinoVariable variable){
		this.ts = ts;
		this.variable = variable;
	}
	
	public MagazzinoRequest(CapClient client, MagazzinoVariable variable){
		this.client = client;
		this.variable = variable;
	}

	public MagazzinoVariable getVariable() {
		return variable;
	}
	
	public ToolService4J getTs(){
		return ts;
	}
	
	public CapClient getClient(){
		return client;
	}
	
}
