package com.dranomex.weblogger.protocol.similtext.protocolcontroller;

import java.nio.ByteBuffer;

/**
 * Classe wrapper di un pacchetto letto dall'impianto.
 * 
 */
public class StPacket {
	private StPacketId id;
	private byte[] data;
	
	/**
	 * Crea un nuovo StPacket.
	 *
	 * @param id identificativo.
	 * @param data contenuto del pacchetto.
	 */
	public StPacket(StPacketId id, byte[] data) {
		this.id = id;
		this.data = data;
	}
	
	/**
	 * Restituisce l'id del pacchetto.
	 *
	 * @return id.
	 */
	public StPacketId getId() {
		return this.id;
	}
	
	/**
	 * Restituisce il contenuto del pacchetto.
	 *
	 * @return L'array di byte del pacchetto.
	 */
	public byte[] getData() {
		return this.data;
	}
	
	/**
	 * Converte in un ByteBuffer per l'utilizzo in NIO.
	 *
	 * @return ByteBuffer avente il contenuto di questo StPacket.
	 */
	public ByteBuffer asByteBuffer() {
		// The buffer is backed by this.data, which the constructor stores without copying, so
		// writes through the buffer show in getData() and in the caller's array.
		return ByteBuffer.wrap(this.data);
	}
}
