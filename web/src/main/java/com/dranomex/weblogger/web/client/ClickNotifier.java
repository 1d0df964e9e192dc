package com.dranomex.weblogger.web.client;

/**
 * Notifica l'avvenuto click
 */
public interface ClickNotifier {
	/**
	 * Callback run when the watched component is clicked; it carries no event data.
	 */
	void onClick();
}
