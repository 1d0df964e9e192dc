package com.dranomex.weblogger.web.client.controller.config.customalarms;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.web.client.ui.util.UIUtils;

import java.math.BigDecimal;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Calcolo del valore di allarme (stringa) dato l'insieme di variabili coinvolte
 * 
 * 
 */
public class ValueSummer {

	private static final Logger logger = LoggerFactory.getLogger(ValueSummer.class);
	
	/**
	 * Dato l'insieme di variabili coinvolte nell'allarme (tutte dello stesso tipo), calcola il valore {@link String} di allarme
	 * 
	 * @param globalIds
	 * @param engUnit 
	 * @return
	 */
	public static String getCurrentStringValue(final Set<String> globalIds, String engUnit) {
		// An empty set returns an empty string before the buffer is read, since there is no first
		// variable to take the type from.
		if (globalIds.isEmpty()) {
			return "";
		}

		final DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
		// The type comes from the first variable only, so every id must share one return type.
		final Data data = buffer.getData(globalIds.iterator().next());

		switch(data.getReturnDataType()) {
			case BOOLEAN:
				return getBooleanOr(globalIds, buffer);
			case NUMERIC:
				return getNumberSum(globalIds, buffer, engUnit);
			case STRING:
				return getStringAppend(globalIds, buffer);
			default :
				throw new RuntimeException("Tipo di ritorno non valido");
		}
	}
	
	/**
	 * Dato l'insieme di variabili coinvolte nell'allarme, calcola la qualità globale
	 * 
	 * @param globalIds
	 * @return
	 */
	public static boolean getCurrentQuality(final Set<String> globalIds) {
		logger.debug("Controllo qualità globale");
		// Quality starts true, so an empty set reports good quality; one bad variable makes the
		// result false.
		boolean quality = true;
		final DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);
		for (String globalId : globalIds) {
			Data data = buffer.getData(globalId);
			// il valore di qualità è true se TUTTI i valori lo sono
			quality &= data.isQuality();
		}
		return quality;
	}

	/**
	 * Produce un OR fra i valori delle variabili coinvolte. Se nessuna è stata letta correttamente, restituisce il valore di cella vuota
	 * 
	 * @param globalIds
	 * @param dataBuffer
	 * @return
	 */
	private static String getBooleanOr(final Set<String> globalIds,
                                       final DataBuffer dataBuffer) {

		logger.debug("Calcolo or di valori booleani");

		boolean or = false;
		// The result counts as read if at least one variable has ever had a valid update, but all
		// values still take part, including never-read ones; {true, false} with one read gives
		// "true".
		boolean validRead = false;
		for (String globalId : globalIds) {
			Data data = dataBuffer.getData(globalId);
			or |= ((Boolean) data.getValue());
			validRead |= data.getLastValidUpdateTime() != null;
		}
		if (!validRead) {
			return Labels.getLabel("emptyCellValue");
		}
		return String.valueOf(or);
	}

	/**
	 * Produce un append dei valori delle variabili coinvolte. Se nessuna è stata letta correttamente, restituisce il valore di cella vuota
	 * 
	 * @param globalIds
	 * @param dataBuffer
	 * @return
	 */
	private static String getStringAppend(final Set<String> globalIds,
                                          final DataBuffer dataBuffer) {

		logger.debug("Calcolo append di valori stringa");

		final StringBuilder builder = new StringBuilder();
		boolean validRead = false;
		for (String globalId : globalIds) {
			Data data = dataBuffer.getData(globalId);
			// Values are concatenated with no separator, in the iteration order of the given set.
			builder.append(data.getValue());
			validRead |= data.getLastValidUpdateTime() != null;
		}
		if (!validRead) {
			return Labels.getLabel("emptyCellValue");
		}
		return builder.toString();
	}

	/**
	 * Produce la somma dei valori delle variabili coinvolte. Se nessuna è stata letta correttamente, restituisce il valore di cella vuota
	 * 
	 * @param globalIds
	 * @param dataBuffer
	 * @param engUnit 
	 * @return
	 */
	private static String getNumberSum(final Set<String> globalIds,
                                       final DataBuffer dataBuffer, String engUnit) {

		logger.debug("Calcolo somma di valori numerici");

		BigDecimal sum = BigDecimal.ZERO;
		boolean validRead = false;
		for (String globalId : globalIds) {
			Data data = dataBuffer.getData(globalId);
			// Going through toString keeps the decimal digits as printed, so 0.1 + 0.2 sums to
			// exactly 0.3 instead of carrying the binary expansion of a double.
			sum = sum.add(new BigDecimal(((Number) data.getValue()).toString()));
			validRead |= data.getLastValidUpdateTime() != null;
		}
		if (!validRead) {
			return Labels.getLabel("emptyCellValue");
		}
		String value = UIUtils.getDefaultUIFormatter().format(sum);
		// With a blank unit the formatted value is returned alone; otherwise a single space
		// separates the value from the unit.
		if (StringUtils.isBlank(engUnit)) {
			return value;
		}
		return value + " " + engUnit;
	}
}
