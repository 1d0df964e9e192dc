/*
 * ZK event carrying a variable's globalId as its event data, plus a check flag.
 */
package com.dranomex.weblogger.web.client.controller.devices.varselector;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class CheckVariableEvent extends Event {

	public static final String NAME = "onCheckVariableEvent";
	
	private final String globalId;
	private final boolean check;
	
	public CheckVariableEvent(Component target, String globalId, boolean check) {
		super(NAME, target, globalId);
		this.globalId = globalId;
		this.check = check;
	}
	
	/**
	 * Returns the event data, which the constructor sets to the globalId passed in.
	 */
	public String getGlobalId() {
		return (String) getData();
	}
	
	public boolean isCheck() {
		return check;
	}
}
