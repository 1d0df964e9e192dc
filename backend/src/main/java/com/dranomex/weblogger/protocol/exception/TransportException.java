/*
 * Checked exception for failures while exchanging messages with a device. Its four constructors
 * pass the message and cause straight to Exception, so callers must catch or declare it.
 */
package com.dranomex.weblogger.protocol.exception;

/**
 * Errore nello scambio di messaggi con un device (richiesta non valida, risposta errata,
 * checksum errato). Base delle eccezioni di trasporto dei singoli protocolli.
 */
public class TransportException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransportException() {
		super();
	}

	public TransportException(String message) {
		super(message);
	}

	public TransportException(Throwable cause) {
		super(cause);
	}

	public TransportException(String message, Throwable cause) {
		super(message, cause);
	}

}
