package com.dranomex.weblogger.protocol.similtext.protocolcontroller;

/**
 * Interfaccia di un listener che deve ricevere i pacchetti.
 * 
 */
public interface StPacketParserListener {
	
	/**
	 * Receive.
	 *
	 * @param packet pacchetto da ricevere
	 */
	public void receive( StPacket packet );
}
