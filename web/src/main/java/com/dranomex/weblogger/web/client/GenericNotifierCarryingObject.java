package com.dranomex.weblogger.web.client;

/**
 * Notifica avvenuto evento e restituisce oggetto
 */
public interface GenericNotifierCarryingObject {
	/**
	 * The payload type is not fixed, so the receiver must cast obj itself.
	 */
	void onNotify(Object obj);
}
