/*
 * Represents one message as a fixed-width ASCII frame: a 20-byte header of length (4 digits),
 * message type (4 characters), revision (3), no-ack flag (1), station (2), spindle (2), sequence
 * (2), part count (1) and part number (1), followed by the payload. The byte-array constructor
 * parses that layout and leaves absent or non-numeric optional fields null. toStringMID rebuilds
 * the layout with zero padding, spaces for null fields and a trailing NUL. Both directions share
 * the serialMsg flag: when it is set, parsing strips the serial prefix and suffix and output wraps
 * the frame in them. extractBytesFromPayload slices the rebuilt, unwrapped frame.
 */
package com.dranomex.weblogger.protocol.openprotocol.protocolcontroller.beans;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class MID {
	
	/** Identificazione del messaggio - Number of data bytes (4 bytes) */
	private short length;				
	
	/** Identificazione del messaggio - Type of message (MID) number (4 bytes) */
	private String MID;	
	
	/** Identificazione del messaggio - Revision number (3 bytes) */
	private Short revision;				
	
	/** Identificazione del messaggio - No ackownledge (1 byte) */
	private Boolean noAck;			
	
	/** Identificazione della Baia - Station ID (2 bytes) */
	private Short stationId;			
	
	/** Identificazione della Baia - Spindle ID (2 bytes) */
	private Short spindleId;		
	
	/** Identificazione del messaggio - Sequence number (2 bytes) */
	private Short sequenceN;		
	
	/** Identificazione del messaggio - Number of message parts (1 byte) */
	private Short numberOfMessageParts;		
	
	/** Identificazione del messaggio - Message part number (1 byte) */
	private Short messagePartNumber;	
	
	/** Dati presenti nel corpo del messaggio */
	private String payload;		
	
	/** Indica se il messaggio è preceduto dal prefisso del messaggio seriale */
	private boolean serialMsg = false;
	
	/** Prefisso usato in caso di messaggi seriali */
	private String serialMsgPrefix = "" + ((char)7) + ((char)9) + ((char)7) + ((char)9) + ((char)2); 

	/** Suffisso usato in caso di messaggi seriali */
	private String serialMsgSuffix = "" + ((char)3);
	
	/**
	 * Costruttore a partire da tutti i parametri del messaggio MID
	 * 
	 * @param length		Identificazione del messaggio - Number of data bytes (4 bytes) 
	 * @param MID			Identificazione del messaggio - Type of message (MID) number (4 bytes)
	 * @param revision		Identificazione del messaggio - Revision number (3 bytes)
	 * @param noAck			Identificazione del messaggio - No ackownledge (1 byte)
	 * @param stationId		Identificazione della Baia - Station ID (2 bytes)
	 * @param spindleId		Identificazione della Baia - Spindle ID (2 bytes)
	 * @param sequenceN		Identificazione del messaggio - Sequence number (2 bytes)
	 * @param numberOfMessageParts	Identificazione del messaggio - Number of message parts (1 byte)
	 * @param messagePartNumber		Identificazione del messaggio - Message part number (1 byte)
	 * @param payload		Dati presenti nel corpo del messaggio
	 * @param serialMsg		Indica se il messaggio è preceduto dal prefisso del messaggio seriale
	 */
	public MID(short length, String MID, Short revision, Boolean noAck, Short stationId, Short spindleId, Short sequenceN, Short numberOfMessageParts, Short messagePartNumber, String payload, boolean serialMsg) {
		// No checks are made here. toStringMID uses leftPad, which only pads, so a value wider
		// than its field shifts every later field; for example, revision 1234 takes four
		// characters instead of three.
		this.length = length;
		this.MID = MID;
		this.revision = revision;
		this.noAck = noAck;
		this.stationId = stationId;
		this.spindleId = spindleId;
		this.sequenceN = sequenceN;
		this.numberOfMessageParts = numberOfMessageParts;
		this.messagePartNumber = messagePartNumber;
		this.payload = payload;
		this.serialMsg = serialMsg;
	}
	
	/**
	 * Costruttore del messaggio a partire dall'array di byte del messaggio
	 * 
	 * @param rawData Array di byte del messaggio
	 * @param serialMsg		Indica se il messaggio è preceduto dal prefisso del messaggio seriale
	 */
	public MID(byte[] rawData, boolean serialMsg) {
		// Set first because the strip below, toStringMID and extractBytesFromPayload all depend on
		// it.
		this.serialMsg = serialMsg;
		// Every occurrence of the prefix and suffix is removed, not only the one at each end, and
		// the bytes pass through the platform default charset; after this, offset 0 is the first
		// length digit.
		if(serialMsg) rawData = new String(rawData).replace(serialMsgPrefix, "").replace(serialMsgSuffix, "").getBytes();
		String tmp;
		// The first four bytes must be decimal digits. Short.valueOf throws NumberFormatException
		// on spaces or letters. It also throws on input shorter than four bytes, because
		// copyOfRange pads the missing positions with zero bytes, so "12" becomes "12" plus two
		// NULs.
		tmp = new String(Arrays.copyOfRange(rawData, 0, 4)); this.length = Short.valueOf(tmp);
		// Not validated; with only 4 to 7 bytes, the missing characters come back as NULs.
		this.MID = new String(Arrays.copyOfRange(rawData, 4, 8));
		if(rawData.length > 7) {
			// Optional fields are set only when numeric and otherwise stay null. For a 9-byte
			// frame the length check passes, but bytes 9 and 10 are zero padding, so isNumeric
			// fails and revision stays null.
			tmp = new String(Arrays.copyOfRange(rawData, 8, 11)); if(StringUtils.isNumeric(tmp)) this.revision = Short.valueOf(tmp);
		}
		if(rawData.length > 11) {
			// Only the character '1' gives true; a space or any other byte gives false. The field
			// stays null only when the frame has 11 bytes or fewer.
			tmp = String.valueOf((char) rawData[11]); this.noAck = tmp.equals("1");
		}
		if(rawData.length > 13) {
			// A blank field of two spaces fails isNumeric and leaves stationId null, which
			// toStringMID turns back into two spaces.
			tmp = new String(Arrays.copyOfRange(rawData, 12, 14)); if(StringUtils.isNumeric(tmp)) this.stationId = Short.valueOf(tmp);
		}
		if(rawData.length > 15) {
			tmp = new String(Arrays.copyOfRange(rawData, 14, 16)); if(StringUtils.isNumeric(tmp)) this.spindleId = Short.valueOf(tmp);
		}
		if(rawData.length > 17) {
			tmp = new String(Arrays.copyOfRange(rawData, 16, 18)); if(StringUtils.isNumeric(tmp)) this.sequenceN = Short.valueOf(tmp);
		}
		if(rawData.length > 18) {
			// Single-character fields at offsets 18 and 19, so each holds 0 to 9.
			tmp = String.valueOf((char) rawData[18]); if(StringUtils.isNumeric(tmp)) this.numberOfMessageParts = Short.valueOf(tmp);
		}
		if(rawData.length > 19) {
			tmp = String.valueOf((char) rawData[19]); if(StringUtils.isNumeric(tmp)) this.messagePartNumber = Short.valueOf(tmp);
		}
		// For example, a 25-byte frame ending in NUL yields a payload of the four bytes at offsets
		// 20 to 23, and a frame of exactly 20 bytes leaves payload null.
		if(rawData.length > 20) {
			// The socket readers stop at the NUL terminator, the serial one keeps it: only a NUL is dropped.
			this.payload = new String(Arrays.copyOfRange(rawData, 20, rawData[rawData.length - 1] == 0 ? rawData.length - 1 : rawData.length));
		}
	}
	
	/**
	 * Restituisce una rappresentazione tramite stringa del MID
	 * 
	 * @return Stringa contenente il messaggio MID
	 */
	public String toStringMID() {
		// Output round-trips with the byte-array constructor: each null field becomes spaces of
		// the same width, so the header stays 20 characters and the payload still starts at offset
		// 20. Length is written as stored and is never recomputed from the payload.
		StringBuilder builder = new StringBuilder();
		if(serialMsg) builder.append(serialMsgPrefix);
		builder.append(StringUtils.leftPad(String.valueOf(this.length), 4, '0'));
		builder.append(this.MID);
		builder.append((this.revision != null) ? StringUtils.leftPad(String.valueOf(this.revision), 3, '0') : "   ");
		// False and null are both written as a space.
		builder.append((this.noAck != null && this.noAck) ? '1' : ' ');
		builder.append((this.stationId != null) ? StringUtils.leftPad(String.valueOf(this.stationId), 2, '0') : "  ");
		builder.append((this.spindleId != null) ? StringUtils.leftPad(String.valueOf(this.spindleId), 2, '0') : "  ");
		builder.append((this.sequenceN != null) ? StringUtils.leftPad(String.valueOf(this.sequenceN), 2, '0') : "  ");
		builder.append((this.numberOfMessageParts != null) ? StringUtils.leftPad(String.valueOf(this.numberOfMessageParts), 1, '0') : " ");
		builder.append((this.messagePartNumber != null) ? StringUtils.leftPad(String.valueOf(this.messagePartNumber), 1, '0') : " ");
		builder.append((this.payload != null) ? this.payload : "");
		// The NUL is always added before the serial suffix, so for a serial frame it is the last
		// byte left after stripping, which the parser drops from the payload.
		builder.append('\0');
		if(serialMsg) builder.append(serialMsgSuffix);
		return builder.toString();
	}
	
	/**
	 * Ottiene l'array di byte del messaggio
	 * 
	 * @return Array di byte del messaggio
	 */
	private byte[] toByteArray() {
		// Encoded with the platform default charset, so the byte count equals the character count
		// only for single-byte text.
		return this.toStringMID().getBytes();
	}
	
	/**
	 * Estrae un payload all'interno dei byte del messaggio
	 * 
	 * @param startIdx Da quale byte partire
	 * @param endIxd Dove finire di estrarre
	 * @return Il payload estratto
	 */
	public byte[] extractBytesFromPayload(short startIdx, short endIxd) {
		// Indices are 1-based and inclusive against the unwrapped frame, whose 20-byte header puts
		// the first payload byte at index 21: startIdx 21 with endIxd 24 returns the first four
		// payload bytes. The length check counts the serial prefix and suffix when serialMsg is
		// set. Null is returned when there is no payload or the frame is shorter than endIxd.
		if(this.payload != null && this.toByteArray().length >= endIxd) {
			String tmpStr = this.toStringMID().replace(this.serialMsgPrefix, "").replace(this.serialMsgSuffix, "");
			byte[] tmpArray = tmpStr.getBytes();
			// startIdx 0 makes the start -1, and copyOfRange throws
			// ArrayIndexOutOfBoundsException; a startIdx greater than endIxd + 1 throws
			// IllegalArgumentException.
			return Arrays.copyOfRange(tmpArray, (startIdx -1), endIxd);
		}
		return null;
	}
	
	// GETTERS & SETTERS
	
	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione del messaggio - Number of data bytes (4 bytes) 
	 */
	public short getLength() {
		return length;
	}

	/**
	 * Setter del campo
	 * 
	 * @param length Identificazione del messaggio - Number of data bytes (4 bytes) 
	 */
	public void setLength(short length) {
		this.length = length;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione del messaggio - Type of message (MID) number (4 bytes)
	 */
	public String getMID() {
		return MID;
	}

	/**
	 * Setter del campo
	 * 
	 * @param mID Identificazione del messaggio - Type of message (MID) number (4 bytes)
	 */
	public void setMID(String mID) {
		MID = mID;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione del messaggio - Revision number (3 bytes)
	 */
	public Short getRevision() {
		return revision;
	}

	/**
	 * Setter del campo
	 * 
	 * @param revision Identificazione del messaggio - Revision number (3 bytes)
	 */
	public void setRevision(Short revision) {
		this.revision = revision;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione del messaggio - No ackownledge (1 byte)
	 */
	public Boolean getNoAck() {
		return noAck;
	}

	/**
	 * Setter del campo
	 * 
	 * @param noAck Identificazione del messaggio - No ackownledge (1 byte)
	 */
	public void setNoAck(Boolean noAck) {
		this.noAck = noAck;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione della Baia - Station ID (2 bytes)
	 */
	public Short getStationId() {
		return stationId;
	}

	/**
	 * Setter del campo
	 * 
	 * @param stationId Identificazione della Baia - Station ID (2 bytes)
	 */
	public void setStationId(Short stationId) {
		this.stationId = stationId;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione della Baia - Spindle ID (2 bytes)
	 */
	public Short getSpindleId() {
		return spindleId;
	}

	/**
	 * Setter del campo
	 * 
	 * @param spindleId Identificazione della Baia - Spindle ID (2 bytes)
	 */
	public void setSpindleId(Short spindleId) {
		this.spindleId = spindleId;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione del messaggio - Sequence number (2 bytes)
	 */
	public Short getSequenceN() {
		return sequenceN;
	}

	/**
	 * Setter del campo
	 * 
	 * @param sequenceN Identificazione del messaggio - Sequence number (2 bytes)
	 */
	public void setSequenceN(Short sequenceN) {
		this.sequenceN = sequenceN;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione del messaggio - Number of message parts (1 byte)
	 */
	public Short getNumberOfMessageParts() {
		return numberOfMessageParts;
	}

	/**
	 * Setter del campo
	 * 
	 * @param numberOfMessageParts Identificazione del messaggio - Number of message parts (1 byte)
	 */
	public void setNumberOfMessageParts(Short numberOfMessageParts) {
		this.numberOfMessageParts = numberOfMessageParts;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Identificazione del messaggio - Message part number (1 byte)
	 */
	public Short getMessagePartNumber() {
		return messagePartNumber;
	}

	/**
	 * Setter del campo
	 * 
	 * @param messagePartNumber Identificazione del messaggio - Message part number (1 byte)
	 */
	public void setMessagePartNumber(Short messagePartNumber) {
		this.messagePartNumber = messagePartNumber;
	}

	/** 
	 * Getter del campo
	 * 
	 * @return Dati presenti nel corpo del messaggio
	 */
	public String getPayload() {
		return payload;
	}

	/**
	 * Setter del campo
	 * 
	 * @param payload Dati presenti nel corpo del messaggio
	 */
	public void setPayload(String payload) {
		// Does not touch length, which toStringMID writes exactly as stored.
		this.payload = payload;
	}

}
