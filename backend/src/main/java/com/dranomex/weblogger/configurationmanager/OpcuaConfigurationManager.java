/*
 * Stores each OPC-UA service as a group of flat keys in the shared weblogger.properties
 * configuration, where each key is a fixed prefix followed by the service id, and keeps the
 * service's authorization set in the AuthorizationsService. save writes the keys and then sets and
 * persists the authorization set. getServiceConfigurationIfExists reads the keys back, fills in
 * defaults and rebuilds the object. removeServiceConfigurationIfExists clears the keys and removes
 * the set. The properties object is static and is assigned by the constructor, so every instance
 * reads and rewrites the same one.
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

/**
 * Facility to manage OPC-UA configurations.
 */
public class OpcuaConfigurationManager implements ConfigurationManager {

	/**
	 * Shared by all instances and used by the static helpers; it is assigned in the constructor,
	 * so it stays null until the first instance is created.
	 */
	private static PropertiesConfiguration propConfig;

	// WARNING: changing these values may have heavy impact on old configuration saved: use with caution!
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
	/**
	 * Unlike the other prefixes this one has no trailing underscore, so for service 3 the key is
	 * OPC_UA_public_ip3.
	 */
	private static final String OPC_UA_PUBLIC_IP = "OPC_UA_public_ip";
	/**
	 * Port returned for a service that has no stored port key.
	 */
	private static int TCP_BIND_PORT = 4840;

	private static final transient Logger logger = LoggerFactory.getLogger(OpcuaConfigurationManager.class);
	private transient AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

	public OpcuaConfigurationManager() {
		// Each new instance reassigns the static field, which replaces the properties object for
		// every instance.
		propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	}

