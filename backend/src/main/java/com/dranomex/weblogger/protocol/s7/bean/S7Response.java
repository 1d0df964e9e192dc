package com.dranomex.weblogger.protocol.s7.bean;

import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Area;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7DataType;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7VariableCmd;
import com.dranomex.weblogger.util.ByteSwapper;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;

import moka7.IntByRef;
import moka7.S7;
import moka7.S7Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads or writes one S7Variable through the request's moka7 client and keeps the raw result in
 * response until getData parses it. For AREA the result is a byte array, for PLC_STATUS an Integer
 * code.
 */
public class S7Response {

	private static final Logger logger = LoggerFactory.getLogger(S7Response.class);

	/**
	 * An S7 string starts with two header bytes: byte 0 is the maximum length and byte 1 the
	 * current length, then the text follows.
	 */
	protected static final int STRING_HEADER_SIZE = 2;
	protected static final int STRING_LENGTH_HEADER_POS = 1;

	protected Object response;

	/**
	 * Metodo principale per la lettura. Chiamato per ogni tipo di variabile.
	 * 
	 * @param request
	 * @throws Exception 
	 */
	public void read(S7Request request) throws Exception {

		S7Variable variable = request.getVariable();
		S7VariableCmd type = variable.getCmd();
		switch (type) {
		case AREA:
			readArea(request,variable);
			break;
		case PLC_STATUS:
			readPlcStatus(request,variable);
			break;
		default:
			logger.error("Unknown S7 variable type: {}", variable.getClass());
			throw new IllegalArgumentException("Unknown S7 variable type: " + variable.getClass());
		}
	}

	//This method handle the PLC status
	public void readPlcStatus(S7Request request, S7Variable variable) throws Exception {

		logger.debug("Richiesta S7 per la variabile basic {}", variable.getVariableId());
		IntByRef plcStatus = new IntByRef(0);
		int result = request.getClient().GetPlcStatus(plcStatus);
		// Status 4 maps to 1, 8 maps to 0 and any other value maps to 2. If the call returns
		// nonzero, response is cleared and an error is raised.
		if(result!=0){
			response = null;
			logger.error("Ricevuta risposta di errore, codice {}: '{}'", result, S7Client.ErrorText(result));
			throw new RuntimeException("Errore durante la richiesta S7");
		}else{
			switch (plcStatus.Value) {
			case 4:
				response= 1;
				break;
			case 8:
				response= 0;
				break;
			default:
				response= 2;
			}
		}
	}

	/**
	 * Metodo per la lettura di rispsote di tipo area.
	 * 
	 * @param request
	 * @param variable
	 * @throws Exception 
	 */
	public void readArea(S7Request request, S7Variable variable) throws Exception {

		logger.debug("Richiesta S7 per la variabile di area {}", variable.getVariableId());
		// Cleared first, so a read that throws leaves no earlier value behind.
		response = null;
		int dataSize = bytesOf(variable);
		int area = areaOf(variable);
		byte[] responseData = new byte[dataSize];

		logger.debug("Richiesta ReadArea con parametri: "+ area+" "+variable.getDbNumber()+" "+variable.getAddress()+" "+dataSize+" "+ responseData);
		int result = request.getClient().ReadArea(area, variable.getDbNumber(), variable.getAddress(), dataSize, responseData);

		if (result != 0) {
			logger.error("Ricevuta risposta di errore, codice {}: '{}'", result, S7Client.ErrorText(result));
			throw new RuntimeException("Errore durante la richiesta S7");
		}

		// leggo la stringa
		if (variable.getDataType() != S7DataType.STRING) {
			response = responseData;
		} else {
			// Strings take two reads. The first covers the header plus maxLength bytes only to
			// learn the current length, and the second fetches just the text after the header. For
			// example, maxLength 10 reads 12 bytes, and a length byte of 5 then reads 5 bytes at
			// address + 2.
			try {
				// Interpreto i primi byte della stringa, per estrarre informazioni sulla lunghezza della stringa
				int length = (responseData[STRING_LENGTH_HEADER_POS]) & 0xFF;
				int maxLength = (responseData[0]) & 0xFF;
				logger.debug("Lettura stringa di lunghezza {} su {} bytes", length, maxLength);
				// Leggo la stringa di lunghezza equivalente alla lunghezza estratta
				responseData = new byte[length];
				result =  request.getClient().ReadArea(area, variable.getDbNumber(), variable.getAddress() + STRING_HEADER_SIZE, length, responseData);
				if (result != 0) {
					logger.error("Ricevuta risposta di errore invece di una stringa, codice {}: '{}'", result, S7Client.ErrorText(result));
					throw new RuntimeException ("Errore durante la richiesta di una stringa S7");
				}
				response = responseData;
			} catch (Exception e) {
				logger.error("Lettura stringa fallita", e);
				throw e;
			}
		}
	}

