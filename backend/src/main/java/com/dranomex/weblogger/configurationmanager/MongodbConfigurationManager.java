/*
 * Stores and reads MongoDB service settings as flat keys in the shared weblogger.properties
 * configuration, one key per field, each named by appending the numeric service id to a fixed
 * prefix. save writes every field of a MongodbServiceConfiguration,
 * getServiceConfigurationIfExists rebuilds one from those keys, and
 * removeServiceConfigurationIfExists clears them again, all through the static propConfig shared
 * by every instance. Service and authorization-set ids are found by scanning key names. Each
 * service points to an authorization set by id; the set itself lives in the AuthorizationsService,
 * which is persisted on save and on removal, while passwords pass through the PropertiesEncryptor.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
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

/** Class that manage mongodb configurations. */
public class MongodbConfigurationManager implements ConfigurationManager {
	/** The configuration file. */
	private static PropertiesConfiguration propConfig =
			(WebLoggerRegistry.get(WebLoggerConfig.class)).getConfig("weblogger.properties");
	
	/** The encrypter of passwords. */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
	
	/** The Constant MONGODB_SERVICE_ID. */
	private static final String MONGODB_SERVICE_ID     = "MONGODB_service_id_";
	
	/** The Constant for ip address. */
	private static final String MONGODB_IP     = "MONGODB_ip_";
	
	/** The Constant for database name. */
	private static final String MONGODB_DB_NAME  = "MONGODB_db_name_";
	
	/** The Constant for database suffix. */
	private static final String MONGODB_DB_SUFFIX  = "MONGODB_db_suffix_";
	
	/** The Constant for database username. */
	private static final String MONGODB_DB_USERNAME  = "MONGODB_db_username_";
	
	/** The Constant for database password. */
	private static final String MONGODB_DB_PASSWORD  = "MONGODB_db_password_";
	
	/** The Constant for encrypted database password. */
	private static final String MONGODB_DB_PASSWORD_CRYPT  = "MONGODB_db_password_crypt_";
	
	/** The Constant for wallix user. */
	private static final String MONGODB_WALLIX_ACCOUNT  = "MONGODB_wallix_account_";
	
	/** The Constant for enabled. */
	private static final String MONGODB_ENABLED     = "MONGODB_enabled_";
	

	/**
	 * Prefix for the saver telemetry flag; a missing key reads back as false.
	 */
	private static final String MONGODB_SAVER_TELEMETRY_ENABLED = "MONGODB_saver_telemetry_";
	
	/**
	 * Prefix for the complete telemetry flag; a missing key reads back as false.
	 */
	private static final String MONGODB_COMPLETE_TELEMETRY = "MONGODB_complete_telemetry_";
	
	/**
	 * Prefix for the JTS telemetry flag; a missing key reads back as false.
	 */
	private static final String MONGODB_JTS_TELEMETRY = "MONGODB_jts_telemetry_";
	
	/**
	 * Prefix for the include-alias flag; a missing key reads back as false.
	 */
	private static final String MONGODB_INCLUDE_ALIAS = "MONGODB_include_alias_";
	/** The Constant for periods for a full update. */
	private static final String MONGODB_PERIODS_FOR_FULL_SEND     = "MONGODB_periods_for_full_send_";
	
	/** The Constant for the log time. */
	private static final String MONGODB_LOG_TIME       = "MONGODB_log_time_";
	
	/** The Constant for the Authorization ID. */
	private static final String MONGODB_AUTH_ID       = "MONGODB_authorizationSet_Id_";
	
	/**
	 * Has no trailing underscore, so for service 3 the key is "MONGODB_save_data3".
	 */
	private static final String MONGODB_SAVE_DATA       = "MONGODB_save_data";
	
	/**
	 * Has no trailing underscore, so for service 3 the key is "MONGODB_message_size_queue3"; it
	 * defaults to 500 on read.
	 */
	private static final String MONGODB_MESSAGE_SIZE_QUEUE       = "MONGODB_message_size_queue";
	
	/** The Constant logger. */
	private static final transient Logger logger = LoggerFactory.getLogger(MongodbConfigurationManager.class);
	
	/** The auth service manager. */
	private transient AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
	