	/**
	 * Collects the values, not the key suffixes, of every key that contains the given prefix
	 * anywhere; for example, a key OPC_UA_service_id_7 holding 7 yields 7, and the result is empty
	 * when no key matches.
	 */
	private List<Integer> getIds(String id) {
		List<Integer> toReturn = new ArrayList<>();
		Iterator<String> it = propConfig.getKeys();
		while (it.hasNext()) {
			String s = it.next();
			if (s.contains(id)) {
				// getInt throws when the value is not an integer; nothing here catches it, so the
				// exception reaches the caller.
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

	public void removeServices() {
		// The id list is built in full before removal starts, so clearing keys does not disturb
		// the key iteration inside getIds.
		for (Integer id : getServiceIds()) {
			removeServiceConfigurationIfExists(id);
		}
	}

	/**
	 * A null or empty value removes the key instead of storing an empty string; other values are
	 * stripped of surrounding whitespace, so " 4841 " is stored as "4841".
	 */
	private static void setProperty(String propertyName, String value) {
		if (StringUtils.isEmpty(value)) {
			propConfig.clearProperty(propertyName);
		} else {
			propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
	}

	/**
	 * Both the service type and the authorization set must be present, because save reads the
	 * set's id and hands the set to the AuthorizationsService.
	 */
	private static boolean validate(OpcuaServiceConfiguration config) {
		if (null == config) {
			return false;
		}
		if (null == config.getServiceType()) {
			return false;
		}
		if (null == config.getAuthorizationSet()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean save(ServiceConfiguration conf) {
		if (!(conf instanceof OpcuaServiceConfiguration)) {
			return false;
		}
		OpcuaServiceConfiguration config = (OpcuaServiceConfiguration) conf;
		if (validate(config)) {
			try {
				// Every key is suffixed with the service id; for service 3 the port is written
				// under OPC_UA_port_3.
				setProperty(OPC_UA_PORT + String.valueOf(config.getServiceId()), String.valueOf(config.getPort()));
				setProperty(OPC_UA_SERVICE_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getServiceId()));
				setProperty(OPC_UA_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isServiceEnabled()));
				setProperty(OPC_UA_SAMPLING_NO + String.valueOf(config.getServiceId()), String.valueOf(config.getSamplingNumber()));
				setProperty(OPC_UA_TIMER_UPDATE + String.valueOf(config.getServiceId()), String.valueOf(config.getTimerUpdate()));
				// A null address clears the key, so a later read falls back to an empty address.
				setProperty(OPC_UA_PUBLIC_IP + String.valueOf(config.getServiceId()), config.getPublicIpAddress() == null ? null : String.valueOf(config.getPublicIpAddress()));
				setProperty(OPC_UA_AUTHENTICATION + String.valueOf(config.getServiceId()), String.valueOf(config.getAuthentication()));
				setProperty(OPC_UA_AUTH_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));

				// When custom studies are null their keys are left untouched, so values from an
				// earlier save stay in place.
				if (config.getCustomStudies() != null) {
					setProperty(OPC_UA_CUSTOM_STUDIES_MINVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMinValue()));
					setProperty(OPC_UA_CUSTOM_STUDIES_MAXVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMaxValue()));
					setProperty(OPC_UA_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isAverage()));
					setProperty(OPC_UA_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isStdDev()));
				}

				// The authorization set is stored only after all property keys are written; if
				// this step throws, the properties already changed in memory stay changed, and
				// save still returns false.
				authService.setAuthorizationSet(config.getAuthorizationSet());
				authService.persist();

				return true;
			} catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public OpcuaServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
		try {
			// In commons-configuration, getBoolean and getInt without a default throw when the key
			// is missing, and the catch below turns that into null, so the enabled flag and the
			// authorization id are both required.
			Boolean enabled = propConfig.getBoolean(OPC_UA_ENABLED + serviceId);
			Integer authId = propConfig.getInt(OPC_UA_AUTH_ID + serviceId);
			// Optional keys fall back to defaults: sampling number 1, timer update 100, an empty
			// public address and false for every custom-study flag and for authentication.
			Integer samplingNumber = propConfig.containsKey(OPC_UA_SAMPLING_NO + serviceId) ? propConfig.getInt(OPC_UA_SAMPLING_NO + serviceId) : new Integer(1);
			Integer timerUpdate = propConfig.containsKey(OPC_UA_TIMER_UPDATE + serviceId) ? propConfig.getInt(OPC_UA_TIMER_UPDATE + serviceId) : new Integer(100);
			String publicIpAddress = propConfig.containsKey(OPC_UA_PUBLIC_IP +  serviceId) ? propConfig.getString(OPC_UA_PUBLIC_IP +  serviceId) : "";
			boolean customStudiesMinValue = propConfig.containsKey(OPC_UA_CUSTOM_STUDIES_MINVAL + serviceId) ? propConfig.getBoolean(OPC_UA_CUSTOM_STUDIES_MINVAL + serviceId) : false;
			boolean customStudiesMaxValue = propConfig.containsKey(OPC_UA_CUSTOM_STUDIES_MAXVAL + serviceId) ? propConfig.getBoolean(OPC_UA_CUSTOM_STUDIES_MAXVAL + serviceId) : false;
			boolean customStudiesAvgValue = propConfig.containsKey(OPC_UA_CUSTOM_STUDIES_AVERAGEVAL + serviceId) ? propConfig.getBoolean(OPC_UA_CUSTOM_STUDIES_AVERAGEVAL + serviceId) : false;
			boolean customStudiesstdDevValue = propConfig.containsKey(OPC_UA_CUSTOM_STUDIES_STDDEVVAL + serviceId) ? propConfig.getBoolean(OPC_UA_CUSTOM_STUDIES_STDDEVVAL + serviceId) : false;
			boolean authentication = propConfig.containsKey(OPC_UA_AUTHENTICATION + serviceId) ? propConfig.getBoolean(OPC_UA_AUTHENTICATION + serviceId) : false;
			// A service with no stored port gets TCP_BIND_PORT, 4840.
			Integer port = (propConfig.containsKey(OPC_UA_PORT + serviceId)) ? propConfig.getInteger(OPC_UA_PORT + serviceId, new Integer(TCP_BIND_PORT)) : new Integer(TCP_BIND_PORT);

			CustomStudies studies = new CustomStudies(customStudiesMinValue, customStudiesMaxValue, customStudiesAvgValue, customStudiesstdDevValue);

			if (null == port || null == enabled || null == authId) {
				return null;
			}
			OpcuaServiceConfiguration config = new OpcuaServiceConfiguration(serviceId, ServiceType.OPC_UA);
			config.setSamplingNumber(samplingNumber != null ? samplingNumber : 1);
			config.setTimerUpdate(timerUpdate != null ? timerUpdate : 100);
			config.setCustomStudies(studies);
			config.setServiceEnabled(enabled);
			config.setPort(port);
			config.setAuthentication(authentication);
			config.setPublicIpAddress(publicIpAddress);
			// An authorization id that the AuthorizationsService does not know makes the whole
			// lookup return null.
			AuthorizationSet set = authService.getAuthorizationSet(authId);
			if (null == set) {
				return null;
			}
			config.setAuthorizationSet(set);
			return config;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean removeServiceConfigurationIfExists(Integer serviceId) {
		try {
			// Clearing a key that was never set is harmless, so this also works for partially
			// stored services.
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

			// The authorization id is read before its key is cleared because it is needed to
			// remove the set; if the key is missing, getInt throws and the method returns false
			// after the other keys have already been cleared.
			Integer authorizationSetId = propConfig.getInt(OPC_UA_AUTH_ID + String.valueOf(serviceId));
			setProperty(OPC_UA_AUTH_ID + String.valueOf(serviceId), null);
			if (null != authorizationSetId) {
				authService.removeAuthorizationSet(authorizationSetId);
				authService.persist();
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
