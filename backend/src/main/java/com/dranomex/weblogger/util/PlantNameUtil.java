package com.dranomex.weblogger.util;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

public class PlantNameUtil {
	/**
	 * Ritorna il nome impianto come riferito da web logger
	 * @return nome impianto
	 */
	public static String getPlantName() {
		// The default message is resolved on every call, even when app.title is set.
		return WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("app.title", I18nMessages.getMessage("default.app.title"));		
	}
}