	/**
	 * Collects the integer values of all properties whose key contains the given prefix.
	 *
	 * @param id the key prefix
	 * @return the ids
	 */
	private List<Integer> getIds(String id) {
		List<Integer> toReturn = new ArrayList<Integer>();
		// Walks every key in the shared configuration, not only MongoDB ones.
		Iterator<String> it = propConfig.getKeys();	
		while(it.hasNext()){
			String s = it.next();
		    // Matches the text anywhere in the key, not just at its start, and returns the key's
		    // value rather than the number inside the key. If a matching value is not an integer,
		    // getInt throws and the exception leaves this method.
		    if (s.contains(id)) {
		    	toReturn.add(propConfig.getInt(s));
		    } 
		}
		return toReturn;
	}
	
	/**
	 * Returns list of available service ids in configuration.
	 *
	 * @return the service ids
	 */
	public List<Integer> getServiceIds() {
		// save stores the id itself as the value of its service id key, so these values are the
		// ids of the stored services.
		return getIds(MONGODB_SERVICE_ID);
	}
	
	/**
	 * Returns list of available auth ids in configuration.
	 *
	 * @return the auth ids
	 */
	public List<Integer> getAuthorizationSetIds() {
		// Values here are authorization set ids, not service ids.
		return getIds(MONGODB_AUTH_ID);
	}
	

	/**
	 * Removes every service whose service id key is found, one id at a time; the return value of
	 * each removal is ignored.
	 */
	public void removeServices() {
		List<Integer> ids = getServiceIds();
		for(Integer id : ids)
			removeServiceConfigurationIfExists(id);
		
	}
	
	/**
	 * Sets the new value for propertyName.
	 *
	 * @param propertyName the property name
	 * @param value the value
	 */
	private static void setProperty(String propertyName, String value) {
		// Null, empty or whitespace-only values delete the key, which is how removal and the
		// credential clearing in save work; other values are stored with surrounding whitespace
		// stripped.
		if (StringUtils.isBlank(value))
			propConfig.clearProperty(propertyName);
		else
			propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
	}
	
	/**
	 * Validate.
	 *
	 * @param config the config
	 * @return true, if successful
	 */
	private static boolean validate(MongodbServiceConfiguration config) {
		// Only null and a missing service type are rejected; the other fields are not checked
		// here.
		if (config == null)
			return false;
		if (config.getServiceType() == null)
			return false;
		return true;
	}
	
