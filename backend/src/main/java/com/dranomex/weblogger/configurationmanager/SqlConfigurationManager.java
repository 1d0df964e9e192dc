/*
 * Stores each SQL service as a group of flat keys in the shared weblogger.properties
 * configuration, where each key is a prefix followed by the service id, and keeps the service's
 * authorization set in the AuthorizationsService. save writes connection details, flags and timing
 * values, and it encrypts the password unless a wallix account is given.
 * getServiceConfigurationIfExists reads them back with defaults, decrypts the password and returns
 * null when a required value is missing. removeServiceConfigurationIfExists clears every key and
 * removes the linked set. The properties object is static and is loaded when the class
 * initialises, so the registry must already hold the configuration at that point.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facility to manage SQL configurations.
 */
public class SqlConfigurationManager implements ConfigurationManager {

	/**
	 * Loaded once, when the class is initialised, and shared by all instances and by the static
	 * helpers.
	 */
	private static PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	/**
	 * Encrypts the password on save and decrypts it on read.
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	private static final String SQL_SERVICE_ID = "SQL_service_id_";
	private static final String SQL_SERVICE_CONNECTOR = "SQL_service_connectors_";
	private static final String SQL_IP = "SQL_ip_";
	private static final String SQL_PORT = "SQL_port_";
	private static final String SQL_DB_NAME = "SQL_db_name_";
	private static final String SQL_DB_SID = "SQL_db_sid_";
	private static final String SQL_DB_IS_SID = "SQL_db_is_sid_";
	private static final String SQL_DB_SUFFIX = "SQL_db_suffix_";
	private static final String SQL_DB_USERNAME = "SQL_db_username_";
	private static final String SQL_DB_PASSWORD = "SQL_db_password_";
	private static final String SQL_DB_PASSWORD_CRYPT = "SQL_db_password_crypt_";
	private static final String SQL_WALLIX_ACCOUNT = "SQL_wallix_account_";
	private static final String SQL_ENABLED = "SQL_enabled_";
	private static final String SQL_SAVER_TELEMETRY = "SQL_saver_telemetry_";
	private static final String SQL_PERIODS_FOR_FULL_SEND = "SQL_periods_for_full_send_";
	private static final String SQL_LOG_TIME = "SQL_log_time_";
	private static final String SQL_AUTH_ID = "SQL_authorizationSet_Id_";
	/**
	 * These last two prefixes have no trailing underscore, so for service 5 the keys are
	 * SQL_save_data5 and SQL_message_size_queue5.
	 */
	private static final String SQL_SAVE_DATA = "SQL_save_data";
	private static final String SQL_MESSAGE_SIZE_QUEUE = "SQL_message_size_queue";

	private static final transient Logger logger = LoggerFactory.getLogger(SqlConfigurationManager.class);
	private transient AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

	/**
	 * Returns the stored values of every key that contains the prefix; a key SQL_service_id_5
	 * holding 5 yields 5, and a non-integer value makes getInt throw to the caller.
	 */
	private List<Integer> getIds(String id) {
		List<Integer> toReturn = new ArrayList<>();
		Iterator<String> it = propConfig.getKeys();
		while (it.hasNext()) {
			String s = it.next();
			if (s.contains(id)) {
				toReturn.add(propConfig.getInt(s));
			}
		}
		return toReturn;
	}

	public List<Integer> getServiceIds() {
		return getIds(SQL_SERVICE_ID);
	}

	public List<Integer> getAuthorizationSetIds() {
		return getIds(SQL_AUTH_ID);
	}

	public void removeServices() {
		// Ids are gathered before any key is cleared, so removal does not disturb the key
		// iteration.
		for (Integer id : getServiceIds()) {
			removeServiceConfigurationIfExists(id);
		}
	}

	/**
	 * Unlike the OPC-UA manager, this uses isBlank, so a whitespace-only value such as "   "
	 * removes the key instead of storing an empty string.
	 */
	private static void setProperty(String propertyName, String value) {
		if (StringUtils.isBlank(value)) {
			propConfig.clearProperty(propertyName);
		} else {
			propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
		}
	}

