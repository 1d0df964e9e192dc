/*
 * Declares the callbacks VariableEditorRenderer fires after a row edit: reading-enable changes,
 * which also get the checkbox cache and the select-all box, logging and alarm changes, and any
 * other field change.
 */
package com.dranomex.weblogger.web.client.controller.config.vars.editor;

import com.dranomex.weblogger.web.client.controller.config.vars.data.VariableEditorRowModel;

import java.util.HashMap;

import org.zkoss.zul.Checkbox;

interface VariableEditorChangeListener {

	void onReadingEnableChanged(VariableEditorRowModel rowData, HashMap<String,UtilityClass> alreadyCreated, Checkbox selectall);
	
	void onVarChanged(VariableEditorRowModel rowData);
	
	void onLoggingEnableChanged(VariableEditorRowModel rowData);
	
	void onAlarmEnableChanged(VariableEditorRowModel rowData);
}
