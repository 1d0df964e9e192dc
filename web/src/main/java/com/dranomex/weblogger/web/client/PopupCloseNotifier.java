package com.dranomex.weblogger.web.client;

import java.util.Map;

/**
 * Interfaccia per notificare l'avvenuta chiusura del popup
 */
public interface PopupCloseNotifier {
	/**
	 * Both onOkPressed variants exist; the popup decides which one it calls.
	 */
	void onOkPressed();
	void onOkPressed(Map<String, Object> returnParams);
	void onCancelPressed();
	void onDeletePressed();
}
