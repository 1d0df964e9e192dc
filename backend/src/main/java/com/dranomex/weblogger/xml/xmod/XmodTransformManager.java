package com.dranomex.weblogger.xml.xmod;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xmod.Scale;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di utility con funzioni di trasformazione di dati letti da un device.
 */
public class XmodTransformManager {
	
	/**
	 * Scala il valore letto da un device utilizzando le informazioni di scalatura dell'xmod.
	 *
	 * @param deviceId Identificativo del device.
	 * @param variableId Identificativo della variabile.
	 * @param value Valore da scalare.
	 * @return Valore scalato.
	 */
	public static BigDecimal scaleValue(int deviceId, int variableId, BigDecimal value) {
		// Looked up on every call, as are the registry services below.
		final Logger logger = LoggerFactory.getLogger(XmodTransformManager.class);
		final XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		final XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		
		logger.debug("Scalo il valore {} della variabile {} letta dal device {}", value, variableId, deviceId);
		
		XmodKey xmodKey = xcfgService.getDeviceXmodKey(deviceId);

		// Scalatura valore
		final Scale scaleInfo = xmodService.getVariableScale(xmodKey, variableId);
		// Without scale information the value is returned unchanged, even when it is null.
		if (scaleInfo == null) {
			return value;
		}
		// result = value * scaleFactor + offset, with a missing factor taken as 1 and a missing
		// offset as 0. For example, 120 with factor 0.1 and offset -5 gives 12.0 - 5 = 7.0.
		return value
					// value * <scaleFactor>
	               .multiply(scaleInfo.getScaleFactor() != null ? scaleInfo.getScaleFactor() : BigDecimal.ONE)
	               // value + <offset>
	               .add(scaleInfo.getOffset() != null ? scaleInfo.getOffset() : BigDecimal.ZERO);
	}
	
	public static Number maskValue(int deviceId, int variableId, Number value) {
		// Throws IllegalArgumentException through getVariable when the variable or its xmod is
		// unknown.
		XmodKey xmodKey = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
		
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		return xmodService.getVariableMaskedValue(xmodKey, variableId, value);
	}

}
