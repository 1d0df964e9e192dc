/*
 * Builds the Zendesk sender objects allowed by the licence. It reads the licensed service count
 * from the registry and returns an empty list if that count is zero or cannot be read. It then
 * walks the configuration map held by the registry's ZendeskUtility, resets each configuration's
 * status to false, and creates a ZendeskSender for each enabled configuration until the licensed
 * slots run out.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.serviceconfig.ZendeskServiceConfiguration;
import com.dranomex.weblogger.zendesk.ZendeskSender;
import com.dranomex.weblogger.zendesk.ZendeskUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ZendeskServiceFactory {
	private static final Logger LOGGER = LoggerFactory.getLogger(ZendeskServiceFactory.class);

	
	
	private static List<ZendeskSender> startedThreads = new ArrayList<ZendeskSender>();
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<ZendeskSender> createZendeskServices() throws Exception {
		int licensedServices = 0;
		LOGGER.debug("Creo i Servizi Zendesk");
		List<ZendeskSender> servicesList = new LinkedList<ZendeskSender>();
		
		try {
			licensedServices = WebLoggerRegistry.get(LicenseInfo.class).getZendeskServicesCount();
			
			// A zero count, or any exception while reading the licence, yields an empty list
			// rather than an error.
			if (licensedServices == 0) {
				LOGGER.error("Servizio Zendesk non abilitato: Licenza non valida o non abilitata");
				return servicesList;
			}
		} catch (Exception e) {
			LOGGER.error("Servizio Zendesk non abilitato: Licenza non valida o non abilitata");
			return servicesList;
		}
		
		// Which configurations fall inside the licence limit depends on this map's key iteration
		// order.
		HashMap confmanager = WebLoggerRegistry.get(ZendeskUtility.class).getmap();
		Set  set = confmanager.keySet();
		Iterator iterator = set.iterator();
		while(iterator.hasNext()) {
				// Keys are cast to UUID, so a key of any other type would throw ClassCastException
				// here.
				UUID i = (UUID)iterator.next();
				((ZendeskServiceConfiguration)confmanager.get(i)).setstatus(false);
				// A slot is used up whether or not the service is enabled. Only enabled
				// configurations get a sender.
				if (licensedServices > 0) {
					// With a count of 2 and three configurations where the first is disabled, the
					// first uses a slot without a sender, the second gets one, and the third is
					// skipped, giving one sender.
					licensedServices--;
					if (((ZendeskServiceConfiguration) confmanager.get(i)).isServiceEnabled()) {
						servicesList.add(new ZendeskSender((ZendeskServiceConfiguration) confmanager.get(i)));
					}
				}
		}
			
		return servicesList;
	}
	

	

}
