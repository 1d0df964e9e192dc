/*
 * Stores and restores service configurations under VODAFONE_INVENT_ prefixed keys in the shared
 * weblogger.properties configuration, with the prefix followed by the service id. save sets the
 * host, port, app key, flags, timing and authorization set id keys, then stores the authorization
 * set through AuthorizationsService. getServiceConfigurationIfExists rebuilds the configuration
 * from those keys and the looked-up set. removeServiceConfigurationIfExists clears the keys,
 * removes the set and deletes a backup file named after the id. The id scan in getIds supports
 * both getServiceIds and removeServices.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.VodafoneServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodafoneConfigurationManager implements ConfigurationManager {	
		
	/**
	 * Static, so all instances share this one configuration object, while the key prefixes below
	 * are per-instance final fields.
	 */
	private static PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	private final String VODAFONE_INVENT_SERVICE_ID="VODAFONE_INVENT_service_id_";
	private final String VODAFONE_INVENT_HOST="VODAFONE_INVENT_host_";
	private final String VODAFONE_INVENT_PORT="VODAFONE_INVENT_port_";
	private final String VODAFONE_INVENT_APP_KEY="VODAFONE_INVENT_app_key_";
	private final String VODAFONE_INVENT_ENABLED="VODAFONE_INVENT_enabled_";
	private final String VODAFONE_INVENT_SAVER_TELEMETRY="VODAFONE_INVENT_saver_telemetry_";
	private final String VODAFONE_INVENT_PERIODS_FOR_FULL_SEND="VODAFONE_INVENT_periods_for_full_send_";
	private final String VODAFONE_INVENT_LOG_TIME="VODAFONE_INVENT_log_time_";
	private final String VODAFONE_INVENT_AUTH_ID="VODAFONE_INVENT_authorizationSet_Id_";

	private static final transient Logger logger = LoggerFactory.getLogger(VodafoneConfigurationManager.class);

	private transient AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);		
	
	/**
	 *
	 * Get the IDs in use by a type of configuration in the weblogger.properties file. Please beware that you should give the exactly key, otherwise it might return
	 * (some) false positives. For example giving the ID service_id_ will return the THINGWORX and VODAFONE IDs. 
	 * @param id
	 * @return
	 * 		An Integer List with the IDs in use.
	 */
	private List<Integer> getIds(String id) {
		List<Integer> toReturn = new ArrayList<Integer>();
		Iterator<String> it = propConfig.getKeys();
		while(it.hasNext()){
			String s = it.next();
			// Substring matching means a key such as VODAFONE_INVENT_service_id_5 is found. Its
			// value, 5, is what gets collected, because save writes the id as the value.
			if(s.contains(id)){
				// A matched key whose value does not parse as an integer makes getInt throw out of
				// this method.
				toReturn.add(propConfig.getInt(s));
			}
		}
		return toReturn;
	}
	/**
	 *
	 * Get the IDs in use by Vodafone in the weblogger.properties file.
	 * @return
	 * 		An Integer List with the IDs in use.
	 */
	public List<Integer> getServiceIds(){
		return getIds(VODAFONE_INVENT_SERVICE_ID);
	}
	/**
	 *
	 * Get the IDs of Authorization sets, in use by Vodafone in the weblogger.properties file.
	 * @return
	 * 		An Integer List with the IDs in use.
	 */
	public List<Integer> getAuthorizationSetIds() {
		return getIds(VODAFONE_INVENT_AUTH_ID);
	}
	/**
	 *
	 * Get all the IDs of Vodafone configurations (and authorization sets with it), and then delete them in the 
	 * weblogger.properties file (and it's related files).
	 */
	public void removeServices() {
		// getServiceIds returns a fully built list before any key is cleared, so removal inside
		// the loop is not affected by the key iteration.
		for(Integer id:getServiceIds()){
			removeServiceConfigurationIfExists(id);
		}
	}
	
	private static void setProperty(String propertyName, String value) {
		// Blank or null values clear the key, which lets remove pass null and lets save drop a
		// missing host, app key or port. Other values are trimmed before being stored.
		if (StringUtils.isBlank(value)) {
			propConfig.clearProperty(propertyName);
		} else {
			propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
	}
	
	/**
	 * Only a null configuration or a missing service type fails; no field is checked.
	 */
	private static boolean validate(VodafoneServiceConfiguration config) {
		if (config == null) {
			return false;
		}
		if (config.getServiceType() == null) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean save(ServiceConfiguration conf) {
		// Any configuration that is not of this type returns false with nothing written.
		if (!(conf instanceof VodafoneServiceConfiguration)) {
			return false;
		}
		VodafoneServiceConfiguration config = (VodafoneServiceConfiguration) conf;
		if (validate(config)) {
			try {
				// Used both as the key suffix and as the stored value of the id key.
				String serviceId = String.valueOf(config.getServiceId());
				setProperty(VODAFONE_INVENT_SERVICE_ID+serviceId ,serviceId);
				setProperty(VODAFONE_INVENT_HOST+serviceId ,config.getHost());
				// A null port is turned into an empty string, which clears the key, and reading it
				// back gives null.
				setProperty(VODAFONE_INVENT_PORT+serviceId ,(config.getPort() != null ? String.valueOf(config.getPort()) : "")); 
				setProperty(VODAFONE_INVENT_APP_KEY+serviceId, config.getAppKey());
				setProperty(VODAFONE_INVENT_ENABLED+serviceId, String.valueOf(config.isServiceEnabled()));
				setProperty(VODAFONE_INVENT_SAVER_TELEMETRY+serviceId, String.valueOf(config.isSaverTelemetry()));
				setProperty(VODAFONE_INVENT_LOG_TIME+serviceId, String.valueOf(config.getLogTimeDelay()));
				setProperty(VODAFONE_INVENT_PERIODS_FOR_FULL_SEND+serviceId, String.valueOf(config.getPeriodsForFullSend()));
				// With no authorization set this line throws. The error is logged and false is
				// returned, while the keys already set remain.
				setProperty(VODAFONE_INVENT_AUTH_ID+serviceId, String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
				//weblogger.properties saved  ^ , now configuration saved
				authService.setAuthorizationSet(config.getAuthorizationSet());
				// The authorization set is stored only after all properties have been written.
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
	public VodafoneServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
		try {
			// Defaults to empty so that a missing host reaches the empty-host check below rather
			// than throwing.
			String host = propConfig.getString(VODAFONE_INVENT_HOST+serviceId ,"");
			Integer port = propConfig.getInteger(VODAFONE_INVENT_PORT+serviceId ,null); 
			String appKey = propConfig.getString(VODAFONE_INVENT_APP_KEY+serviceId ,"");
			// Missing or unparseable required keys make these getters throw, and the catch returns
			// null.
			Boolean enabled = propConfig.getBoolean(VODAFONE_INVENT_ENABLED+serviceId);
			Integer logTimeDelay = propConfig.getInt(VODAFONE_INVENT_LOG_TIME+serviceId);
			Integer authId = propConfig.getInt(VODAFONE_INVENT_AUTH_ID+serviceId);
			// The default of 10 keeps a missing periods key from failing the read.
			Integer periods = propConfig.getInt(VODAFONE_INVENT_PERIODS_FOR_FULL_SEND+serviceId, 10); // 10 by default
			// Checking containsKey first makes a missing telemetry flag read as false.
			boolean isSaverTelemetry = propConfig.containsKey(VODAFONE_INVENT_SAVER_TELEMETRY + serviceId) ? propConfig.getBoolean(VODAFONE_INVENT_SAVER_TELEMETRY + serviceId) : false;
			if (StringUtils.isEmpty(host) || enabled == null || logTimeDelay == null || authId == null ){
				return null;
			} else{
				VodafoneServiceConfiguration config =
						new VodafoneServiceConfiguration(serviceId,ServiceType.VODAFONE_INVENT,null,host,port,appKey);
				config.setLogTimeDelay(logTimeDelay);
				config.setServiceEnabled(enabled);
				config.setSaverTelemetry(isSaverTelemetry);
				config.setPeriodsForFullSend(periods);
				// A stored set id that no longer resolves makes the whole configuration
				// unavailable.
				AuthorizationSet set = authService.getAuthorizationSet(authId);
				if(set == null){
					return null;
				}
				config.setAuthorizationSet(set);
				return config;
			}
		} catch(Exception e) {
			return null;
		}
	}

	@Override
	public boolean removeServiceConfigurationIfExists(Integer serviceId) {
		try {
			setProperty(VODAFONE_INVENT_SERVICE_ID+String.valueOf(serviceId) ,null);
			setProperty(VODAFONE_INVENT_HOST+String.valueOf(serviceId) ,null);
			setProperty(VODAFONE_INVENT_APP_KEY+String.valueOf(serviceId) ,null);
			setProperty(VODAFONE_INVENT_PORT+String.valueOf(serviceId) ,null); 
			setProperty(VODAFONE_INVENT_ENABLED+String.valueOf(serviceId) ,null);
			setProperty(VODAFONE_INVENT_LOG_TIME+String.valueOf(serviceId) ,null);
			setProperty(VODAFONE_INVENT_SAVER_TELEMETRY+String.valueOf(serviceId) ,null);
			setProperty(VODAFONE_INVENT_PERIODS_FOR_FULL_SEND+String.valueOf(serviceId) ,null);
			// Read after the other keys have been cleared. A missing key throws here, so false is
			// returned with the earlier keys already removed.
			Integer authorizationSetId = propConfig.getInt(VODAFONE_INVENT_AUTH_ID+String.valueOf(serviceId));
			setProperty(VODAFONE_INVENT_AUTH_ID+String.valueOf(serviceId),null);
			if(authorizationSetId!=null){
				authService.removeAuthorizationSet(authorizationSetId);
				authService.persist();
			}
			
			// The name is relative to the working directory; for id 5 it is
			// vodafoneQuequeBackupFile_5.
			String VODAFONE_QUEQUE_BACKUP_FILE = "vodafoneQuequeBackupFile_" + serviceId;
			
			File file = new File(VODAFONE_QUEQUE_BACKUP_FILE);

			if(file.exists()){
				try {
					// The result of delete is ignored, so the method returns true whether or not
					// the file was actually removed.
					file.delete();

				} catch (Exception ce) {
				}
			}
			
			return true;
		} catch(Exception e) {
			return false;
		}
	}

}
