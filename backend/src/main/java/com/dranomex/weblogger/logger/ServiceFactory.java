/*
 * Holds helpers shared by the service factories: pruning an authorization set down to the
 * variables, alarms and events that still exist, and the start-up registration of every stored
 * service configuration. checkAuthorizationSetExistance looks ids up in the XvarService and
 * XvvarService held in WebLoggerRegistry and removes entries from the set's lists through their
 * iterators; its result tells subclasses such as the Cumulocity and OPC UA factories whether to
 * save their configuration again. initialServicesSchedule reads the configurations of twelve
 * service kinds and hands each one to ISCServiceSchedulator.
 */
package com.dranomex.weblogger.logger;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.fileconfig.IOTCENTRALCFG;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.SPLUNKCFG;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceFactory {
	
	/**
	 * Protected so subclasses can log through it; the Cumulocity and OPC UA factories shown here
	 * use their own loggers instead.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(ServiceFactory.class);



	/**
	 * Metodo di utilità che dato un set di autorizzazioni elimina quelle relative a variabili, allarmi ed eventi inesistenti.
	 * 
	 * @param set
	 * @return true se il set è stato modificato
	 */
	protected static boolean checkAuthorizationSetExistance(AuthorizationSet set) {
		// Set on any removal from any list and returned, so callers can tell whether the set was
		// altered.
		boolean someChange = false;
		XvarService xvar = WebLoggerRegistry.get(XvarService.class);
		XvvarService xvvar = WebLoggerRegistry.get(XvvarService.class);
		// A null set is left alone and the method returns false.
		if (set != null) {
			// Entries are removed through the iterator so they can be dropped while the list is
			// being walked.
			Iterator<String> it = set.getReadablesList().iterator();
			while (it.hasNext()) {
				String globalId = it.next();
				// An id survives if either the xvar items or the xvvar variables know it, e.g. an
				// id known only to XvvarService is kept.
				boolean check = (xvar.itemExists(globalId) || xvvar.exists(globalId));
				if (!check) {
					it.remove();
					someChange = true;
				}
			}

			// Writable ids follow the same rule as readable ones.
			it = set.getWritablesList().iterator();
			while (it.hasNext()) {
				String globalId = it.next();
				boolean check = (xvar.itemExists(globalId) || xvvar.exists(globalId));
				if (!check) {
					it.remove();
					someChange = true;
				}
			}
			
			// The five custom-studies lists (actual, average, max, min and standard deviation
			// values) are pruned with the same either-service rule.
			it = set.getCustomStudiesActualValueEnabledList().iterator();
			while (it.hasNext()) {
				String globalId = it.next();
				boolean check = (xvar.itemExists(globalId) || xvvar.exists(globalId));
				if (!check) {
					it.remove();
					someChange = true;
				}
			}
			
			it = set.getCustomStudiesAverageValueEnabledList().iterator();
			while (it.hasNext()) {
				String globalId = it.next();
				boolean check = (xvar.itemExists(globalId) || xvvar.exists(globalId));
				if (!check) {
					it.remove();
					someChange = true;
				}
			}
			
			it = set.getCustomStudiesMaxValueEnabledList().iterator();
			while (it.hasNext()) {
				String globalId = it.next();
				boolean check = (xvar.itemExists(globalId) || xvvar.exists(globalId));
				if (!check) {
					it.remove();
					someChange = true;
				}
			}
			
			it = set.getCustomStudiesMinValueEnabledList().iterator();
			while (it.hasNext()) {
				String globalId = it.next();
				boolean check = (xvar.itemExists(globalId) || xvvar.exists(globalId));
				if (!check) {
					it.remove();
					someChange = true;
				}
			}
			
			it = set.getCustomStudiesStdDevValueEnabledList().iterator();
			while (it.hasNext()) {
				String globalId = it.next();
				boolean check = (xvar.itemExists(globalId) || xvvar.exists(globalId));
				if (!check) {
					it.remove();
					someChange = true;
				}
			}
			
			// An alarmable entry maps to a set of configured alarm ids; it is removed as soon as
			// one of them lacks either an alarm or a custom alarm, and kept if that set is empty
			// or every lookup succeeds.
			it = set.getAlarmablesList().iterator();
			while (it.hasNext()) {
				String globalAlarmId = it.next();
				Set<Integer> configuredAlarms = xvar.getConfiguredAlarms(globalAlarmId);
				for (Integer alarmId : configuredAlarms) {
					boolean check1 = xvar.getAlarm(alarmId) != null;					
					if (!check1) {
						it.remove();
						someChange = true;
						// Leaving the loop after removal matters: a second it.remove for the same
						// entry would throw IllegalStateException.
						break;
					}
					
					// An IllegalArgumentException from getCustomAlarm is ignored, so that alarm id
					// counts as present and the loop moves on.
					try {
						boolean check2 = xvar.getCustomAlarm(alarmId) != null;
						
						if (!check2) {
							it.remove();
							someChange = true;
							break;
						}
					} catch (IllegalArgumentException e) {
						
					}
				}
			}
			
			
			// Event entries are numeric ids stored as strings; a non-numeric one makes
			// Integer.parseInt throw NumberFormatException, which leaves the method with the
			// pruning only partly done.
			it = set.getEventsList().iterator();
			while (it.hasNext()) {
				String eventId = it.next();
				boolean check = xvar.getEvent(Integer.parseInt(eventId)) != null;				
				
				if (!check) {
					it.remove();
					someChange = true;
				}
			}
			

		}
		
		return someChange;
	}
	
	
	/**
	 * Passes every stored configuration of each service kind, in the fixed order below, to
	 * ISCServiceSchedulator.init, one kind after another.
	 */
	public static void initialServicesSchedule() {
		
		for (ServiceConfiguration conf : IOTHUBCFG.getAllIothubServiceConfigurations()) {
			// Each configuration has its own try block, so one failing init is logged and the
			// remaining configurations and kinds still run.
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				// The log line holds type name, id and message, e.g. a CUMULOCITY configuration
				// with id 2 gives CUMULOCITY - 2: followed by the exception text; the stack trace
				// is not logged.
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : MQTTCFG.getAllMqttServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : AWSCFG.getAllAwsServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : HONOCFG.getAllHonoServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : MONGODBCFG.getAllMongodbServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : CUMULOCITYCFG.getAllCumulocityMqttServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}

		for (ServiceConfiguration conf : IOTCENTRALCFG.getAllIotCentralServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : THINGWORXCFG.getAllThingworxServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : VODAFONECFG.getAllVodafoneServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : TEAMVIEWERCFG.getAllTeamviewerServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		for (ServiceConfiguration conf : SQLCFG.getAllSqlServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);				
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
		
		// Splunk configurations come last; an exception thrown by any getAll...Configurations call
		// itself is outside the try blocks and ends the method.
		for (ServiceConfiguration conf : SPLUNKCFG.getAllSplunkServiceConfigurations()) {
			try {
				com.dranomex.weblogger.isctasks.ISCServiceSchedulator.get().init(conf);
			} catch(Exception e) {
				logger.error("Error while initializing configuration " + conf.getServiceType().name() + " - " + conf.getServiceId() + ": " + e.getMessage());
			}
		}
	}
	

}
