/*
 * Keeps IoT Hub service settings in the shared weblogger.properties configuration, with one key
 * per field, each named by a field prefix followed by the service id. save validates a
 * configuration, writes every field with both connection strings encrypted, then hands its
 * authorization set to AuthorizationsService and persists it. getServiceConfigurationIfExists
 * reads the fields back with defaults, decrypts the connection strings and attaches the
 * authorization set found by its stored id. removeServiceConfigurationIfExists clears the same
 * keys, removes the linked authorization set and deletes the service's queue backup file, so all
 * three methods must keep the same list of keys.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.CustomStudies;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IothubConfigurationManager implements ConfigurationManager 
{
	/**
	 * Encrypts the connection strings on save and decrypts them on read.
	 */
	private PropertiesEncryptor crypter;
	/**
	 * The configuration is looked up once, when the class initializes, and every instance shares
	 * it.
	 */
	private static PropertiesConfiguration propConfig = WebLoggerRegistry
			.get(WebLoggerConfig.class).getConfig("weblogger.properties");
	/**
	 * Each key below is a prefix like this plus the decimal service id, for example
	 * IOTHUB_log_time_3 for service 3.
	 */
	private static final String IOTHUB_SERVICE_ID = "IOTHUB_service_id_";
	private static final String IOTHUB_CONNECTION_STRING = "IOTHUB_connection_string_";
	private static final String IOTHUB_PROTOCOL = "IOTHUB_protocol_";
	private static final String IOTHUB_CONNECTION_STRING_TO_HUB = "IOTHUB_connection_string_to_hub_";
	private static final String IOTHUB_ENABLED = "IOTHUB_enabled_";
	private static final String IOTHUB_DISK_SPACE = "IOTHUB_disk_space_";
	private static final String IOTHUB_LOG_TIME = "IOTHUB_log_time_";
	private static final String IOTHUB_SAMPLING_NO = "IOTHUB_sampling_number_";
	/**
	 * The value under this key is the id of the service's authorization set, not the service id.
	 */
	private static final String IOTHUB_AUTH_ID = "IOTHUB_authorizationSet_Id_";
	private static final String IOTHUB_PERIODS_FOR_FULL_SEND = "IOTHUB_periods_for_full_send_";
	private static final String IOTHUB_CUSTOM_STUDIES_MINVAL = "IOTHUB_custom_studies_minVal_";
	private static final String IOTHUB_CUSTOM_STUDIES_MAXVAL = "IOTHUB_custom_studies_maxVal_";
	private static final String IOTHUB_CUSTOM_STUDIES_AVERAGEVAL = "IOTHUB_custom_studies_averageVal_";
	private static final String IOTHUB_CUSTOM_STUDIES_STDDEVVAL = "IOTHUB_custom_studies_stdDevVal_";
	private static final String IOTHUB_SAVER_TELEMETRY = "IOTHUB_saver_telemetry_";
	private static final String IOTHUB_COMPLETE_TELEMETRY = "IOTHUB_complete_telemetry_";
	private static final String IOTHUB_JTS_TELEMETRY = "IOTHUB_jts_telemetry_";
	private static final String IOTHUB_ONLY_STREAMING = "IOTHUB_only_streaming_";
	private static final String IOTHUB_INCLUDE_ALIAS = "IOTHUB_include_alias_";
       private static final String IOTHUB_MAX_DAILY_MESSAGES = "IOTHUB_max_daily_messages_";
	private static final String IOTHUB_MAX_DAILY_ENABLED = "IOTHUB_max_daily_messages_enabled_";
       private static final String IOTHUB_RECEIVED_COMMANDS_ENABLED = "IOTHUB_received_commands_enabled_";
	private static final String IOTHUB_GZIP_PAYLOAD = "IOTHUB_gzip_payload_";
	private static final String IOTHUB_GZIP_COMMANDS = "IOTHUB_gzip_commands_";
	private transient static final Logger logger = LoggerFactory.getLogger(IothubConfigurationManager.class);

	/**
	 * Stores, looks up and removes the authorization sets that configurations refer to by id.
	 */
	private transient AuthorizationsService authService;
	
	/**
	 * Both collaborators are fetched once per instance and reused by every later call.
	 */
	public IothubConfigurationManager()
	{		
		this.crypter = PropertiesEncryptor.getInstance() ;
		 this.authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}
	
	/**
	 * Ids come from property values: each key containing the given text is read with getInt. A
	 * service-id key holds its own id, so IOTHUB_service_id_3 holds 3. Authorization keys hold
	 * authorization-set ids. A value that is not a number makes getInt throw out of this method.
	 */
	private List<Integer> getIds(String id) {
		List<Integer> toReturn = new ArrayList<Integer>();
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
		return getIds(IOTHUB_SERVICE_ID);
	}
	
	public List<Integer> getAuthorizationSetIds() {
		return getIds(IOTHUB_AUTH_ID);
	}

    public void removeServices()
    {
		// Each removal's boolean result is ignored, so a service whose removal fails stays in
		// place without any signal to the caller.
		for (Integer id: getServiceIds())
		    removeServiceConfigurationIfExists(id);
	}

	/**
	 * A null or empty value deletes the key, and this is how the remove method clears keys. Other
	 * values are stored with surrounding whitespace stripped.
	 */
	private static void setProperty(String propertyName, String value)
	{
		if (StringUtils.isEmpty(value)) {
            propConfig.clearProperty(propertyName);
        } else {
            propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
        }
	}

	/**
	 * Only the service type, the connection string and the authorization set are required. Every
	 * other field is written as it is.
	 */
	private static boolean validate(IothubServiceConfiguration config)
	{
		if(config == null) return false;
		if(config.getServiceType() == null) return false;
		if(config.getConnectionString() == null) return false;
		if(config.getAuthorizationSet() == null) return false;
		return true;
	}
	
	@Override
	public boolean save(ServiceConfiguration conf) 
	{
		// A configuration of any other type is rejected with false before any key is touched.
		if(!(conf instanceof IothubServiceConfiguration)) {return false;}
		IothubServiceConfiguration config = (IothubServiceConfiguration) conf;
	
		if(validate(config))
		{
	        try
	        {
	            // The service-id key stores the id itself, and getServiceIds reads it back.
	            setProperty(this.IOTHUB_SERVICE_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getServiceId()));
	            // Booleans and numbers are written with String.valueOf as true/false or decimal
	            // text, which getBoolean and getInt parse on read.
	            setProperty(this.IOTHUB_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isServiceEnabled()));
	            setProperty(this.IOTHUB_PROTOCOL + String.valueOf(config.getServiceId()), String.valueOf(config.getConnectionProtocol().toString()));
	            setProperty(this.IOTHUB_LOG_TIME + String.valueOf(config.getServiceId()), String.valueOf(config.getLogTimeDelay()));
	            setProperty(this.IOTHUB_SAMPLING_NO + String.valueOf(config.getServiceId()), String.valueOf(config.getSamplingNumber()));
	            // Both connection strings are encrypted before they are stored. The read path
	            // decrypts them again.
	            setProperty(this.IOTHUB_CONNECTION_STRING + String.valueOf(config.getServiceId()), String.valueOf(this.crypter.encrypt(config.getConnectionString())));
	            setProperty(this.IOTHUB_CONNECTION_STRING_TO_HUB + String.valueOf(config.getServiceId()),  String.valueOf(this.crypter.encrypt(config.getConnectionStringToHub())));
	            setProperty(this.IOTHUB_AUTH_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
	            setProperty(this.IOTHUB_DISK_SPACE + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxSpaceOnDisk()));
	            setProperty(this.IOTHUB_PERIODS_FOR_FULL_SEND + String.valueOf(config.getServiceId()), String.valueOf(config.getPeriodsForFullSend()));
	            // With no custom studies the four study keys are left untouched, so values from an
	            // earlier save stay and are read back.
	            if(config.getCustomStudies() != null)
	            {
	                setProperty(this.IOTHUB_CUSTOM_STUDIES_MINVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMinValue()));
	                setProperty(this.IOTHUB_CUSTOM_STUDIES_MAXVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMaxValue()));
	                setProperty(this.IOTHUB_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isAverage()));
	                setProperty(this.IOTHUB_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isStdDev()));
	            }
	            setProperty(this.IOTHUB_SAVER_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isSaverTelemetry()));
			setProperty(this.IOTHUB_GZIP_PAYLOAD + String.valueOf(config.getServiceId()), String.valueOf(config.isGzipPayload()));
			setProperty(this.IOTHUB_GZIP_COMMANDS + String.valueOf(config.getServiceId()), String.valueOf(config.isGzipCommands()));
	            setProperty(this.IOTHUB_COMPLETE_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isCompleteTelemetry()));
	            setProperty(this.IOTHUB_JTS_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isJtsTelemetry()));
	            setProperty(this.IOTHUB_ONLY_STREAMING + String.valueOf(config.getServiceId()), String.valueOf(config.isOnlyStreaming()));
	            setProperty(this.IOTHUB_INCLUDE_ALIAS + String.valueOf(config.getServiceId()), String.valueOf(config.isIncludeAlias()));
              setProperty(this.IOTHUB_MAX_DAILY_MESSAGES + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxDailySendableMessages()));
	            setProperty(this.IOTHUB_MAX_DAILY_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isMaxDailyMessagesSet()));
              setProperty(this.IOTHUB_RECEIVED_COMMANDS_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isReceivedCommandsEnabled()));
			
	            // The authorization set is stored and persisted only after all property keys are
	            // written. If this step throws, the keys stay changed while save returns false.
	            this.authService.setAuthorizationSet(config.getAuthorizationSet());
	            this.authService.persist();
		        return true;
	        }
	        catch(Exception e)
	        {
	        	// Any exception in the block is logged by message only, and the method returns
	        	// false. Keys written before the failure remain set.
	        	logger.error(e.getMessage());
	        }
		}
		
		return false;
	}

	@Override
	public IothubServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) 
	{
		try
		{
			// A missing key falls back to a default: disabled, AMQPS, a log delay of 300000, a
			// sampling number of 10 and an empty connection string.
			Boolean enabled = propConfig.getBoolean(this.IOTHUB_ENABLED + serviceId, false);
			String protocol = propConfig.getString(this.IOTHUB_PROTOCOL + serviceId, IotHubClientProtocol.AMQPS.toString());
			Integer logTimeDelay = propConfig.getInt(this.IOTHUB_LOG_TIME + serviceId, 300000);
			Integer samplingNumber = propConfig.getInt(this.IOTHUB_SAMPLING_NO + serviceId, 10);
			String connectionString = propConfig.getString(this.IOTHUB_CONNECTION_STRING + serviceId, "");
			// A value containing "HostName" is a plain connection string and is used as is
			if(!StringUtils.isEmpty(connectionString) && !connectionString.contains("HostName"))
			{
				connectionString = this.crypter.decrypt(connectionString);
			}
			String connectionStringToHub = propConfig.getString(this.IOTHUB_CONNECTION_STRING_TO_HUB + serviceId, "");
			if(!StringUtils.isEmpty(connectionStringToHub) && !connectionStringToHub.contains("HostName"))
			{
				connectionStringToHub = this.crypter.decrypt(connectionStringToHub);
			}
			// This read has no default. A missing authorization-set key makes getInt throw, which
			// ends in the catch below and yields null.
			Integer authId = propConfig.getInt(this.IOTHUB_AUTH_ID + serviceId);
			// The remaining numeric defaults are 128 for disk space, 1000 daily messages and 10
			// periods for a full send.
			Integer diskSpace = propConfig.getInt(this.IOTHUB_DISK_SPACE + serviceId, 128);
              Integer maxSendableMessages = propConfig.getInt(this.IOTHUB_MAX_DAILY_MESSAGES + serviceId, 1000);
              Integer periodsForFullSend = propConfig.getInt(this.IOTHUB_PERIODS_FOR_FULL_SEND + serviceId, 10);
			// Each flag is read only when its key exists and is false otherwise. The one exception
			// is received commands, which defaults to true. A stored value that is not a boolean
			// makes getBoolean throw, and the whole read then returns null.
			boolean customStudiesMinValue = propConfig.containsKey(this.IOTHUB_CUSTOM_STUDIES_MINVAL + serviceId) ? propConfig.getBoolean(this.IOTHUB_CUSTOM_STUDIES_MINVAL + serviceId):false;
			boolean customStudiesMaxValue = propConfig.containsKey(this.IOTHUB_CUSTOM_STUDIES_MAXVAL + serviceId) ? propConfig.getBoolean(this.IOTHUB_CUSTOM_STUDIES_MAXVAL + serviceId):false;
			boolean customStudiesAvgValue = propConfig.containsKey(this.IOTHUB_CUSTOM_STUDIES_AVERAGEVAL + serviceId) ? propConfig.getBoolean(this.IOTHUB_CUSTOM_STUDIES_AVERAGEVAL + serviceId):false;
			boolean customStudiesstdDevValue = propConfig.containsKey(this.IOTHUB_CUSTOM_STUDIES_STDDEVVAL + serviceId) ? propConfig.getBoolean(this.IOTHUB_CUSTOM_STUDIES_STDDEVVAL + serviceId):false;
			boolean isSaverTelemetry = propConfig.containsKey(this.IOTHUB_SAVER_TELEMETRY + serviceId) ? propConfig.getBoolean(this.IOTHUB_SAVER_TELEMETRY + serviceId):false;
			boolean isCompleteTelemetry = propConfig.containsKey(this.IOTHUB_COMPLETE_TELEMETRY + serviceId) ? propConfig.getBoolean(this.IOTHUB_COMPLETE_TELEMETRY + serviceId):false;
			boolean isJtsTelemetry = propConfig.containsKey(this.IOTHUB_JTS_TELEMETRY + serviceId) ? propConfig.getBoolean(this.IOTHUB_JTS_TELEMETRY + serviceId):false;
			boolean isOnlyStreaming = propConfig.containsKey(this.IOTHUB_ONLY_STREAMING + serviceId) ? propConfig.getBoolean(this.IOTHUB_ONLY_STREAMING + serviceId):false;
			boolean isIncludeAlias = propConfig.containsKey(this.IOTHUB_INCLUDE_ALIAS + serviceId) ? propConfig.getBoolean(this.IOTHUB_INCLUDE_ALIAS + serviceId):false;
           	boolean isMaxDailyEnabled = propConfig.containsKey(this.IOTHUB_MAX_DAILY_ENABLED + serviceId) ? propConfig.getBoolean(this.IOTHUB_MAX_DAILY_ENABLED + serviceId):false;
           	boolean isReceivedCommandsEnabled = propConfig.containsKey(this.IOTHUB_RECEIVED_COMMANDS_ENABLED + serviceId) ? propConfig.getBoolean(this.IOTHUB_RECEIVED_COMMANDS_ENABLED + serviceId):true;
			boolean isGzipPayloadEnabled = propConfig.containsKey(this.IOTHUB_GZIP_PAYLOAD + serviceId) ? propConfig.getBoolean(this.IOTHUB_GZIP_PAYLOAD + serviceId):false;
			boolean isGzipCommandsEnabled = propConfig.containsKey(this.IOTHUB_GZIP_COMMANDS + serviceId) ? propConfig.getBoolean(this.IOTHUB_GZIP_COMMANDS + serviceId):false;
			// The four study flags always produce a CustomStudies object, even when none of their
			// keys exist.
			CustomStudies studies = new CustomStudies(customStudiesMinValue, customStudiesMaxValue, customStudiesAvgValue, customStudiesstdDevValue);
				
			// An empty connection string, which includes a missing key, returns null before the
			// authorization set is looked up.
			if( 
				enabled == null ||
				logTimeDelay == null ||
			    StringUtils.isEmpty(connectionString) ||
				diskSpace == null ||
				authId == null)
			{
				return null;
			}

			// The service type is always IOTHUB here, whatever type was saved.
			IothubServiceConfiguration config = new IothubServiceConfiguration(
				serviceId, 
				ServiceType.IOTHUB,
				connectionString);
			// An empty hub connection string is set on the config as null.
			config.setConnectionStringToHub(!StringUtils.isEmpty(connectionStringToHub) ? connectionStringToHub : null);
			config.setLogTimeDelay(logTimeDelay);
			config.setSamplingNumber(samplingNumber != null ? samplingNumber:1);
			config.setMaxSpaceOnDisk(diskSpace);
			config.setCustomStudies(studies);
			config.setServiceEnabled(enabled);
			// The protocol is passed on as the stored text, and it is not checked against known
			// protocols here.
			config.setConnectionProtocol(protocol);
			config.setPeriodsForFullSend(periodsForFullSend);
			config.setSaverTelemetry(isSaverTelemetry);
			config.setCompleteTelemetry(isCompleteTelemetry);
			config.setJtsTelemetry(isJtsTelemetry);
			config.setOnlyStreaming(isOnlyStreaming);
			config.setIncludeAlias(isIncludeAlias);
            config.setMaxDailySendableMessages(maxSendableMessages);
            config.setMaxDailyMessagesSet(isMaxDailyEnabled);
            config.setReceivedCommandsEnabled(isReceivedCommandsEnabled);
            config.setGzipPayload(isGzipPayloadEnabled);
            config.setGzipCommands(isGzipCommandsEnabled);

			// The lookup uses the authorization-set id read from this service's key.
			AuthorizationSet set = this.authService.getAuthorizationSet(authId);
			// An unknown authorization set yields null. Like a read failure, it leaves the
			// stored keys in place.
			if(set == null)
			{
				return null;
			}
			config.setAuthorizationSet(set);

			return config;
		}
		catch(Exception e) 
		{
            // Any read failure, such as a failed decryption or a non-numeric value, is logged and
            // leaves the keys of this service, its authorization set and its backup file in place.
            logger.error("Could not read IoT Hub service " + serviceId, e);
			return null;
		}
	}

	@Override
	public boolean removeServiceConfigurationIfExists(Integer serviceId) 
	{
		try {
				// The authorization-set id is read first and without a default. For a service with
				// no such key this throws, and the method returns false before any key is cleared.
				Integer authorizationSetId = propConfig.getInt(this.IOTHUB_AUTH_ID + String.valueOf(serviceId));
              // Each key that save writes is cleared here by passing null, and the authorization
              // key is cleared last.
              setProperty(this.IOTHUB_SERVICE_ID + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_ENABLED+ String.valueOf(serviceId), null);
			setProperty(this.IOTHUB_PROTOCOL + String.valueOf(serviceId), null);
            setProperty(this.IOTHUB_LOG_TIME + String.valueOf(serviceId), null);
            setProperty(this.IOTHUB_SAMPLING_NO + String.valueOf(serviceId), null);
			setProperty(this.IOTHUB_CONNECTION_STRING + String.valueOf(serviceId), null);
			setProperty(this.IOTHUB_CONNECTION_STRING_TO_HUB + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_DISK_SPACE + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_CUSTOM_STUDIES_MINVAL + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_CUSTOM_STUDIES_MAXVAL + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_SAVER_TELEMETRY + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_COMPLETE_TELEMETRY + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_JTS_TELEMETRY + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_ONLY_STREAMING + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_INCLUDE_ALIAS + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_MAX_DAILY_MESSAGES + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_MAX_DAILY_ENABLED + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_RECEIVED_COMMANDS_ENABLED + String.valueOf(serviceId), null);
			setProperty(this.IOTHUB_GZIP_PAYLOAD + String.valueOf(serviceId), null);
			setProperty(this.IOTHUB_GZIP_COMMANDS + String.valueOf(serviceId), null);
              setProperty(this.IOTHUB_AUTH_ID + String.valueOf(serviceId), null);
				// The linked authorization set is removed from AuthorizationsService, and the
				// change is persisted at once.
				if(authorizationSetId != null) {
					this.authService.removeAuthorizationSet(authorizationSetId);
					this.authService.persist();
				}
				
				// Drop the service's queue backup file as well
				String IOT_HUB_QUEQUE_BACKUP_FILE = 
					"iothubQuequeBackupFile_" + serviceId;
				
				// The file name is relative, so it resolves against the process working directory.
				// A failed delete is ignored and does not change the true result.
				File file = new File(IOT_HUB_QUEQUE_BACKUP_FILE);
				if(file.exists()) {try {file.delete();}catch(Exception e){}}
			}
			catch(Exception e) {return false;}
			return true;
	}

	 
}
