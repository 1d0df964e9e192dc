/*
 * Bundles the components and target of one connection test so they travel as a single event
 * payload. Every field is final and set once by the constructor. The Label and Button are the live
 * component instances, so a handler that reads them can write the result and re-enable the button
 * directly.
 */
package com.dranomex.weblogger.web.client.controller.config.testcomm;

import org.zkoss.zul.Button;
import org.zkoss.zul.Label;

/**
 * Dati passati con l'evento echo di un test di connessione: la label dell'esito, il pulsante da
 * riabilitare, host e porta da provare e lo stile da applicare se l'host non e' raggiungibile.
 */
public class ConnectHostEventData {
	private final Label value;
	private final Button button;
	private final String host;
	/**
	 * The port is a primitive int, so it is never null; any range check happens before
	 * construction.
	 */
	private final int port;
	private final String notReachableStyle;

	public ConnectHostEventData(Label value, Button button, String host, int port, String notReachableStyle) {
		this.value = value;
		this.button = button;
		this.host = host;
		this.port = port;
		this.notReachableStyle = notReachableStyle;
	}

	public Label getValue() {
		return value;
	}

	public Button getButton() {
		return button;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getNotReachableStyle() {
		return notReachableStyle;
	}
}
