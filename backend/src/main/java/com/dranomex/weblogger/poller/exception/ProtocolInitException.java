package com.dranomex.weblogger.poller.exception;

/**
 * WebloggerPoller
 * 
 * Eccezione di errore di inizializzazione protocollo.
 * 
 */
public class ProtocolInitException extends Exception {

	/**
	 * Overload for checked exceptions; the Throwable constructor below is the one
	 * GenericDevice.init uses for any failure.
	 */
	public ProtocolInitException(Exception e) {
		super(e);
	}

	public ProtocolInitException(Throwable e) {
		super(e);
	}

	public ProtocolInitException(String msg) {
		super(msg);
	}

}