	/**
	 * Checks only that the configuration and its service type are present.
	 */
	private static boolean validate(SqlServiceConfiguration config) {
		if (null == config) {
			return false;
		}
		if (null == config.getServiceType()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean save(ServiceConfiguration conf) {
		if (!(conf instanceof SqlServiceConfiguration)) {
			return false;
		}
		SqlServiceConfiguration config = (SqlServiceConfiguration) conf;
		if (validate(config)) {
			try {
				// Converted once and reused as the suffix of every key in this save.
				String serviceId = String.valueOf(config.getServiceId());
				setProperty(SQL_SERVICE_ID + serviceId, serviceId);
				setProperty(SQL_SERVICE_CONNECTOR + serviceId, String.valueOf(config.getConnector()));
				setProperty(SQL_IP + serviceId, config.getIpAddress());
				// A null port becomes an empty string, which clears the key, so a later read
				// returns a null port.
				String port = "";
				if (config.getPort() != null) {
					port = String.valueOf(config.getPort());
				}
				setProperty(SQL_PORT + serviceId, port);
				setProperty(SQL_DB_NAME + serviceId, config.getDbName());
				setProperty(SQL_DB_SID + serviceId, config.getSid());
				setProperty(SQL_DB_IS_SID + serviceId, String.valueOf(config.isSidOrSN()));
				setProperty(SQL_DB_SUFFIX + serviceId, config.getDbSuffix());

				setProperty(SQL_WALLIX_ACCOUNT + serviceId, config.getWallixAccount());

				// With a wallix account, any stored username and password keys are removed, and
				// the read path then skips loading credentials.
				if (!StringUtils.isEmpty(config.getWallixAccount())) {
					setProperty(SQL_DB_USERNAME + serviceId, null);
					setProperty(SQL_DB_PASSWORD + serviceId, null);
					setProperty(SQL_DB_PASSWORD_CRYPT + serviceId, null);
				} else {
					setProperty(SQL_DB_USERNAME + String.valueOf(serviceId), config.getUsername());
					// The same encrypted password is written under both password keys.
					setProperty(SQL_DB_PASSWORD + String.valueOf(serviceId), crypter.encrypt(config.getPassword()));
					setProperty(SQL_DB_PASSWORD_CRYPT + String.valueOf(serviceId), crypter.encrypt(config.getPassword()));
				}

				setProperty(SQL_ENABLED + serviceId, String.valueOf(config.isServiceEnabled()));
				setProperty(SQL_SAVER_TELEMETRY + serviceId, String.valueOf(config.isSaverTelemetry()));
				setProperty(SQL_LOG_TIME + serviceId, String.valueOf(config.getLogTimeDelay()));
				setProperty(SQL_PERIODS_FOR_FULL_SEND + serviceId, String.valueOf(config.getPeriodsForFullSend()));
				setProperty(SQL_AUTH_ID + serviceId, String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
				setProperty(SQL_SAVE_DATA + serviceId, String.valueOf(config.isSaveData()));
				setProperty(SQL_MESSAGE_SIZE_QUEUE + serviceId, String.valueOf(config.getMessageinqueue()));

				// The authorization set is stored and persisted only after all property keys are
				// written; a failure here leaves the in-memory properties changed and save returns
				// false.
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
	public SqlServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
		try {
			// Missing string keys default to an empty string, and a missing port defaults to null.
			String sqlConnector = propConfig.getString(SQL_SERVICE_CONNECTOR + serviceId, "");
			String ipAddress = propConfig.getString(SQL_IP + serviceId, "");
			Integer port = propConfig.getInteger(SQL_PORT + serviceId, null);
			String dbName = propConfig.getString(SQL_DB_NAME + serviceId, "");
			String sid = propConfig.getString(SQL_DB_SID + serviceId, "");
			// getBoolean without a default throws when the key is missing; the catch below turns
			// that into a null result.
			Boolean isSid = propConfig.getBoolean(SQL_DB_IS_SID + serviceId);
			String dbSuffix = propConfig.getString(SQL_DB_SUFFIX + serviceId, "");

			String wallixAccount = propConfig.getString(SQL_WALLIX_ACCOUNT + serviceId, "");

			String dbUsername = null;
			String dbPassword = null;
			String dbPasswordCrypt = null;
			String pwd = null;
			// Credentials are read only when no wallix account is stored.
			if (StringUtils.isEmpty(wallixAccount)) {
				dbUsername = propConfig.getString(SQL_DB_USERNAME + serviceId, "");
				dbPassword = propConfig.getString(SQL_DB_PASSWORD + serviceId, "");
				dbPasswordCrypt = propConfig.getString(SQL_DB_PASSWORD_CRYPT + serviceId, "");
				// The crypt key takes priority and is decrypted; otherwise the plain key's value
				// is used as read, and with neither key the password stays null.
				if (!StringUtils.isEmpty(dbPasswordCrypt)) {
					pwd = crypter.decrypt(dbPasswordCrypt);
				} else if (!StringUtils.isEmpty(dbPassword)) {
					pwd = dbPassword;
				}
			}

			// The enabled flag, log time and authorization id have no defaults and throw when
			// missing, so each one is required.
			Boolean enabled = propConfig.getBoolean(SQL_ENABLED + serviceId);
			Integer logTimeDelay = propConfig.getInt(SQL_LOG_TIME + serviceId);
			Integer authId = propConfig.getInt(SQL_AUTH_ID + serviceId);
			// Optional values fall back to 10 periods for a full send, saveData false and a
			// message queue size of 500.
			Integer periods = propConfig.getInt(SQL_PERIODS_FOR_FULL_SEND + serviceId, 10);
			Boolean saveData = propConfig.getBoolean(SQL_SAVE_DATA + serviceId, false);
			Integer MessageSizeQueue = propConfig.getInt(SQL_MESSAGE_SIZE_QUEUE + serviceId, 500);
			boolean isSaverTelemetry = (propConfig.containsKey(SQL_SAVER_TELEMETRY + serviceId))
					? propConfig.getBoolean(SQL_SAVER_TELEMETRY + serviceId) : false;

			// An empty connector or address also makes the service count as absent.
			if (StringUtils.isEmpty(sqlConnector) || StringUtils.isEmpty(ipAddress) ||
					null == enabled || null == logTimeDelay || null == authId) {
				return null;
			}

			SqlServiceConfiguration config = new SqlServiceConfiguration(serviceId, ServiceType.SQL, sqlConnector,
					ipAddress, port, dbName, isSid, sid, dbSuffix, dbUsername, pwd, wallixAccount);
			config.setLogTimeDelay(logTimeDelay);
			config.setServiceEnabled(enabled);
			config.setSaverTelemetry(isSaverTelemetry);
			config.setPeriodsForFullSend(periods);
			config.setSaveData(saveData);
			config.setMessageinqueue(MessageSizeQueue);

			// An authorization id that the AuthorizationsService does not know yields null.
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
			// Clearing a key that does not exist is harmless, so partially stored services are
			// also removed.
			setProperty(SQL_SERVICE_ID + String.valueOf(serviceId), null);
			setProperty(SQL_SERVICE_CONNECTOR + String.valueOf(serviceId), null);
			setProperty(SQL_IP + String.valueOf(serviceId), null);
			setProperty(SQL_DB_NAME + String.valueOf(serviceId), null);
			setProperty(SQL_DB_SID + String.valueOf(serviceId), null);
			setProperty(SQL_DB_IS_SID + String.valueOf(serviceId), null);
			setProperty(SQL_DB_SUFFIX + String.valueOf(serviceId), null);
			setProperty(SQL_DB_USERNAME + String.valueOf(serviceId), null);
			setProperty(SQL_DB_PASSWORD + String.valueOf(serviceId), null);
			setProperty(SQL_DB_PASSWORD_CRYPT + String.valueOf(serviceId), null);
			setProperty(SQL_WALLIX_ACCOUNT + String.valueOf(serviceId), null);
			setProperty(SQL_PORT + String.valueOf(serviceId), null);
			setProperty(SQL_ENABLED + String.valueOf(serviceId), null);
			setProperty(SQL_LOG_TIME + String.valueOf(serviceId), null);
			setProperty(SQL_SAVER_TELEMETRY + String.valueOf(serviceId), null);
			setProperty(SQL_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId), null);
			setProperty(SQL_SAVE_DATA + String.valueOf(serviceId), null);
			setProperty(SQL_MESSAGE_SIZE_QUEUE + String.valueOf(serviceId), null);

			// The authorization id is read before its key is cleared so that the linked set can be
			// removed; if the key is missing, getInt throws and the method returns false after the
			// other keys have already been cleared.
			Integer authorizationSetId = propConfig.getInt(SQL_AUTH_ID + String.valueOf(serviceId));
			setProperty(SQL_AUTH_ID + String.valueOf(serviceId), null);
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
