package com.dranomex.weblogger.web.client.controller.config.cloudServices;

/**
 * Callback a tab uses to ask its owner to remove the tab with the given id.
 */
public interface RemoveTabNotifier {

	/**
	 * Use to send tabId to remove
	*/
	public void tabIdToRemove(int tabId);
	
}
