package com.dranomex.weblogger.protocol.similtext.protocolcontroller;

/**
 * Classe che ha all'interno metodi statici di utility per StPacket.
 * 
 */
public class StPacketUtils {
	private StPacketUtils() {}


	/**
	 * Converte una stringa in formato binario, esadecimale o decimale in un numero.
	 *
	 * @param number numero da convertire in sintassi Java
	 * @return Byte equivalente.
	 */
	public static int convertPacketByte(String number) {
		// Accepts "0x1F", "0b101" or "31", surrounding spaces allowed. Bad digits throw
		// NumberFormatException, and results outside 0..255 are rejected.
		if( number == null || number.trim().isEmpty())
			throw new IllegalArgumentException("$number '" + number + "'");
		
		number = number.trim();
		
		int intVal;
		if(number.startsWith("0x") || number.startsWith("0X"))
			intVal = Integer.parseInt(number.substring(2),16 );
		else if(number.startsWith("0b") || number.startsWith("0B"))
			intVal = Integer.parseInt(number.substring(2), 2);
		else
			intVal = Integer.parseInt(number, 10);
		
		if( intVal < 0 || intVal > 255)
	          throw new IllegalArgumentException("Hex byte out of bounds: " + intVal);
		
		return intVal;
	}
	
	/**
	 * Maps a signed byte to 0..255, e.g. (byte) 0xF0 is -16 and gives 240.
	 */
	public static int byteToInt(byte b) {
		if(b >= 0)
			return b;
		else
			return 256 + b;
	}
	
	/**
	 * Funzione che converte una maschera espressa in stringa (binario, esadecimale o decimale).
	 *
	 * @param number stringa contente la maschera.
	 * @return maschera in byte.
	 */
	public static int convertMask(String number) {
		// Masks follow the same syntax and the 0..255 range as packet bytes.
		return convertPacketByte(number);
	}
	
}
