/*
 * Stores and loads OPC UA service settings as flat entries in the shared weblogger.properties
 * configuration, with one group of keys per service id formed by a prefix plus the id. save
 * validates and writes each setting, then persists the linked authorization set through
 * AuthorizationsService. getServiceConfigurationIfExists rebuilds a configuration from those keys,
 * with defaults for the optional ones. removeServiceConfigurationIfExists clears the keys and
 * drops the authorization set, and getIds scans every key to find the ids in use. The properties
 * object is static, so all instances share whatever the latest constructor loaded.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.CustomStudies;
import com.dranomex.weblogger.serviceconfig.OpcuaServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpcuaConfigurationManager implements ConfigurationManager {

	/**
	 * Reassigned by every constructor call and read by the static helpers, so an instance must be
	 * built before any of them runs.
	 */
	private static PropertiesConfiguration propConfig;
	
	/**
	 * Each prefix is followed by the service id, so id 3 gives "OPC_UA_port_3". The public IP
	 * prefix has no trailing underscore, so it gives "OPC_UA_public_ip3".
	 */
	private static final String OPC_UA_SERVICE_ID = "OPC_UA_service_id_";
	private static final String OPC_UA_PORT = "OPC_UA_port_";
	private static final String OPC_UA_AUTHENTICATION = "OPC_UA_authentication_";
	private static final String OPC_UA_ENABLED = "OPC_UA_enabled_";
	private static final String OPC_UA_SAMPLING_NO = "OPC_UA_sampling_number_";
	private static final String OPC_UA_TIMER_UPDATE = "OPC_UA_timer_update_";
	private static final String OPC_UA_AUTH_ID = "OPC_UA_authorizationSet_Id_";
	private static final String OPC_UA_CUSTOM_STUDIES_MINVAL = "OPC_UA_custom_studies_minVal_";
	private static final String OPC_UA_CUSTOM_STUDIES_MAXVAL = "OPC_UA_custom_studies_maxVal_";
	private static final String OPC_UA_CUSTOM_STUDIES_AVERAGEVAL = "OPC_UA_custom_studies_averageVal_";
	private static final String OPC_UA_CUSTOM_STUDIES_STDDEVVAL = "OPC_UA_custom_studies_stdDevVal_";
	private static final String OPC_UA_PUBLIC_IP = "OPC_UA_public_ip";

	
	private static final transient Logger logger = LoggerFactory.getLogger(OpcuaConfigurationManager.class);

	/**
	 * Resolved while the object is built, before the constructor body runs, so
	 * AuthorizationsService must already be registered or construction fails.
	 */
	private transient AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	
	public OpcuaConfigurationManager() {
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	}
	
	/**
	 * Matches the prefix anywhere in the key and reads each matching value as an int. For
	 * "OPC_UA_service_id_3=3" it yields 3, so the ids come from the values, not the key suffixes,
	 * in the configuration's key order.
	 */
	private List<Integer> getIds(String id) {
		List<Integer> toReturn = new ArrayList<>();
		Iterator<String> it = propConfig.getKeys();
		while(it.hasNext()) {
			String s = it.next();
			if (s.contains(id)) {
				toReturn.add(propConfig.getInt(s));
			}
		}
		return toReturn;
	}
	
	public List<Integer> getServiceIds() {
		return getIds(OPC_UA_SERVICE_ID);
	}
	
	public List<Integer> getAuthorizationSetIds() {
		return getIds(OPC_UA_AUTH_ID);
	}
	
	/**
	 * Works from a list built up front, so clearing keys does not disturb the iteration.
	 */
	public void removeServices() {
		for (Integer id : getServiceIds()) {
			removeServiceConfigurationIfExists(id);
		}
	}
	
	/**
	 * A null or empty value deletes the key instead of writing an empty entry, so absent settings
	 * fall back to the defaults used when loading. Other values are stored with surrounding
	 * whitespace stripped.
	 */
	private static void setProperty(String propertyName, String value) {
		if (StringUtils.isEmpty(value)) {
			propConfig.clearProperty(propertyName);
		}
		else {
			propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
	}

	/**
	 * A configuration needs a service type and an authorization set, since save dereferences the
	 * set to get its id.
	 */
	private static boolean validate(OpcuaServiceConfiguration config) {
		if (config == null) {
			return false;
		}
		if (config.getServiceType() == null) {
			return false;
		}
		if (config.getAuthorizationSet() == null) {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns false for a non-OPC UA configuration, a failed validation, or any exception while
	 * writing, which is logged. Keys written before an exception stay written.
	 */
	@Override
	public boolean save(ServiceConfiguration conf) {
		if (!(conf instanceof OpcuaServiceConfiguration)) {
			return false;
		}
		OpcuaServiceConfiguration config = (OpcuaServiceConfiguration) conf;
		if (validate(config)) {
			try {
				// the default port is not stored
				if (config.getPort()!=4840) {
					// Example: port 5000 for service 3 writes OPC_UA_port_3=5000, while port 4840
					// clears the key and loading falls back to 4840.
					setProperty(OPC_UA_PORT + String.valueOf(config.getServiceId()), String.valueOf(config.getPort()));
				} else {
					// Passing null removes any port stored earlier, so switching back to 4840
					// leaves no stale entry.
					setProperty(OPC_UA_PORT + String.valueOf(config.getServiceId()), null);
				}
				setProperty(OPC_UA_SERVICE_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getServiceId()));
				setProperty(OPC_UA_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isServiceEnabled()));
				setProperty(OPC_UA_SAMPLING_NO + String.valueOf(config.getServiceId()), String.valueOf(config.getSamplingNumber()));
				setProperty(OPC_UA_TIMER_UPDATE + String.valueOf(config.getServiceId()), String.valueOf(config.getTimerUpdate()));
				// A null or empty public IP removes the key, and loading then yields an empty
				// string.
				setProperty(OPC_UA_PUBLIC_IP + String.valueOf(config.getServiceId()), config.getPublicIpAddress());
				setProperty(OPC_UA_AUTHENTICATION + String.valueOf(config.getServiceId()), String.valueOf(config.getAuthentication()));
				setProperty(OPC_UA_AUTH_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));

				// With no custom studies, the four study flags keep any earlier values rather than
				// being cleared.
				if (config.getCustomStudies() != null) {
					setProperty(OPC_UA_CUSTOM_STUDIES_MINVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMinValue()));
					setProperty(OPC_UA_CUSTOM_STUDIES_MAXVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMaxValue()));
					setProperty(OPC_UA_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isAverage()));
					setProperty(OPC_UA_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isStdDev()));
				}

				// The authorization set is persisted through AuthorizationsService, separately
				// from the property keys, under the id written just above.
				authService.setAuthorizationSet(config.getAuthorizationSet());
				authService.persist();
			} catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
			return true;
		}
		return false;
	}
		

	/**
	 * Returns null when the enabled flag or the authorization set id is missing or unparsable,
	 * when the set id is unknown, or on any exception. Optional keys default as follows: sampling
	 * number and timer update to 1, public IP to an empty string, study flags and authentication
	 * to false, and port to 4840.
	 */
	@Override
	public OpcuaServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
	
		try {
			Boolean enabled = propConfig.getBoolean(OPC_UA_ENABLED + serviceId);
			Integer authId = propConfig.getInt(OPC_UA_AUTH_ID + serviceId);
			Integer samplingNumber = propConfig.containsKey(OPC_UA_SAMPLING_NO + serviceId) ? propConfig.getInt(OPC_UA_SAMPLING_NO + serviceId) : 1;
			Integer timerUpdate = propConfig.containsKey(OPC_UA_TIMER_UPDATE + serviceId) ? propConfig.getInt(OPC_UA_TIMER_UPDATE + serviceId) : 1;
			String publicIpAddress = propConfig.containsKey(OPC_UA_PUBLIC_IP + serviceId) ? propConfig.getString(OPC_UA_PUBLIC_IP + serviceId) : "";
			boolean customStudiesMinValue = propConfig.containsKey(OPC_UA_CUSTOM_STUDIES_MINVAL + serviceId) ? propConfig.getBoolean(OPC_UA_CUSTOM_STUDIES_MINVAL + serviceId) : false;
			boolean customStudiesMaxValue = propConfig.containsKey(OPC_UA_CUSTOM_STUDIES_MAXVAL + serviceId) ? propConfig.getBoolean(OPC_UA_CUSTOM_STUDIES_MAXVAL + serviceId) : false;
			boolean customStudiesAvgValue = propConfig.containsKey(OPC_UA_CUSTOM_STUDIES_AVERAGEVAL + serviceId) ? propConfig.getBoolean(OPC_UA_CUSTOM_STUDIES_AVERAGEVAL + serviceId) : false;
			boolean customStudiesstdDevValue = propConfig.containsKey(OPC_UA_CUSTOM_STUDIES_STDDEVVAL + serviceId) ? propConfig.getBoolean(OPC_UA_CUSTOM_STUDIES_STDDEVVAL + serviceId) : false;
			boolean authentication = propConfig.containsKey(OPC_UA_AUTHENTICATION + serviceId) ? propConfig.getBoolean(OPC_UA_AUTHENTICATION + serviceId) : false;
			Integer port = propConfig.containsKey(OPC_UA_PORT + serviceId) ? propConfig.getInteger(OPC_UA_PORT + serviceId, new Integer(4840)) : new Integer(4840);
			
			CustomStudies studies = new CustomStudies(customStudiesMinValue, customStudiesMaxValue, customStudiesAvgValue, customStudiesstdDevValue);
			
			if (port == null || enabled == null || authId == null) {
				return null;
			}
			
			OpcuaServiceConfiguration config = new OpcuaServiceConfiguration(serviceId, ServiceType.OPC_UA);
			config.setSamplingNumber(samplingNumber != null ? samplingNumber : 1);
			config.setTimerUpdate(timerUpdate != null ? timerUpdate : 1);
			config.setCustomStudies(studies);
			config.setServiceEnabled(enabled);
			config.setPort(port);
			config.setAuthentication(authentication);
			config.setPublicIpAddress(publicIpAddress);
			// The set is looked up by id on every load, so a set removed from
			// AuthorizationsService makes the whole service unreadable.
			AuthorizationSet set = authService.getAuthorizationSet(authId);
			if (set == null) {
				return null;
			}
			config.setAuthorizationSet(set);
			return config;
		} catch (Exception e) {
			return null;
		}
		
	}

	/**
	 * Clears every key of the service, reading the authorization set id just before its key is
	 * cleared so that the set can also be removed and persisted. Returns false on any exception,
	 * and keys cleared up to that point stay cleared.
	 */
	@Override
	public boolean removeServiceConfigurationIfExists(Integer serviceId) {
		try {
			setProperty(OPC_UA_SERVICE_ID + String.valueOf(serviceId), null);
			setProperty(OPC_UA_PORT + String.valueOf(serviceId), null);
			setProperty(OPC_UA_ENABLED + String.valueOf(serviceId), null);
			setProperty(OPC_UA_SAMPLING_NO + String.valueOf(serviceId), null);
			setProperty(OPC_UA_TIMER_UPDATE + String.valueOf(serviceId), null);
			setProperty(OPC_UA_AUTHENTICATION + String.valueOf(serviceId), null);
			setProperty(OPC_UA_CUSTOM_STUDIES_MINVAL + String.valueOf(serviceId), null);
			setProperty(OPC_UA_CUSTOM_STUDIES_MAXVAL + String.valueOf(serviceId), null);
			setProperty(OPC_UA_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(serviceId), null);
			setProperty(OPC_UA_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(serviceId), null);
			setProperty(OPC_UA_PUBLIC_IP + String.valueOf(serviceId), null);
			Integer authorizationSetId = propConfig.getInt(OPC_UA_AUTH_ID + String.valueOf(serviceId));
			setProperty(OPC_UA_AUTH_ID + String.valueOf(serviceId), null);
			
			if (authorizationSetId!=null) {
				authService.removeAuthorizationSet(authorizationSetId);
				authService.persist();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
