/*
 * Reports whether mail notifications are switched on for the general group, using the notification
 * service taken from WebLoggerRegistry.
 */
package com.dranomex.weblogger.web.client.util;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xntf.GeneralGroup;
import com.dranomex.weblogger.xml.xntf.XntfService;

public class NotificationUtils {
	
	private NotificationUtils(){
		
	}

	
	/**
	 * Controlla che vi sia un gruppo generale con la notifica mail abilitata.
	 */
	public static boolean areGeneralMailNotificationEnabled() {
		XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
		GeneralGroup general = xntfService.getNotifications().getGroups().getGeneralGroup();
		// A missing general group or missing mail settings yields false rather than an exception.
		if(general != null && general.getMail() != null && general.getMail().isEnabled()) {
			return true;
		}
		return false;
	}


}