	/* 
	 * @see com.dranomex.weblogger.configurationmanager.ConfigurationManager#save(com.dranomex.weblogger.serviceconfig.ServiceConfiguration)
	 */
	@Override
	public boolean save(ServiceConfiguration conf) {
		// Configurations of other service types are refused without touching the properties.
		if (! (conf instanceof MongodbServiceConfiguration))
			return false;
		MongodbServiceConfiguration config = (MongodbServiceConfiguration) conf;
		if (validate(config)) {
			try {
				// Every key below ends in this id, so service 3 writes "MONGODB_ip_3",
				// "MONGODB_db_name_3" and so on.
				String serviceId = String.valueOf(config.getServiceId());
				setProperty(MONGODB_SERVICE_ID + serviceId,  serviceId);
				setProperty(MONGODB_IP + serviceId, config.getIpAddress());
				setProperty(MONGODB_DB_NAME + serviceId, config.getDbName());
				setProperty(MONGODB_DB_SUFFIX + serviceId, config.getDbSuffix());
				
				setProperty(MONGODB_WALLIX_ACCOUNT + serviceId, config.getWallixAccount());
				// When a wallix account is set, stored username and password keys are removed, so
				// only one way of logging in is kept per service.
				if (!StringUtils.isEmpty(config.getWallixAccount())){
					setProperty(MONGODB_DB_USERNAME + serviceId, null);
					setProperty(MONGODB_DB_PASSWORD + serviceId, null);
					setProperty(MONGODB_DB_PASSWORD_CRYPT + serviceId, null);

				}
				else{
					setProperty(MONGODB_DB_USERNAME + String.valueOf(serviceId), config.getUsername());
					// The same encrypted password is written under both the plain and the crypt
					// key; on read the crypt key is tried first.
					setProperty(MONGODB_DB_PASSWORD + String.valueOf(serviceId), crypter.encrypt(config.getPassword()));
					setProperty(MONGODB_DB_PASSWORD_CRYPT + String.valueOf(serviceId), crypter.encrypt(config.getPassword()));
				}
				// Booleans and numbers are stored as their string form, such as "true" or "500".
				setProperty(MONGODB_ENABLED + serviceId, String.valueOf(config.isServiceEnabled()));
				setProperty(MONGODB_SAVER_TELEMETRY_ENABLED + serviceId, String.valueOf(config.isSaverTelemetry()));
				setProperty(MONGODB_COMPLETE_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isCompleteTelemetry()));				
				setProperty(MONGODB_JTS_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isJtsTelemetry()));
				setProperty(MONGODB_INCLUDE_ALIAS + String.valueOf(config.getServiceId()), String.valueOf(config.isIncludeAlias()));
				setProperty(MONGODB_LOG_TIME + serviceId, String.valueOf(config.getLogTimeDelay()));
				setProperty(MONGODB_PERIODS_FOR_FULL_SEND + serviceId, String.valueOf(config.getPeriodsForFullSend()));
				// A null authorization set throws here; the catch then returns false, and keys
				// already written stay in the in-memory configuration.
				setProperty(MONGODB_AUTH_ID + serviceId, String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
				setProperty(MONGODB_SAVE_DATA + serviceId, String.valueOf(config.isSaveData()));
				setProperty(MONGODB_MESSAGE_SIZE_QUEUE + serviceId, String.valueOf(config.getMessageinqueue()));
				// The authorization set is stored and persisted separately from the properties,
				// keyed by the id written just above.
				authService.setAuthorizationSet(config.getAuthorizationSet());
				authService.persist();
				
				return true;
			} catch (Exception e) {
				// Only the exception message is logged before reporting failure.
				logger.error(e.getMessage());
				return false;
			}
		}
		else
			return false;
	}
	
	/* 
	 * @see com.dranomex.weblogger.configurationmanager.ConfigurationManager#getServiceConfigurationIfExists(java.lang.Integer)
	 */
	@Override
	public MongodbServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
		try {
			// Text fields default to empty; an empty IP address later makes the method return
			// null.
			String ipAddress = propConfig.getString(MONGODB_IP + serviceId, "");
			String dbName = propConfig.getString(MONGODB_DB_NAME + serviceId, "");
			String dbSuffix = propConfig.getString(MONGODB_DB_SUFFIX + serviceId, "");	
			String wallixAccount = propConfig.getString(MONGODB_WALLIX_ACCOUNT+ serviceId, "");
			String dbUsername = null;
			String dbPassword = null;
			String dbPasswordCrypt =  null;
			String pwd = null;
			// Username and password are read only without a wallix account; with one, both stay
			// null in the result.
			if(StringUtils.isEmpty(wallixAccount)){
				dbUsername = propConfig.getString(MONGODB_DB_USERNAME + serviceId, "");
				dbPassword = propConfig.getString(MONGODB_DB_PASSWORD + serviceId, "");
				dbPasswordCrypt = propConfig.getString(MONGODB_DB_PASSWORD_CRYPT + serviceId, "");
				
				// The crypt key wins and is decrypted; otherwise the plain password key is used as
				// stored, and if both are empty pwd stays null.
				if(!StringUtils.isEmpty(dbPasswordCrypt))
					pwd = crypter.decrypt(dbPasswordCrypt); 
				else
					if(!StringUtils.isEmpty(dbPassword))
						pwd = dbPassword; 
			}
			
			// These getters have no default, so a missing enabled, log time or authorization id
			// key makes them throw, and the catch turns that into a null result.
			Boolean enabled = propConfig.getBoolean(MONGODB_ENABLED + serviceId);
			Integer logTimeDelay = propConfig.getInt(MONGODB_LOG_TIME + serviceId);
			Integer authId = propConfig.getInt(MONGODB_AUTH_ID + serviceId);
			// Optional numbers fall back to 10 periods for a full send and a queue size of 500
			// when their keys are missing.
			Integer periods = propConfig.getInt(MONGODB_PERIODS_FOR_FULL_SEND + serviceId, 10);
			Boolean saveData = propConfig.getBoolean(MONGODB_SAVE_DATA + serviceId, false);
			Integer MessageSizeQueue = propConfig.getInt(MONGODB_MESSAGE_SIZE_QUEUE + serviceId, 500);
			// containsKey guards each telemetry getter so a missing key gives false instead of
			// throwing.
			boolean isSaverTelemetry = (propConfig.containsKey(MONGODB_SAVER_TELEMETRY_ENABLED + serviceId))? propConfig.getBoolean(MONGODB_SAVER_TELEMETRY_ENABLED + serviceId): false;
			boolean isCompleteTelemetry = (propConfig.containsKey(MONGODB_COMPLETE_TELEMETRY + serviceId))? propConfig.getBoolean(MONGODB_COMPLETE_TELEMETRY + serviceId): false;
			boolean isJtsTelemetry = (propConfig.containsKey(MONGODB_JTS_TELEMETRY + serviceId))? propConfig.getBoolean(MONGODB_JTS_TELEMETRY + serviceId): false ;
			boolean includeAlias = (propConfig.containsKey(MONGODB_INCLUDE_ALIAS + serviceId))? propConfig.getBoolean(MONGODB_INCLUDE_ALIAS + serviceId): false;
			// Without an IP address the stored entry is treated as not existing.
			if (StringUtils.isEmpty(ipAddress) || enabled == null
					||  logTimeDelay == null || authId == null)
				return null;
			// The service type is fixed to MONGODB; it is not read from the properties.
			MongodbServiceConfiguration config = new MongodbServiceConfiguration(serviceId, ServiceType.MONGODB, ipAddress, dbName, dbSuffix, dbUsername, pwd, wallixAccount);
			config.setLogTimeDelay(logTimeDelay);
			config.setServiceEnabled(enabled);
			config.setSaverTelemetry(isSaverTelemetry);
			config.setCompleteTelemetry(isCompleteTelemetry);
			config.setJtsTelemetry(isJtsTelemetry);
			config.setIncludeAlias(includeAlias);
			config.setPeriodsForFullSend(periods);
			config.setSaveData(saveData);
			config.setMessageinqueue(MessageSizeQueue);
			// A service whose authorization set cannot be found is reported as not existing.
			AuthorizationSet set = authService.getAuthorizationSet(authId);
			if (set == null)
				return null;
			config.setAuthorizationSet(set);
			return config;
		} catch (Exception e) {
			// Any failure, such as a value that is not a valid boolean or number, is reported as a
			// missing service, with nothing logged.
			return null;
		}
	}
	
	/**
	 * Removes MongoDB service configuration from configuration if exists.
	 *
	 * @param serviceId the service id
	 * @return true, if successful
	 */
	@Override
	public boolean removeServiceConfigurationIfExists(Integer serviceId) {
		try {
			// Each key is cleared through setProperty with null; clearing a key that does not
			// exist has no effect.
			setProperty(MONGODB_SERVICE_ID + String.valueOf(serviceId), null);
			setProperty(MONGODB_IP + String.valueOf(serviceId), null);
			setProperty(MONGODB_DB_NAME + String.valueOf(serviceId), null);
			setProperty(MONGODB_DB_SUFFIX + String.valueOf(serviceId), null);
			setProperty(MONGODB_DB_USERNAME + String.valueOf(serviceId), null);
			setProperty(MONGODB_DB_PASSWORD + String.valueOf(serviceId), null);
			setProperty(MONGODB_DB_PASSWORD_CRYPT + String.valueOf(serviceId), null);
			setProperty(MONGODB_WALLIX_ACCOUNT+ String.valueOf(serviceId), null);
			setProperty(MONGODB_ENABLED + String.valueOf(serviceId), null);
			setProperty(MONGODB_LOG_TIME + String.valueOf(serviceId), null);
			setProperty(MONGODB_SAVER_TELEMETRY_ENABLED + String.valueOf(serviceId), null);
			setProperty(MONGODB_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId), null);
			setProperty(MONGODB_SAVE_DATA + String.valueOf(serviceId), null);
			setProperty(MONGODB_MESSAGE_SIZE_QUEUE + String.valueOf(serviceId), null);
			setProperty(MONGODB_COMPLETE_TELEMETRY + String.valueOf(serviceId), null);
			setProperty(MONGODB_JTS_TELEMETRY + String.valueOf(serviceId), null);
			setProperty(MONGODB_INCLUDE_ALIAS + String.valueOf(serviceId), null);
			// The authorization id is read before its key is cleared, because afterwards it could
			// no longer be found. If the key is absent, this getter throws and the method returns
			// false, with the keys above already cleared.
			Integer authorizationSetId = propConfig.getInt(MONGODB_AUTH_ID + String.valueOf(serviceId));
			setProperty(MONGODB_AUTH_ID + String.valueOf(serviceId), null);
			// The authorization set is removed from the service and persisted, so it does not
			// outlive the service that used it.
			if (authorizationSetId != null) {
				authService.removeAuthorizationSet(authorizationSetId);
				authService.persist();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
}
