/*
 * Event names the button bar sends to its listeners for undo and save.
 */
package com.dranomex.weblogger.web.client.macro.buttonbar;

public class ButtonBarEvents
{
	/** Costante onUndo */
	public static final String ON_UNDO = "onUndo";
	
	/** Costante onSave */
	public static final String ON_SAVE = "onSave";
}
