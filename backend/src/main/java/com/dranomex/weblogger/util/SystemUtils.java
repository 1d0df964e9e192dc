package com.dranomex.weblogger.util;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.LicenseManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe utilizzata per gestire nome sistema e versione del client
 * 
 *
 */
public final class SystemUtils {
	/**
	 * Ritorna il serial number
	 * @return serial number
	 */
	public static String getSystemName() {
		return WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("info.properties").getString("sn", "");		
	}
	
	/**
	 * Ricalcola il serial number in base allhardware in uso e salva il dato nelle info di sistema se è cambiato
	 */
	public static void checkSystemName() {
		String sn = getSystemName();
		
		// inserie quello calcolato dopo o cambia quello esistente
		if (StringUtils.isEmpty(sn) || !sn.equals(LicenseManager.getHardwareID())) {
			WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("info.properties").setProperty("sn", LicenseManager.getHardwareID());
		}		
	}
	
	/**
	 * Ritorna la versione del client
	 * @return versione client
	 */
	public static String getAppVersion() {
		// Falls back to "UNKNOWN" when app.version is absent.
		return WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger-core.properties").getString("app.version", "UNKNOWN");
	}
	
	/**
	 * Preleva la versione del client da weblogger-core.properties e salva il dato nelle info di sistema
	 */
	public static void checkAppVersion() {
		String version = getAppVersion();

		// Overwrites client.version on every call, so info.properties follows the current version.
		WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("info.properties").setProperty("client.version", version);		
	}
}
