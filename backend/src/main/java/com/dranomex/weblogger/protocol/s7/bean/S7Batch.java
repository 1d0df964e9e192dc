/*
 * Reads one contiguous run of S7 variables from a single area (and data block) with one ReadArea
 * call, then decodes each variable from the cached bytes. readArea fills a shared buffer whose
 * offsets are counted from the first variable's address. retrieveVariableValue triggers that read
 * lazily on the first lookup and afterwards parses from the cache. clearMem drops the cache and
 * the error flag so that the next lookup reads again. The variable list must be non-empty and
 * sorted by address, because its first and last entries bound the read.
 */
package com.dranomex.weblogger.protocol.s7.bean;

import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Area;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7DataType;
import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;
import com.dranomex.weblogger.util.ByteSwapper;

import java.util.LinkedList;

import moka7.S7;
import moka7.S7Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S7Batch {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(S7Batch.class);

	protected final static int STRING_LENGTH_HEADER_POS = 1;
	protected final static int STRING_HEADER_SIZE = 2;

	private S7Area area;
	private Integer S7db;
	/**
	 * Set when a read fails; while it is true, lookups skip reading and return null until clearMem
	 * resets it.
	 */
	private boolean readError = false;
	LinkedList<S7Variable> variables;
	protected Object response;
	/**
	 * Buffer kept between lookups; null means it has not been read yet or the last read failed.
	 */
	private byte[] memory;

	public S7Batch(S7Area area, Integer S7db, LinkedList<S7Variable> batchedVariables) {
		super();
		this.area = area;
		this.S7db = S7db;
		this.variables = batchedVariables != null ? batchedVariables : new LinkedList<S7Variable>();
	}

	/**
	 * Size in bytes of one variable. A STRING takes its two-byte header plus its maximum length (0
	 * if unset), so a maxLength of 10 gives 12. An unlisted type gives 0.
	 */
	private static int bytesOf(S7Variable var) {
		switch (var.getDataType()) {
		case BOOL:
			return 1;
		case BYTE:
		case CHAR:
			return 1;
		case WORD:
		case INT:
			return 2;
		case DWORD:
		case DINT:
		case REAL:
			return 4;
		case STRING:
			return STRING_HEADER_SIZE + (var.getMaxLength() != null ? var.getMaxLength() : 0);
		case DATE:
			return 6;
		default:
			return 0;
		}
	}

	public void readArea(S7Client client) {
		int result = 0;
		response = null;
		if (memory == null) {
			// Allocated once at 2048 bytes and then reused, so the span a batch reads must fit in
			// it.
			memory = new byte[2048];
		}

		logger.info("Leggo il batch - Area:" + area.toString()
				+ " DB:" + ((S7db != null) ? S7db : "noDB")
				+ " Start Addr:" + variables.getFirst().getAddress()
				+ " Amount:" + (variables.getLast().getAddress() - variables.getFirst().getAddress() + bytesOf(variables.getLast()) - 1)); //$NON-NLS-1$
		// Timer and counter areas are read by element count, last minus first plus one, not by
		// bytes; parse doubles the offset because each element takes two bytes.
		if (area.compareTo(S7Area.COUNTER) == 0 || area.compareTo(S7Area.TIMER) == 0) { // Il batch è un timer o un counter
			result = client.ReadArea(areaOf(area), S7db, variables.getFirst().getAddress(), (variables.getLast().getAddress() - variables.getFirst().getAddress() + 1), memory);
		} else { // Il batch è una normale memoria
			// The byte length runs from the first address to the end of the last variable: first
			// at 10 and last a REAL at 14 gives 14 - 10 + 4 = 8.
			result = client.ReadArea(areaOf(area), S7db, variables.getFirst().getAddress(), (variables.getLast().getAddress() - variables.getFirst().getAddress() + bytesOf(variables.getLast())), memory);
		}

		if (result != 0) {
			readError = true;
			logger.error("Ricevuta risposta di errore, codice {}: '{}'", result, S7Client.ErrorText(result));
			memory = null;
		} else {
			logger.info("Batch letto correttamente");
		}
	}

	int byteCount(LinkedList<S7Variable> batchedVariables) {
		int toReturn = 0;

		for (S7Variable variable : batchedVariables) {
			toReturn += bytesOf(variable);
		}

		return toReturn;
	}

	public void clearMem() {
		memory = null;
		readError = false;
	}

	public Object retrieveVariableValue(S7Client client, S7Variable variable) throws Exception {
		// Reads only when nothing is cached and no earlier read failed, so all variables of a
		// batch share one request until clearMem.
		if (readError == false && memory == null) {
			readArea(client);	
		}

		return parse(variable, memory);
	}

	/**
	 * Maps the area enum to the area code that ReadArea expects; an unlisted area gives -1.
	 */
	private static int areaOf(S7Area area) {
		switch (area) {
		case INPUT:
			return 0x81;
		case OUTPUT:
			return 0x82;
		case MARKER:
			return 0x83;
		case TIMER:
			return 0x1D;
		case COUNTER:
			return 0x1C;
		case DATA_BLOCK:
			return 0x84;
		default:
			return -1;
		}
	}

	protected Object parse(S7Variable var, byte[] buf) {
		if (buf == null) {
			return null;
		}

		Byte bit = var.getBit();
		// Offset inside the buffer; for a timer batch starting at 5, a timer at 7 sits at (7 - 5)
		// * 2 = 4.
		int pos = var.getAddress() - variables.getFirst().getAddress();
		if (area.compareTo(S7Area.COUNTER) == 0 || area.compareTo(S7Area.TIMER) == 0) {
			pos *= 2;
		}

		switch (var.getDataType()) {
		case BOOL:
			return S7.GetBitAt(buf, pos, var.getBit());
		case BYTE: {
			int uintVal = buf[pos] & 0xFF;
			// When a bit index is set, the integer types return whether that bit of the value is
			// set instead of the number itself.
			if (bit != null) {
				return (uintVal & (1 << bit)) != 0;
			} else {
				if (!var.isByteSwap()) {
					return uintVal;
				} else {
					return ByteSwapper.swap(uintVal);
				}
			}
		}
		case CHAR:
			return (char) buf[pos];
		case WORD: {
			int uintVal = S7.GetWordAt(buf, pos);
			if (bit != null) {
				return (uintVal & (1 << bit)) != 0;
			} else {
				if (!var.isByteSwap()) {
					return uintVal;
				} else {
					return ByteSwapper.swap(uintVal);
				}
			}
		}
		case INT: {
			int intVal = S7.GetShortAt(buf, pos);
			if (bit != null) {
				return (intVal & (1 << bit)) != 0;
			} else {
				if (!var.isByteSwap()) {
					return intVal;
				} else {
					return ByteSwapper.swap(intVal);
				}
			}
		}
		case DWORD: {
			long uintVal = S7.GetDWordAt(buf, pos);
			if (bit != null) {
				return (uintVal & (1L << bit)) != 0;
			} else {
				if (!var.isByteSwap()) {
					return uintVal;
				} else {
					return ByteSwapper.swap(uintVal);
				}
			}
		}
		case DINT:  {
			int intVal = S7.GetDIntAt(buf, pos);
			if (bit != null) {
				return (intVal & (1 << bit)) != 0;
			} else {
				if (!var.isByteSwap()) {
					return intVal;
				} else {
					return ByteSwapper.swap(intVal);
				}
			}
		}
		case REAL:
			if (!var.isByteSwap()) {
				return S7.GetFloatAt(buf, pos);
			} else {
				return ByteSwapper.swap(S7.GetFloatAt(buf, pos));
			}
		case STRING:
			return S7.GetPrintableStringAt(buf, pos, buf.length);
		case DATE:
			return S7.GetDateAt(buf, pos);
		default:
			return null;
		}
	}

	public Integer getS7db() {
		return S7db;
	}

	public S7Area getArea() {
		return area;
	}

	public LinkedList<S7Variable> getVariables() {
		return variables;
	}

	public void setVariables(LinkedList<S7Variable> variables) {
		this.variables = variables;
	}

}
