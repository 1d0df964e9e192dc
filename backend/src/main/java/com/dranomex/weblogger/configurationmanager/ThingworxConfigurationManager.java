/*
 * Maps each stored service configuration of this type to and from keys in the shared
 * weblogger.properties configuration, where every key is a fixed prefix followed by the service
 * id. save writes all fields as keys and then stores the linked authorization set through
 * AuthorizationsService. getServiceConfigurationIfExists reads the keys back, fills defaults for
 * the optional ones and attaches the authorization set again. removeServiceConfigurationIfExists
 * clears the keys, drops the authorization set and deletes a per-service backup file.
 * getServiceIds finds stored ids by scanning keys, and removeServices passes each id to the remove
 * method.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.ThingworxServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingworxConfigurationManager implements ConfigurationManager {	
		
	/**
	 * Fetched once when the class initialises and held in a static field, so every instance and
	 * every method here reads and writes the same configuration object.
	 */
	private static PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	/**
	 * Each prefix is completed by appending the service id, so service 3 keeps its host under
	 * THINGWORX_host_3 and its id under THINGWORX_service_id_3.
	 */
	private static final String THINGWORX_SERVICE_ID="THINGWORX_service_id_";
	private static final String THINGWORX_HOST="THINGWORX_host_";
	private static final String THINGWORX_PORT="THINGWORX_port_";
	private static final String THINGWORX_APP_KEY="THINGWORX_app_key_";
	private static final String THINGWORX_ENABLED="THINGWORX_enabled_";
	private static final String THINGWORX_SAVER_TELEMETRY="THINGWORX_saver_telemetry_";
	private static final String THINGWORX_PERIODS_FOR_FULL_SEND="THINGWORX_periods_for_full_send_";
	private static final String THINGWORX_LOG_TIME="THINGWORX_log_time_";
	private static final String THINGWORX_AUTH_ID="THINGWORX_authorizationSet_Id_";
	private static final String THINGWORX_MAX_DAILY_MESSAGES="THINGWORX_max_daily_messages_";
	private static final String THINGWORX_MAX_DAILY_ENABLED="THINGWORX_max_daily_messages_enabled_";
	private static final String THINGWORX_ONLY_STREAMING="THINGWORX_only_streaming_";
	private static final String THINGWORX_DISK_SPACE="THINGWORX_disk_space_";

	private static final transient Logger logger = LoggerFactory.getLogger(ThingworxConfigurationManager.class);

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
			// Keys are matched by substring, so the prefix must not occur inside unrelated keys.
			// The key's value is collected, not its suffix; this works because save stores the id
			// itself as the value, so THINGWORX_service_id_3=3 yields 3.
			if(s.contains(id)){
				// If a matching key holds a value that is not an integer, getInt throws, and the
				// exception leaves this method.
				toReturn.add(propConfig.getInt(s));
			}
		}
		return toReturn;
	}
	/**
	 *
	 * Get the IDs in use by Thingworx in the weblogger.properties file.
	 * @return
	 * 		An Integer List with the IDs in use.
	 */
	public List<Integer> getServiceIds(){
		return getIds(THINGWORX_SERVICE_ID);
	}
	/**
	 *
	 * Get the IDs of Authorization sets, in use by Thingworx in the weblogger.properties file.
	 * @return
	 * 		An Integer List with the IDs in use.
	 */
	public List<Integer> getAuthorizationSetIds() {
		return getIds(THINGWORX_AUTH_ID);
	}
	/**
	 *
	 * Get all the IDs of Thingworx configurations (and authorization sets with it), and then delete them in the 
	 * weblogger.properties file (and it's related files).
	 */
	public void removeServices() {
		// The id list is built in full before the loop starts, so clearing keys inside the loop
		// does not disturb the iteration. A false result from a removal is ignored.
		for(Integer id:getServiceIds()){
			removeServiceConfigurationIfExists(id);
		}
	}
	
	private static void setProperty(String propertyName, String value) {
		// A null, empty or whitespace-only value removes the key instead of storing it. This is
		// how remove clears keys by passing null, and how save drops an unset host or port. Any
		// other value is stored with surrounding whitespace stripped.
		if (StringUtils.isBlank(value)) {
			propConfig.clearProperty(propertyName);
		} else {
			propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
	}
	
	/**
	 * Rejects only a null configuration or one with no service type; field values are not checked.
	 */
	private static boolean validate(ThingworxServiceConfiguration config) {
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
		// A configuration of any other type is refused with false before anything is written.
		if (!(conf instanceof ThingworxServiceConfiguration)) {
			return false;
		}
		ThingworxServiceConfiguration config = (ThingworxServiceConfiguration) conf;
		if (validate(config)) {
			try {
				// The same string serves as the suffix of every key and as the value of the id
				// key, which getServiceIds relies on.
				String serviceId = String.valueOf(config.getServiceId());
				setProperty(THINGWORX_SERVICE_ID+serviceId ,serviceId);
				setProperty(THINGWORX_HOST+serviceId ,config.getHost());
				// A null port becomes an empty string, so setProperty clears the port key and a
				// later read returns a null port.
				setProperty(THINGWORX_PORT+serviceId ,(config.getPort() != null ? String.valueOf(config.getPort()) : "")); 
				setProperty(THINGWORX_APP_KEY+serviceId, config.getAppKey());
				setProperty(THINGWORX_ENABLED+serviceId, String.valueOf(config.isServiceEnabled()));
				setProperty(THINGWORX_SAVER_TELEMETRY+serviceId, String.valueOf(config.isSaverTelemetry()));
				setProperty(THINGWORX_LOG_TIME+serviceId, String.valueOf(config.getLogTimeDelay()));
				setProperty(THINGWORX_PERIODS_FOR_FULL_SEND+serviceId, String.valueOf(config.getPeriodsForFullSend()));
				// A null authorization set throws here. The catch logs the error and returns
				// false, but the keys set above stay set.
				setProperty(THINGWORX_AUTH_ID+serviceId, String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
				setProperty(THINGWORX_MAX_DAILY_MESSAGES + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxDailyMessages()));
				setProperty(THINGWORX_MAX_DAILY_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isMaxDailyMessagesEnabled()));
				setProperty(THINGWORX_ONLY_STREAMING+ String.valueOf(config.getServiceId()), String.valueOf(config.isOnlyStreaming()));
				setProperty(THINGWORX_DISK_SPACE + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxSpaceOnDisk()));
				
				//weblogger.properties saved  ^ , now configuration saved
				authService.setAuthorizationSet(config.getAuthorizationSet());
				// Reached only after every key has been set, so the authorization set is stored
				// after the properties.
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
	public ThingworxServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
		try {
			// Host and app key default to empty. An empty host makes the method return null
			// further down.
			String host = propConfig.getString(THINGWORX_HOST+serviceId ,"");
			Integer port = propConfig.getInteger(THINGWORX_PORT+serviceId ,null); 
			String appKey = propConfig.getString(THINGWORX_APP_KEY+serviceId ,"");
			// These three keys are required. getBoolean and getInt throw when a key is missing or
			// cannot be parsed, and the catch below turns that into a null result.
			Boolean enabled = propConfig.getBoolean(THINGWORX_ENABLED+serviceId);
			Integer logTimeDelay = propConfig.getInt(THINGWORX_LOG_TIME+serviceId);
			Integer authId = propConfig.getInt(THINGWORX_AUTH_ID+serviceId);
			// A default is passed here, so a missing key gives 10 instead of throwing.
			Integer periods = propConfig.getInt(THINGWORX_PERIODS_FOR_FULL_SEND+serviceId, 10); // 10 by default
			// Optional keys are tested with containsKey first, so an absent key falls back to a
			// default instead of throwing. The defaults are false, 1000, false, false and 64.
			boolean isSaverTelemetry = propConfig.containsKey(THINGWORX_SAVER_TELEMETRY + serviceId) ? propConfig.getBoolean(THINGWORX_SAVER_TELEMETRY + serviceId) : false;
			Integer maxDailyMessages = propConfig.containsKey(THINGWORX_MAX_DAILY_MESSAGES + serviceId) ? propConfig.getInt(THINGWORX_MAX_DAILY_MESSAGES + serviceId) : 1000;
			boolean isOnlyStreaming = propConfig.containsKey(THINGWORX_ONLY_STREAMING + serviceId) ? propConfig.getBoolean(THINGWORX_ONLY_STREAMING + serviceId) : false;
			boolean maxDailyMessagesEnabled = propConfig.containsKey(THINGWORX_MAX_DAILY_ENABLED + serviceId) ? propConfig.getBoolean(THINGWORX_MAX_DAILY_ENABLED + serviceId) : false;
			Integer diskSpace = propConfig.containsKey(THINGWORX_DISK_SPACE + serviceId) ? propConfig.getInt(THINGWORX_DISK_SPACE + serviceId) : 64; // 64 by default
			if (StringUtils.isEmpty(host) || enabled == null || logTimeDelay == null || authId == null ){
				return null;
			} else{
				ThingworxServiceConfiguration config =
						new ThingworxServiceConfiguration(serviceId,ServiceType.THINGWORX,null,host,port,null,appKey);
				config.setLogTimeDelay(logTimeDelay);
				config.setServiceEnabled(enabled);
				config.setSaverTelemetry(isSaverTelemetry);
				config.setPeriodsForFullSend(periods);
				config.setMaxDailyMessagesEnabled(maxDailyMessagesEnabled);
				config.setMaxDailyMessages(maxDailyMessages);
				config.setOnlyStreaming(isOnlyStreaming);
				config.setMaxSpaceOnDisk(diskSpace);
				// The stored id must still resolve to an authorization set. If the service returns
				// none, the whole configuration is treated as absent.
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
			setProperty(THINGWORX_SERVICE_ID+String.valueOf(serviceId) ,null);
			setProperty(THINGWORX_HOST+String.valueOf(serviceId) ,null);
			setProperty(THINGWORX_APP_KEY+String.valueOf(serviceId) ,null);
			setProperty(THINGWORX_PORT+String.valueOf(serviceId) ,null); 
			setProperty(THINGWORX_ENABLED+String.valueOf(serviceId) ,null);
			setProperty(THINGWORX_LOG_TIME+String.valueOf(serviceId) ,null);
			setProperty(THINGWORX_SAVER_TELEMETRY+String.valueOf(serviceId) ,null);
			setProperty(THINGWORX_PERIODS_FOR_FULL_SEND+String.valueOf(serviceId) ,null);
			setProperty(THINGWORX_MAX_DAILY_MESSAGES + String.valueOf(serviceId), null);
			setProperty(THINGWORX_MAX_DAILY_ENABLED + String.valueOf(serviceId), null);
			setProperty(THINGWORX_ONLY_STREAMING+ String.valueOf(serviceId), null);
			setProperty(THINGWORX_DISK_SPACE + String.valueOf(serviceId), null);
			
			// This id is read only after the other keys have been cleared. If the key is missing,
			// getInt throws and the method returns false with those keys already gone.
			Integer authorizationSetId = propConfig.getInt(THINGWORX_AUTH_ID+String.valueOf(serviceId));
			setProperty(THINGWORX_AUTH_ID+String.valueOf(serviceId),null);
			if(authorizationSetId!=null){
				// The authorization set is removed together with the service, and the change is
				// persisted right away.
				authService.removeAuthorizationSet(authorizationSetId);
				authService.persist();
			}
			
			// The file name is relative, so it resolves against the process working directory. For
			// id 3 it is thingworxQuequeBackupFile_3.
			String THINGWORX_QUEQUE_BACKUP_FILE = "thingworxQuequeBackupFile_" + serviceId;
			
			File file = new File(THINGWORX_QUEQUE_BACKUP_FILE);

			if(file.exists()){
				try {
					// The boolean result of delete is not checked, so a file that cannot be
					// deleted still leaves the method returning true.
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
