/*
 * Maps a ModbusDataType plus its signed, word-swap and byte-swap flags to an integer data type
 * code. The flags can be given directly, or read from a ModbusVariable through the convenience
 * overload. Each combination yields one fixed code, and flags that a type does not consider are
 * ignored.
 */
package com.dranomex.weblogger.protocol.modbus.xmod;

import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.commons.ModbusDataType;

/**
 * UTILITA' DI CONVERSIONE PER IL TIPO DI DATO MODBUS
 */
public class ModbusXmodDataTypeUtil {

	/**
	 * METODO UTILITA' DI CONVERSIONE DEI TIPI DI DATO
	 * 
	 * @param signed
	 * @param swapWord
	 * @param swapByte
	 * @param datatype
	 * @return
	 */
	public static int getDataType(boolean signed, boolean swapWord, boolean swapByte, ModbusDataType datatype) {

		int dataType;

		// A null datatype makes this switch throw NullPointerException; any enum constant without
		// a case reaches the default and throws IllegalArgumentException.
		switch (datatype) {
		case BOOLEAN:
			dataType = 1;
			break;

		case INTEGER:
			// INTEGER looks only at signed and swapByte and ignores swapWord; for example signed
			// with swapByte set gives 42, while unsigned with neither gives 2.
			if (signed) {
				if (swapByte) {
					dataType = 42;
				} else {
					dataType = 3;
				}
			} else {
				if (swapByte) {
					dataType = 41;
				} else {
					dataType = 2;
				}
			}
			break;

		case DOUBLE_INTEGER:
			// Here swapByte counts only when swapWord is set: signed with swapByte but no swapWord
			// still gives 5.
			if (signed) {
				if (swapWord) {
					if (swapByte) {
						dataType = 39;
					} else {
						dataType = 7;
					}
				} else {
					dataType = 5;
				}
			} else {
				if (swapWord) {
					if (swapByte) {
						dataType = 40;
					} else {
						dataType = 6;
					}
				} else {
					dataType = 4;
				}
			}
			break;

		case QUAD_INTEGER:
			if (signed) {
				if (swapWord) {
					if (swapByte) {
						dataType = 37;
					} else {
						dataType = 13;
					}
				} else {
					dataType = 11;
				}
			} else {
				if (swapWord) {
					if (swapByte) {
						dataType = 36;
					} else {
						dataType = 12;
					}
				} else {
					dataType = 10;
				}
			}
			break;

		// Both float types ignore the signed flag.
		case FLOAT:
			if (swapWord) {
				if (swapByte){
					dataType = 38;
				} else {
					dataType =  9;
				}
			} else {
				dataType = 8;
			}
			break;

		case DOUBLE_FLOAT:
			if (swapWord) {
				if (swapByte){
					dataType = 35;
				} else {
					dataType =  15;
				}
			} else {
				dataType = 14;
			}
			break;

		case CHAR:
			dataType = 18;
			break;

		case VARCHAR:
			dataType = 19;
			break;

		case BCD:
			dataType = 16;
			break;

		case DOUBLE_BCD:
			dataType = 17;
			break;

		default:
			throw new IllegalArgumentException("La tipizzazione del dato Modbus è errata");
		}

		return dataType;

	}

	/**
	 * METODO DI COMODO PER IL CALCOLO DEL DATATYPE
	 * 
	 * @param variable
	 * @return
	 */
	public static int getDataType(ModbusVariable variable){
		return getDataType(variable.isSigned(), variable.isSwapWord(), variable.isSwapByte(), variable.getDataType());
	}

}
