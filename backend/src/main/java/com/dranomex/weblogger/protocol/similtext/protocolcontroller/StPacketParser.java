package com.dranomex.weblogger.protocol.similtext.protocolcontroller;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe incaricata di estrapolare i pacchetti da uno o più segmenti.
 * 
 */
public class StPacketParser {
	private final Logger logger = LoggerFactory.getLogger(StPacketParser.class);
	/**
	 * consumeAll ignores null, empty, or longer chunks.
	 */
	private static final int NEW_DATA_MAX_LENGTH = 100000;
	/**
	 * Bytes from the start of a packet that was not finished in the previous chunk; they are
	 * prepended to the next chunk.
	 */
	byte[] prevData;

	private static final int STATE_IDLE = 0;
	private static final int STATE_RECV = 1;
	
	private int state = STATE_IDLE;

	private int remaining;
	private int startByte;
	private StPacketId currentId;
	private ArrayList<Byte> packetBuffer;
	private StPacketIdPool idPool;
	private int lenPos;
	private int codePos;

	
	private ArrayList<StPacketParserListener> listeners = new ArrayList<StPacketParserListener>();
	
	/**
	 * Aggiunge un listener.
	 *
	 * @param listener listener da aggiungere
	 */
	public void addListener(StPacketParserListener listener){
		if(listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}
	
	/**
	 * Rimuove un listener.
	 *
	 * @param listener listener da rimuovere
	 */
	public void removeListener(StPacketParserListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Rimuove tutti i listener.
	 */
	public void removeAllListeners(){
		listeners.clear();
	}
	
	/**
	 * Informa tutti i listener di un messaggio ricevuto.
	 *
	 * @param packet the packet
	 */
	private void fireListenerReceive(StPacket packet){
		// Listeners run on the caller's thread in registration order. An exception leaves
		// parseMessage before prevData and state are updated.
		for(StPacketParserListener listener : listeners)
			listener.receive(packet);
	}
	
	/**
	 * Riporta il parser allo stato iniziale.
	 */
	public void clear() {
		// The pool is dropped too, so consumeAll does nothing until setIdPool is called again.
		idPool = null;
		remaining = -1;
		currentId = null;
		packetBuffer = null;
		state = STATE_IDLE;
		prevData = null;
	}

	/**
	 * Return the id pool that the parser is using.
	 *
	 * @return the id pool
	 */
	public StPacketIdPool getIdPool() {
		return idPool;
	}

	/**
	 * Set the id pool to be used by the parser.
	 *
	 * @param idPool the new id pool
	 */
	public void setIdPool(StPacketIdPool idPool) {
		this.idPool = idPool;
	}
	
	/**
	 * Avvia il parsing da un segmento.
	 *
	 * @param newData the new data
	 * @throws Exception the exception
	 */
	public void parseMessage(byte[] newData) throws Exception {
		logger.debug("Parsing St message");
		// The whole unfinished packet is reparsed from its start byte, because state is forced
		// back to idle at the end of every call.
		byte[] data = concatData(prevData, newData);
		
		int newStartAt = 0;
		for(int i = 0; i < data.length; i++) {
			ArrayList<Byte> packetData = consume(data[i]);
			// Bytes up to the last point where the parser was idle are discarded. If it never
			// became idle after the first byte, the whole data is kept.
			if(state == STATE_IDLE)
				newStartAt = i+1;
			// A packet is delivered only if its end byte matched and the code byte resolved to a
			// known id.
			if(packetData != null && packetData.size() > 0 && currentId != null) {
				byte[] packetDataBytes = new byte[packetData.size()];
				for(int j = 0; j < packetDataBytes.length; j++)
					packetDataBytes[j] = packetData.get(j);
				StPacket packet = new StPacket(currentId, packetDataBytes);
				fireListenerReceive(packet);
			}
		}
		
		if(newStartAt > 0) {
			int prevDataLength = data.length - newStartAt;
			prevData = new byte[prevDataLength];
			for(int i = 0; i < prevDataLength; i++) {
				prevData[i] = data[newStartAt+i];
			}
		}
		else
			prevData = data;
		
		state = STATE_IDLE;
	}
	
	/**
	 * Consume byte.
	 *
	 * @param b the b
	 * @return the array list
	 */
	private ArrayList<Byte> consume(byte b) {
		boolean recvd = false;	
		switch (state) {
		case STATE_IDLE:
			// Bytes that do not begin any known packet are skipped one at a time.
			startByte = StPacketUtils.byteToInt(b);
			currentId = idPool.getFirstPacketIdStartingWith(startByte);
			if(currentId != null) {
				state = STATE_RECV;
				packetBuffer = new ArrayList<Byte>();
				packetBuffer.add(b);
				remaining = -1;
				lenPos = currentId.getPacketLengthBytePos();
				codePos = currentId.getCodeBytePos();
			}
			
			break;
			
		case STATE_RECV:
			// Example with lenPos 1 and length byte 5: remaining becomes 3 and then drops to 1.
			// The byte at index 4 then ends the packet, so the length counts the start and end
			// bytes.
			if(packetBuffer.size() > lenPos && remaining <= 1) {
				remaining = -1;
				state = STATE_IDLE;
				int ib = StPacketUtils.byteToInt(b);
				if(currentId != null && ib == currentId.getEndByte()) {
					recvd = true;
				}
			}
			if(packetBuffer.size() == lenPos) {
				remaining = StPacketUtils.byteToInt(b) - lenPos - 1;
			}
			if(packetBuffer.size() > lenPos)
				remaining--;
			
			// Switches to the id matching the start byte and this code; null when there is none,
			// and the packet is then not delivered.
			if(packetBuffer.size() == codePos) {
				int code = StPacketUtils.byteToInt(b);
				currentId = idPool.getPacketId(startByte, code);
				
			}
			// Also runs for the end byte, so the delivered packet includes it.
			packetBuffer.add(b);
			
			
			break;
		}
			
		if(recvd) {
			return packetBuffer;
		}
		return null;
	}
	
	/**
	 * Concat data.
	 *
	 * @param prevData the prev data
	 * @param newData the new data
	 * @return the byte[]
	 */
	private byte[] concatData(byte[] prevData, byte[] newData) {
		// A null array counts as empty.
		int prevDataLength = (prevData != null)? prevData.length: 0;
		int newDataLength = (newData != null)? newData.length: 0;
		int i;
		byte[] data = new byte[prevDataLength+newDataLength];
		
		for(i = 0; i < prevDataLength; i++)
			data[i] = prevData[i];
		for(i = 0; i < newDataLength; i++)
			data[prevDataLength+i] = newData[i];
		return data;
	}

	/**
	 * Consume all the data passed to update the parser state or invoke any callback listener.
	 *
	 * @param buf the data to parse, usually read from a socket
	 * @throws Exception any runtime exception thrown by the callback
	 */
	public void consumeAll(byte[] buf) throws Exception {
		if(idPool != null && buf != null && buf.length > 0 && buf.length <= NEW_DATA_MAX_LENGTH) {
			parseMessage(buf);
		}
	}
	
	
}
