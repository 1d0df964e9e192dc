package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Checkbox;

/**
 * Callbacks raised by the grid when a row's reading, logging or alarm flag or its values change.
 */
interface OpcuaGridChangeListener {
	
	/**
	 * Change the enable state of reading.
	 * @param rowData
	 * @param changedComps
	 * @param source
	 */
	public void onReadingEnableChanged(OpcuaGridRowModel rowData,
			List<Component> changedComps, Checkbox source);
	
	/**
	 * Change values of variables table.
	 * @param rowData
	 */
	public void onVarChanged(OpcuaGridRowModel rowData);
	
	
	/**
	 * Change the enable state of logging.
	 * @param rowData
	 */
	public void onLoggingEnableChanged(OpcuaGridRowModel rowData);
	
	/**
	 * Change the enable state of alarm.
	 * @param rowData
	 */
	public void onAlarmEnableChanged(OpcuaGridRowModel rowData);
}
