/*
 * Applies a bit mask, written as a decimal, 0x hex or 0b binary string, to a number.
 * getMaskedValue picks the branch by number type, convertMaskToLong parses the mask, and the
 * masked bits are shifted down so the lowest set mask bit lands at bit 0.
 */
package com.dranomex.weblogger.xml.xmod;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

public class XmodVariableValueHelper {
	private XmodVariableValueHelper() {
	};

	/**
	 * longValueExact throws for a fractional part or a value outside the long range, so only whole
	 * long-sized values give true.
	 */
	public static boolean isLong(BigDecimal bd) {
		try {
			bd.longValueExact();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static Number getMaskedValue(String valueMask, Number value) {
		LoggerFactory.getLogger(XmodVariableValueHelper.class);

		if (StringUtils.isBlank(valueMask)) {
			return value;
		}

		if (value == null) {
			return null;
		}

		Number maskedValue = value;

		if (value instanceof BigDecimal) {
			BigDecimal bdValue = (BigDecimal) value;
			// A BigDecimal with a fraction, or outside the long range, is returned unmasked.
			if (isLong(bdValue)) {
				maskedValue = new BigDecimal(maskLong(valueMask, bdValue.longValue()));
			}
		} else if (value instanceof BigInteger) {
			BigInteger biValue = (BigInteger) value;
			long maskedLong = maskLong(valueMask, biValue.longValue());
			maskedValue = new BigInteger(String.valueOf(maskedLong));
		} else if (value instanceof Long) {
			Long lValue = (Long) value;
			maskedValue = maskLong(valueMask, lValue);
		} else if (value instanceof Integer) {
			Integer iValue = (Integer) value;
			maskedValue = maskInteger(valueMask, iValue);
		}

		return maskedValue;
	}

	private static long convertMaskToLong(String mask) {
		// Verifico la base del valore della maschera
		int base = 10;
		// The prefix is only checked when digits follow it, so a bare "0x" is parsed as base 10.
		if (mask.length() > 2) {
			String prefix = mask.substring(0, 2);
			if (prefix.equalsIgnoreCase("0x")) {
				base = 16;
			} else if (prefix.equalsIgnoreCase("0b")) {
				base = 2;
			}
		}

		// Converto la maschera nel valore long corrispondente
		long maskLong = -1;
		try {
			// If parsing fails, maskLong stays -1 with all bits set, so the value keeps all its
			// bits and the shift is 0.
			long maskLong2 = Long.parseLong(mask.substring(base == 10 ? 0 : 2), base);
			maskLong = maskLong2;
		} catch (Exception e) {
			LoggerFactory.getLogger(XmodVariableValueHelper.class);
			// FIXME. Devo gestire l'errore...
		}
		return maskLong;
	}

	private static long maskInteger(String mask, int value) {
		long maskLong = convertMaskToLong(mask);

		int shift = getMaskShift(maskLong);

		return (value & ((int) maskLong)) >>> shift;
	}

	private static long maskLong(String mask, long value) {
		long maskLong = convertMaskToLong(mask);

		int shift = getMaskShift(maskLong);

		// For example, mask "0xF0" and value 0xAB give 0xA0, and with a shift of 4 the result is
		// 0xA.
		return (value & maskLong) >>> shift;
	}

	private static int getMaskShift(long mask) {
		// Finds the lowest set bit of the mask; a zero mask gives -1.
		for (int i = 0; i < 64; i++) {
			if ((mask & (1L << i)) != 0)
				return i;
		}

		return -1;
	}
}
