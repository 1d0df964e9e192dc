/*
 * Callback contract that receives a CheckedGroupEvent through its single method.
 */
package com.dranomex.weblogger.web.client.controller.config.yammer;

public interface GroupSelectionListener {
	void selectedVariable(CheckedGroupEvent evt);
}
