package com.dranomex.weblogger.protocol.similtext.protocolcontroller;

import com.dranomex.weblogger.protocol.similtext.schema.xmod.StBytePacketVariable;

/**
 * Classe che rappresenta una variabile (un id)
 * e che viene usata ovunque per verificare l'univocità di una variabile.
 * Identifica in modo univoco un pacchetto ricevuto. In particolare
 * quando nell'oggetto sono presenti <b>codeBytePos</b> e/<b>code</b> 
 * corrette diventa un id univoco.
 * 
 */
public class StPacketId {
	
	/** Riferimento alla variabile originale. */
	protected StBytePacketVariable stBytePacketVariable;
	
	/** Primo byte del protocollo. */
	protected int startByte;
	
	/** Ultimo byte del protocollo. */
	protected int endByte;
	
	/** Indica se la variabile rappresenta un pacchetto avente o meno un codice. */
	protected boolean hasCode;
	
	/** Indica la posizione del byte che contiene il codice (solo se <b>hasCode</b> è a TRUE). */
	protected int codeBytePos;
	
	/** Indica il valore del codice (solo se <b>hasCode</b> è a TRUE). */
	protected int code;
	
	/** Indica la posizione del byte che contiene la lunghezza del pacchetto. */
	protected int packetLengthBytePos;
	
	/**
	 * Start and end bytes go through convertPacketByte, so they are 0..255, and blank or
	 * out-of-range text throws IllegalArgumentException. A null code text throws
	 * NullPointerException on trim().
	 */
	public StPacketId( StBytePacketVariable stBytePacketVariable ){
		this.stBytePacketVariable = stBytePacketVariable;
		
		String startByteText = stBytePacketVariable.getPacketStartByte();
		startByte = StPacketUtils.convertPacketByte(startByteText);
		
		String endByteText = stBytePacketVariable.getPacketEndByte();
		endByte = StPacketUtils.convertPacketByte(endByteText);
		
		String codeText =  stBytePacketVariable.getPacketCodeByte();
		hasCode = !codeText.trim().isEmpty();
		// Without a code, code and codeBytePos stay 0.
		if( hasCode ){
			code = StPacketUtils.convertPacketByte(codeText);
			codeBytePos = stBytePacketVariable.getPacketCodeBytePos();
		}
		
		packetLengthBytePos = stBytePacketVariable.getPacketLengthBytePos();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + code;
		result = prime * result + codeBytePos;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (hasCode ? 1231 : 1237);
		result = prime * result + packetLengthBytePos;
		result = prime * result + startByte;
		result = prime * result + endByte;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StPacketId other = (StPacketId) obj;
		// Two ids are equal when start byte, end byte and length position match, and either both
		// lack a code or both have the same code value; codeBytePos is not compared.
		if( startByte == other.startByte
				&& endByte == other.endByte
				&& !hasCode && !other.hasCode
				&& packetLengthBytePos == other.packetLengthBytePos )
			return true;
		if( startByte == other.startByte
				&& endByte == other.endByte
				&& hasCode && other.hasCode
				&& code == other.code
				&& packetLengthBytePos == other.packetLengthBytePos )
			return true;
		
		return false;
	}

	public StBytePacketVariable getStBytePacketVariableId() {
		return stBytePacketVariable;
	}

	public int getStartByte() {
		return startByte;
	}

	public int getEndByte() {
		return endByte;
	}

	public boolean isHasCode() {
		return hasCode;
	}

	public int getCodeBytePos() {
		return codeBytePos;
	}

	public int getCode() {
		return code;
	}

	public int getPacketLengthBytePos(){
		return packetLengthBytePos;
	}
	
	
	
}