	/**
	 * Metodo per la scrittura di rispsote di tipo area.
	 * 
	 * @param request
	 * @param writeData
	 * @throws Exception 
	 */
	public void writeArea(S7Request request, Object writeData) throws Exception {

		S7Variable variable=request.getVariable();
		S7Client s7Client=request.getClient();
		logger.debug("Richiesta S7 per la variabile di area {}", variable.getVariableId());
		response = null;

		int dataSize = bytesOf(variable);
		int area = areaOf(variable);

		byte[] dataToWrite=toByteArrayWriteData(request, writeData);

		int result=0;
		// CHAR and STRING send the buffer's own length. For STRING that is text length + 2, not 2
		// + maxLength, so PLC bytes past the new text are left as they were.
		if(!(variable.getDataType().equals(S7DataType.CHAR)|| variable.getDataType().equals(S7DataType.STRING)))
			result = s7Client.WriteArea(area, variable.getDbNumber(), variable.getAddress(), dataSize, dataToWrite);
		else
			result = s7Client.WriteArea(area, variable.getDbNumber(), variable.getAddress(), dataToWrite.length, dataToWrite);
		if (result != 0) {
			logger.error("Ricevuta risposta di errore, codice {}: '{}'", result, S7Client.ErrorText(result));
			throw new RuntimeException("Errore durante la richiesta S7");
		}


		// rileggo la stringa scritta
		if (variable.getDataType() != S7DataType.STRING) {
			response = dataToWrite;
		} else {
			// The length comes from the header just built, but the text is read back from the PLC,
			// so response holds what the PLC now stores.
			try {
				// Interpreto i primi byte della stringa, per estrarre informazioni sulla lunghezza della stringa
				int length = (dataToWrite[STRING_LENGTH_HEADER_POS]) & 0xFF;
				int maxLength = (dataToWrite[0]) & 0xFF;
				logger.debug("Lettura stringa di lunghezza {} su {} bytes", length, maxLength);
				// Leggo la stringa di lunghezza equivalente alla lunghezza estratta
				dataToWrite = new byte[length];
				result =  s7Client.ReadArea(area, variable.getDbNumber(), variable.getAddress() + STRING_HEADER_SIZE, length, dataToWrite);
				if (result != 0) {
					logger.error("Ricevuta risposta di errore invece di una stringa, codice {}: '{}'", result, S7Client.ErrorText(result));
					throw new RuntimeException ("Errore durante la richiesta di una stringa S7");
				}
				response = dataToWrite;
			} catch (Exception e) {
				logger.error("Lettura stringa fallita", e);
				throw e;
			}
		}
	}
	/**
	 * Trasforma l'oggetto in ingresso di tipo generico in un byteArray
	 * necessario alla funzione writeArea della libreria moka7 
	 * @param request
	 * @param writeData the data to write 
	 * @return An array of byte
	 */
	private byte[] toByteArrayWriteData(S7Request request, Object writeData)
	{
		S7Variable variable=request.getVariable();
		S7Client s7Client=request.getClient();
		// Numeric types require a BigDecimal. A wrong type, an empty CHAR string, any other
		// exception or an unlisted data type all yield null.
		try {
			Number num = null;
			byte[] dateBytes;
			switch (variable.getDataType()) {// Operazioni specifiche per i tipi di dato
			case REAL:
				num = (BigDecimal)writeData;
				// ByteBuffer is big-endian by default, so the most significant byte goes first, as
				// S7 stores it.
				return ByteBuffer.allocate(4).putFloat(num.floatValue()).array();
			case CHAR:
				return ByteBuffer.allocate(1).put((byte)writeData.toString().charAt(0)).array();
			case DATE:
				num = (BigDecimal)writeData;
				// Eight bytes are built here, but writeArea sends only bytesOf(DATE) = 6 of them.
				dateBytes=ByteBuffer.allocate(8).array();
				S7.SetDateAt(dateBytes, 0,new Date(num.longValue()));
				return dateBytes;
			case INT: case WORD:
				num = (BigDecimal)writeData;
				// shortValue keeps only the low 16 bits, so 70000 is written as 4464.
				return ByteBuffer.allocate(2).putShort(num.shortValue()).array();
			case DINT: case DWORD:
				num = (BigDecimal)writeData;
				return ByteBuffer.allocate(4).putInt(num.intValue()).array();
			case BYTE:
				num = (BigDecimal)writeData;	
				return ByteBuffer.allocate(1).put(num.byteValue()).array();
			case STRING:
				ByteBuffer buff;
				// Builds maxLength, then the text length, then the text. For example, "abc" with
				// maxLength 10 gives 10, 3, 'a', 'b', 'c'.
				byte[] text = writeData.toString().getBytes(Charset.forName("UTF-8"));
				int textLength = Math.min(text.length, variable.getMaxLength().intValue());
				buff = ByteBuffer.allocate(textLength+STRING_HEADER_SIZE);
				buff.put(variable.getMaxLength().byteValue());
				buff.put((byte)textLength);
				buff.put(text, 0, textLength);
				return buff.array();
			case BOOL:
				// leggo il byte corrente per modificare solo il bit richiesto
				S7Request req = new S7Request(s7Client,variable);
				S7Response response=new S7Response();
				response.read(req);
				byte[] dataReaded=(byte[])response.response;
				S7.SetBitAt(dataReaded, 0,variable.getBit().byteValue(), Boolean.parseBoolean(writeData.toString()));
				return ByteBuffer.allocate(1).put(dataReaded).array();
			default:
				//We should throw an error;
			}

		}catch(Exception e) {
			return null;
		}
		return null;
	}
	/**
	 * Restituisce il numero di byte da richiedere a seconda del tipo di variabile.
	 * @param variable
	 * @return The number of bytes to request
	 */
	private static int bytesOf(S7Variable variable) {
		S7DataType dataType = variable.getDataType();
		switch (dataType) {
		case BOOL:
			return 1;
		case BYTE: case CHAR:
			return Byte.BYTES;
		case WORD: case INT:
			return 2;
		case DWORD: case DINT:
		case REAL:
			return 4;
		case STRING:
			// A null maxLength requests only the two header bytes.
			return STRING_HEADER_SIZE + (variable.getMaxLength() != null ? variable.getMaxLength().intValue() : 0);
		case DATE:
			return 6;
		default:
			// Unlisted types request zero bytes.
			return 0;
		}
	}
	/**
	 * Restituisce il valore della variabile all'interno del registro Snap7
	 * @param variable
	 * @return The area type converted in the corrispective Snap7 value of type integer
	 */
	private static int areaOf(S7Variable variable) {
		S7Area area = variable.getArea();
		switch (area) {
		case INPUT:
			return moka7.S7.S7AreaPE;
		case OUTPUT:
			return moka7.S7.S7AreaPA;
		case MARKER:
			return moka7.S7.S7AreaMK;
		case TIMER:
			return moka7.S7.S7AreaTM;
		case COUNTER:
			return moka7.S7.S7AreaCT;
		case DATA_BLOCK:
			return moka7.S7.S7AreaDB;
		default:
			// Unmapped areas give -1, which is not a moka7 area code.
			return -1;
		}
	}
	/**
	 * Effettua il parsing del dato restituito a seconda del tipo della variabile.
	 * @param variable
	 * @param data
	 * @return The object with the parsed value
	 */
	public static Object parse(S7Variable variable, byte[] data) {
		Byte bit = variable.getBit();
		// A non-null bit turns BYTE, WORD, INT, DINT and DWORD into a Boolean for that bit. For
		// example, word 0x0010 with bit 4 is true. Byte swap applies only when no bit is set.
		switch (variable.getDataType()) {
		// BOOL needs a bit index, because a null bit fails on unboxing.
		case BOOL:
			return S7.GetBitAt(data, 0, variable.getBit());
		case BYTE:
			int b = data[0] & 0xFF;
			if (bit != null) {
				// se bool, interpreto solo il determinato bit
				return ((b & (1 << bit)) != 0);
			} else if (variable.isByteSwap() != null && variable.isByteSwap()) {
				return ByteSwapper.swap(b);
			}
			return b;
		case CHAR:
			return (char) data[0];
		case WORD:
			int w = S7.GetWordAt(data, 0);
			if (bit != null) {
				// se bool, interpreto solo il determinato bit
				return (((w) & (1 << bit)) != 0);
			} else if (variable.isByteSwap()!= null && variable.isByteSwap()) {
				return ByteSwapper.swap(w);
			}
			return w;
		case INT:
			int i = S7.GetShortAt(data, 0);
			if (bit != null) {
				// se bool, interpreto solo il determinato bit
				return (((i) & (1 << bit)) != 0);
			} else if (variable.isByteSwap() != null && variable.isByteSwap()) {
				return ByteSwapper.swap(i);
			}
			return i;
		case DINT:
			int di = S7.GetDIntAt(data, 0);
			if (bit != null) {
				// se bool, interpreto solo il determinato bit
				return (((di) & (1 << bit)) != 0);
			} else if (variable.isByteSwap()!= null && variable.isByteSwap()) {
				return ByteSwapper.swap(di);
			}
			return di;
		case DWORD:
			// DWORD is read as a long and tested with 1L, so bit 31 does not land on the int sign
			// bit.
			long dw = S7.GetDWordAt(data, 0);
			if (bit != null) {
				// se bool, interpreto solo il determinato bit
				return (((dw) & (1L << bit)) != 0L);
			} else if (variable.isByteSwap() != null && variable.isByteSwap()) {
				return ByteSwapper.swap(dw);
			}
			return dw;
		case REAL:
			if (variable.isByteSwap() != null && variable.isByteSwap()) {
				return ByteSwapper.swap(S7.GetFloatAt(data, 0));
			}
			return S7.GetFloatAt(data, 0);
		case STRING:
			// The whole array is text, because readArea already skipped the two header bytes.
			return S7.GetPrintableStringAt(data, 0, data.length);
		case DATE:
			return S7.GetDateAt(data, 0);
		default:
			return null;
		}

	}

	/**
	 * Effettua il parsing dei dati
	 * @param request
	 * @return The parsed data
	 */
	public Object getData(S7Request request) {
		S7Variable variable = request.getVariable();
		S7VariableCmd type = variable.getCmd();
		switch (type) {

		case AREA:
			// For AREA, response must be the byte array left by readArea or writeArea.
			return S7Response.parse(request.getVariable(), (byte[])response);
		case PLC_STATUS:
			return response;
		default:
			throw new IllegalArgumentException("Unknown S7 variable type: " + variable.getClass());
		}

	}
}
