/*
 * Builds request telegrams for the server as byte arrays. Each array holds a 4-byte big-endian
 * length of the data block, then a 4-character function code written without a terminator, then
 * the data block, so every array is 8 bytes longer than its length field says. The public methods
 * differ only in function code and data block. The login variants delegate to createLogin with a
 * fixed type name, and the four R_RI requests differ only in the 16-bit value they carry. All
 * bytes are written through TelegramUtils, with an index advanced by each field's width.
 */
package com.dranomex.weblogger.protocol.heidenhain.telegram;

/**
* Classe statica per la creazione dei telegrammi da mandare al server
* Tutti i telegrammi contengono:
* - un DWORD che rappresenta la lunghezza del blocco dati (dati utili) senza considerare il parametro length
* - una stringa che rappresenta la funzione (4 byte, senza terminatore nullo)
* - blocco dati (data block)
*
* I numeri vengono scritti a partire dal byte più significativo.
*/
@Deprecated
public class TelegramFactory {
 
	/**
	 * The data block is the upper-cased login type plus a terminating zero, and len counts
	 * characters, so the array fits only while each character encodes to one byte. For "DSP", len
	 * is 4 and the array is 12 bytes: 00 00 00 04, "A_LG", "DSP", then 0.
	 */
	private static final byte [] createLogin(String loginType) {
		int len = loginType.length() + 1; // +1 FOR TERMINAL ZERO
		byte [] tel = new byte[len + 8];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, len);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.A_LG, false);
		index += 4;

		// The terminator lands on the last index, len + 7.
		TelegramUtils.writeString(tel, index, loginType.toUpperCase(), true);

		return tel;
		
	}
	
	public static final byte [] createLoginInspect() {
		return createLogin("INSPECT");
	}
	
	public static final byte [] createLoginDSP() {
		return createLogin("DSP");
	}

	public static final byte [] createLoginDNC() {
		return createLogin("DNC");
	}
	
	public static final byte [] createLoginMonitor() { return createLogin("MONITOR"); }

	public static final byte [] createLoginPLCDebug() {
		return createLogin("PLCDEBUG");
	}
	
	public static final byte [] createLoginStreamAxes() {
		return createLogin("STREAMAXES");
	}
	
	public static final byte [] createLoginDiagnostics() {
		return createLogin("DIAGNOSTICS");
	}

	public static final byte [] createLoginOszi() {
		return createLogin("OSZI");
	}
	
	public static final byte [] createLoginFile() {
		return createLogin("FILE");
	}
	
	public static final byte [] createLoginData() { return createLogin("DATA"); }
	
	/**
	 * Header-only telegram of 8 bytes: a zero length field and the function code, with no data
	 * block.
	 */
	public static final byte [] createLogout() {
		byte [] tel = new byte[8];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, 0);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.A_LO, false);
		
		return tel;
	}
	
	/**
	 * Same header-only layout as createLogout, carrying the version request code.
	 */
	public static final byte [] createRequestVersion() {
		byte [] tel = new byte[8];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, 0);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.R_VR, false);
		
		return tel;
	}
	
	/**
	 * The data block is a single 16-bit big-endian value, hence length 2 and a 10-byte array; the
	 * axes, override and program requests below repeat this layout with other values.
	 */
	public static final byte [] createRequestToolInfo() {
		byte [] tel = new byte[10];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, 2);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.R_RI, false);
		index += 4;

		TelegramUtils.writeUInt16(tel, index, 51);
		
		return tel;
	}

	public static final byte [] createRequestAxesInfo() {
		byte [] tel = new byte[10];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, 2);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.R_RI, false);
		index += 4;

		TelegramUtils.writeUInt16(tel, index, 21);
		
		return tel;
	}

	public static final byte [] createRequestOverrideInfo() {
		byte [] tel = new byte[10];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, 2);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.R_RI, false);
		index += 4;
		
		TelegramUtils.writeUInt16(tel, index, 25);

		return tel;
	}
	
	
	public static final byte [] createRequestProgramInfo() {
		byte [] tel = new byte[10];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, 2);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.R_RI, false);
		index += 4;
		
		TelegramUtils.writeUInt16(tel, index, 24);

		return tel;
	}
	
	/**
	 * The data block is the 4-byte address followed by one size byte, so the length is 5 and the
	 * array is 13 bytes.
	 */
	public static final byte [] createRequestMemoryBlock(int address, int size) {
		byte [] tel = new byte[13];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, 5);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.R_MB, false);
		index += 4;
		
		TelegramUtils.writeUInt32(tel, index, address);
		index += 4;

		// writeUInt8 keeps only the low 8 bits, so a size of 256 goes out as 0.
		TelegramUtils.writeUInt8(tel, index, size);
		
		return tel;
	}
	
	/**
	 * The data block is return_val as a 4-byte big-endian field, then the path with a terminating
	 * zero; for path "A/B", len is 4 + 3 + 1 = 8 and the array is 16 bytes. As in createLogin, the
	 * size assumes one byte per character.
	 */
	public static final byte [] createRequestDataEntry(long return_val, String data_path) {
		int len = 4 + data_path.length() + 1; // +1 FOR TERMINAL ZERO
		byte [] tel = new byte[len + 8];
		
		int index = 0;
		
		TelegramUtils.writeUInt32(tel, index, len);
		index += 4;
		
		TelegramUtils.writeString(tel, index, TelegramFunctions.R_DP, false);
		index += 4;
		
		TelegramUtils.writeUInt32(tel, index, return_val);
		index += 4;
		
		TelegramUtils.writeString(tel, index, data_path, true);
		
		return tel;
	}

}
