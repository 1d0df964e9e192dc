/*
 * Maps MQTT service configurations to and from flat keys in a shared properties configuration,
 * with one key per setting built from a fixed prefix plus the service id. save validates a
 * MqttServiceConfiguration, writes each field as a string and hands its authorization set to the
 * AuthorizationsService, which is then persisted. getServiceConfigurationIfExists reads the keys
 * back, fills defaults for optional ones and rebuilds the object with the authorization set looked
 * up by its stored id. removeServiceConfigurationIfExists clears the keys for an id, drops the
 * linked authorization set and deletes a per-service backup file. The properties object is static
 * and set by the constructor, so an instance must be created before any method runs.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.CustomStudies;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mqtt configurations retrieval and storing. It uses the
 * AuthorizationsService to handle MQTT authorizations.
 */

public class MqttConfigurationManager implements ConfigurationManager {
	
	/**
	 * Static and shared by every instance; each constructor call replaces it with the
	 * configuration registered for weblogger.properties, and the static setProperty helper writes
	 * through it.
	 */
	private static PropertiesConfiguration propConfig;
    
    /**
     * Each prefix is completed with the service id, so for service 3 the port is stored under
     * mqtt_port_3; save, the reader and the remover must all use the same prefixes for a round
     * trip to work.
     */
    private static final String MQTT_SERVICE_ID = "mqtt_service_id_";
    private static final String MQTT_PORT = "mqtt_port_";
    
    private static final String MQTT_TELEMETRY_TOPIC = "mqtt_telemetry_topic_";
    private static final String MQTT_ALARMS_TOPIC = "mqtt_alarms_topic_";
    private static final String MQTT_EVENTS_TOPIC = "mqtt_events_topic_";
    private static final String MQTT_RECEIVED_COMMANDS_TOPIC = "mqtt_received_commands_topic_";
    
    private static final String MQTT_ENABLED = "mqtt_enabled_";
    private static final String MQTT_DISK_SPACE = "mqtt_disk_space_";
    private static final String MQTT_LOG_TIME = "mqtt_log_time_";
    private static final String MQTT_SAMPLING_NO = "mqtt_sampling_number_";
    /**
     * The value stored under this prefix is the authorization set id, not the service id, which is
     * how the remover finds the set to delete.
     */
    private static final String MQTT_AUTH_ID = "mqtt_authorizationSet_Id_";
    
    private static final String MQTT_CUSTOM_STUDIES_MINVAL = "mqtt_custom_studies_minVal_";
    private static final String MQTT_CUSTOM_STUDIES_MAXVAL = "mqtt_custom_studies_maxVal_";
    private static final String MQTT_CUSTOM_STUDIES_AVERAGEVAL = "mqtt_custom_studies_averageVal_";
    private static final String MQTT_CUSTOM_STUDIES_STDDEVVAL = "mqtt_custom_studies_stdDevVal_";
    private static final String MQTT_SAVER_TELEMETRY = "mqtt_saver_telemetry_";
    private static final String MQTT_COMPLETE_TELEMETRY = "mqtt_complete_telemetry_";
    private static final String MQTT_JTS_TELEMETRY = "mqtt_jts_telemetry_";
    private static final String MQTT_ONLY_STREAMING = "mqtt_only_streaming_";
    private static final String MQTT_INCLUDE_ALIAS = "mqtt_include_alias_";
    
    private static final String MQTT_PERIODS_FOR_FULL_SEND = "mqtt_periods_for_full_send_";
    private static final String MQTT_COMMAND_TOPIC_ENABLED = "mqtt_command_topic_enabled_";
    private static final String MQTT_MAX_DAILY_MESSAGES = "mqtt_max_daily_messages_";
    private static final String MQTT_MAX_DAILY_ENABLED = "mqtt_max_daily_messages_enabled_";
    
    private static final String MQTT_GZIP_PAYLOAD = "mqtt_gzip_payload_";
    private static final String MQTT_GZIP_COMMANDS = "mqtt_gzip_commands_";

    private static final String MQTT_QOS = "mqtt_qos_";
    
    private static final transient Logger logger = LoggerFactory.getLogger(MqttConfigurationManager.class);
    
    /**
     * Fetched from the registry when each instance is built; authorization sets are delegated to
     * it, and persist is called after each change.
     */
    private transient AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);
    
    public MqttConfigurationManager() {
    	propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
    }
    
    /**
     * Scans every key and keeps the integer value of each key whose name contains the given text
     * anywhere, not only as a prefix. The result holds stored values, not key suffixes: for
     * mqtt_service_id_3=3 that is 3 either way, but for mqtt_authorizationSet_Id_3=7 it is 7. A
     * matching key whose value is not numeric makes getInt throw.
     */
    private List<Integer> getIds(String id){
    	List<Integer> toReturn = new ArrayList<Integer>();
    	Iterator<String> it = propConfig.getKeys();
    	while(it.hasNext()) {
    		String s = it.next();
    		if(s.contains(id)) {
    			toReturn.add(propConfig.getInt(s));
    		}
    	}
    	return toReturn;
    }
    
    /**
     * Works because save stores each service id as the value of its own mqtt_service_id_ key.
     */
    public List<Integer> getServiceIds(){
    	return getIds(MQTT_SERVICE_ID);
    }
    
    public List<Integer> getAuthorizationSetIds(){
    	return getIds(MQTT_AUTH_ID);
    }
    
    /**
     * The id list is built in full before any removal, so clearing keys inside the loop does not
     * disturb the key iteration done in getIds.
     */
    public void removeServices() {
    	List<Integer> serviceIds = this.getServiceIds();
    	for(Integer id: serviceIds) {
    		removeServiceConfigurationIfExists(id);
    	}
    }
    
    /**
     * Null or empty values remove the key instead of storing it, and the remover relies on this by
     * passing null. Otherwise leading and trailing whitespace is stripped before the value is
     * stored.
     */
    private static void setProperty(String propertyName, String value) {
	    if(StringUtils.isEmpty(value))
	    	propConfig.clearProperty(propertyName);
	    else
	    	propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
	}
    
    /**
     * Only these fields are required to save: a config object, a service type, a port id, an
     * authorization set and a non-empty telemetry topic. The service id itself is not checked.
     */
    private static boolean validate(MqttServiceConfiguration config) {
		if(config==null) return false;
		if(config.getServiceType()==null) return false;
		if(config.getMqttPortId()==null) return false;
		if(config.getAuthorizationSet()==null) return false;
		if(StringUtils.isEmpty(config.getTelemetryTopic())) return false;
		
		return true;		
	}
	
	/**
	 * Stores the mqtt configuration.
	 *
	 */
    
    @Override
    public boolean save(ServiceConfiguration conf) {
		// Any other configuration type is rejected with false before anything is written.
		if(!(conf instanceof MqttServiceConfiguration)) {
			return false;
		}
		MqttServiceConfiguration config = (MqttServiceConfiguration)conf;
		
		if(validate(config)){
			try{			 
			 
			  // Every key is suffixed with the service id, e.g. id 5 gives mqtt_service_id_5=5;
			  // this self-valued key is what getServiceIds later finds.
			  setProperty(MQTT_SERVICE_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getServiceId()));
			  setProperty(MQTT_PORT + String.valueOf(config.getServiceId()), String.valueOf(config.getMqttPortId()));
			  setProperty(MQTT_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isServiceEnabled()));
			  setProperty(MQTT_LOG_TIME + String.valueOf(config.getServiceId()), String.valueOf(config.getLogTimeDelay()));
			  setProperty(MQTT_SAMPLING_NO + String.valueOf(config.getServiceId()), String.valueOf(config.getSamplingNumber()));
				 
			  // Topics are passed as they are, so a null or empty alarms, events or
			  // received-commands topic clears any earlier value instead of storing text.
			  setProperty(MQTT_TELEMETRY_TOPIC + String.valueOf(config.getServiceId()), config.getTelemetryTopic());
			  setProperty(MQTT_ALARMS_TOPIC + String.valueOf(config.getServiceId()), config.getAlarmsTopic());
			  setProperty(MQTT_EVENTS_TOPIC + String.valueOf(config.getServiceId()), config.getEventsTopic());
			  setProperty(MQTT_RECEIVED_COMMANDS_TOPIC + String.valueOf(config.getServiceId()), config.getReceivedCommandsTopic());
			  
			  // Only the set's id is stored here; the set itself goes to the authorization service
			  // below.
			  setProperty(MQTT_AUTH_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
	
			  setProperty(MQTT_DISK_SPACE + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxSpaceOnDisk()));
	
			  // Without custom studies the four study keys keep whatever was stored before, and on
			  // a new service they stay absent and read back as false.
			  if(config.getCustomStudies()!=null) {
				  setProperty(MQTT_CUSTOM_STUDIES_MINVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMinValue()));
				  setProperty(MQTT_CUSTOM_STUDIES_MAXVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMaxValue()));
				  setProperty(MQTT_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isAverage()));
				  setProperty(MQTT_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isStdDev()));
			  }
			  setProperty(MQTT_SAVER_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isSaverTelemetry()));
			  setProperty(MQTT_COMPLETE_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isCompleteTelemetry()));
			  setProperty(MQTT_JTS_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isJtsTelemetry()));
			  setProperty(MQTT_ONLY_STREAMING + String.valueOf(config.getServiceId()), String.valueOf(config.isOnlyStreaming()));
			  setProperty(MQTT_INCLUDE_ALIAS + String.valueOf(config.getServiceId()), String.valueOf(config.isIncludeAlias()));
			  
			  setProperty(MQTT_PERIODS_FOR_FULL_SEND + String.valueOf(config.getServiceId()), String.valueOf(config.getPeriodsForFullSend()));
			  
			  setProperty(MQTT_MAX_DAILY_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isMaxDailyMessagesEnabled()));
			  setProperty(MQTT_MAX_DAILY_MESSAGES + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxDailyMessages()));
			  
			  setProperty(MQTT_GZIP_PAYLOAD + String.valueOf(config.getServiceId()), String.valueOf(config.isGzipPayload()));
			  setProperty(MQTT_GZIP_COMMANDS + String.valueOf(config.getServiceId()), String.valueOf(config.isGzipCommands()));
			  
			  setProperty(MQTT_COMMAND_TOPIC_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isCommandTopicEnabled()));
			  setProperty(MQTT_QOS + String.valueOf(config.getServiceId()), String.valueOf(config.getQOS()));
			  
			  // Runs only after all properties are set; if any earlier step throws, the keys
			  // already written stay written and the method logs the message and returns false.
			  this.authService.setAuthorizationSet(config.getAuthorizationSet());
			  this.authService.persist();			  
			  
			  return true;
			
			} catch(Exception e) {
				logger.error(e.getMessage());
				return false;		
			}			
		}		
		// Reached when validation fails, with nothing written.
		return false;
	}	
	
	/**
	 * Returns the MQTT configuration for the given service id, or null if it
	 * is missing or incomplete.
	 *
	 */
	@Override
	public MqttServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
		
		try {
			// These getters without a default throw when the key is missing or not a number, and
			// the catch at the end turns that into null. So port, enabled flag, log time, auth id
			// and disk space are in effect required.
			Integer port = propConfig.getInt(MQTT_PORT + String.valueOf(serviceId));
			Boolean enabled = propConfig.getBoolean(MQTT_ENABLED + String.valueOf(serviceId));
			Integer logTimeDelay = propConfig.getInt(MQTT_LOG_TIME + String.valueOf(serviceId));
			
			// Topics default to an empty string; an empty telemetry topic is rejected below.
			String telemetryTopic = propConfig.getString(MQTT_TELEMETRY_TOPIC + String.valueOf(serviceId), "");
			String alarmTopic = propConfig.getString(MQTT_ALARMS_TOPIC + String.valueOf(serviceId),"");
			String eventTopic = propConfig.getString(MQTT_EVENTS_TOPIC + String.valueOf(serviceId),"");
			String receivedCommandsTopic = propConfig.getString(MQTT_RECEIVED_COMMANDS_TOPIC + String.valueOf(serviceId),"");
						
			Integer authId = propConfig.getInt(MQTT_AUTH_ID +  String.valueOf(serviceId));
			Integer diskSpace = propConfig.getInt(MQTT_DISK_SPACE + String.valueOf(serviceId));
			// Optional numbers fall back to fixed defaults when absent: sampling number 1, QoS 0,
			// periods for full send 10, max daily messages 1000.
			Integer samplingNumber = propConfig.containsKey(MQTT_SAMPLING_NO + String.valueOf(serviceId)) ? propConfig.getInt(MQTT_SAMPLING_NO + String.valueOf(serviceId)) : 1;
			
			Integer qos = propConfig.containsKey(MQTT_QOS + String.valueOf(serviceId)) ? propConfig.getInt(MQTT_QOS + String.valueOf(serviceId)) : 0;
			
			Integer periods = propConfig.containsKey(MQTT_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId)) ? 
					propConfig.getInt(MQTT_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId)) : 10;
			
			Integer maxDailyMessages = propConfig.containsKey(MQTT_MAX_DAILY_MESSAGES + String.valueOf(serviceId)) ? 
					propConfig.getInt(MQTT_MAX_DAILY_MESSAGES + String.valueOf(serviceId)) : 1000;
			
			// Optional flags read as false when their key is absent.
			boolean customStudiesMinValue = propConfig.containsKey(MQTT_CUSTOM_STUDIES_MINVAL + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_CUSTOM_STUDIES_MINVAL + String.valueOf(serviceId)) : false; 
			boolean customStudiesMaxValue = propConfig.containsKey(MQTT_CUSTOM_STUDIES_MAXVAL + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_CUSTOM_STUDIES_MAXVAL + String.valueOf(serviceId)) : false; 
			boolean customStudiesAvgValue = propConfig.containsKey(MQTT_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(serviceId)) : false;
			boolean customStudiesstdDevValue = propConfig.containsKey(MQTT_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(serviceId)) : false; 
			boolean isSaverTelemetry = propConfig.containsKey(MQTT_SAVER_TELEMETRY + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_SAVER_TELEMETRY + String.valueOf(serviceId)) : false;
			boolean isCompleteTelemetry = propConfig.containsKey(MQTT_COMPLETE_TELEMETRY + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_COMPLETE_TELEMETRY + String.valueOf(serviceId)) : false;
			boolean isJtsTelemetry = propConfig.containsKey(MQTT_JTS_TELEMETRY + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_JTS_TELEMETRY + String.valueOf(serviceId)) : false;
			boolean isOnlyStreaming = propConfig.containsKey(MQTT_ONLY_STREAMING + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_ONLY_STREAMING + String.valueOf(serviceId)) : false;
			boolean includeAlias = propConfig.containsKey(MQTT_INCLUDE_ALIAS + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_INCLUDE_ALIAS + String.valueOf(serviceId)) : false;
			
			
			// Defaults to true, unlike the other flags, so a configuration stored without this key
			// has its command topic enabled.
			boolean commandTopicEnabled = propConfig.containsKey(MQTT_COMMAND_TOPIC_ENABLED + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_COMMAND_TOPIC_ENABLED + String.valueOf(serviceId)) : true;
			boolean maxDailyMessagesEnabled = propConfig.containsKey(MQTT_MAX_DAILY_ENABLED + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_MAX_DAILY_ENABLED + String.valueOf(serviceId)) : false;
			boolean isGzipPayload = propConfig.containsKey(MQTT_GZIP_PAYLOAD + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_GZIP_PAYLOAD + String.valueOf(serviceId)) : false;
			boolean isGzipCommands = propConfig.containsKey(MQTT_GZIP_COMMANDS + String.valueOf(serviceId)) ? propConfig.getBoolean(MQTT_GZIP_COMMANDS + String.valueOf(serviceId)) : false;
			
			CustomStudies studies = new CustomStudies(customStudiesMinValue, customStudiesMaxValue, customStudiesAvgValue, customStudiesstdDevValue);
			
			// Besides the required numbers, a stored configuration with a missing or empty
			// telemetry topic is also rejected here.
			if(port==null || enabled==null || logTimeDelay==null || StringUtils.isEmpty(telemetryTopic) || diskSpace==null || authId==null) {
				return null;
			}
			
			// The type is always set to MQTT here rather than read back, since save writes no
			// service type key.
			MqttServiceConfiguration config = new MqttServiceConfiguration(serviceId, ServiceType.MQTT, port, telemetryTopic, 
					alarmTopic, eventTopic, receivedCommandsTopic, commandTopicEnabled, qos);
			config.setLogTimeDelay(logTimeDelay);
			config.setSamplingNumber(samplingNumber!=null ? samplingNumber : 1);
			config.setMaxSpaceOnDisk(diskSpace);
			config.setCustomStudies(studies);
			config.setServiceEnabled(enabled);
			config.setSaverTelemetry(isSaverTelemetry);
			config.setCompleteTelemetry(isCompleteTelemetry);
			config.setJtsTelemetry(isJtsTelemetry);
			config.setOnlyStreaming(isOnlyStreaming);
			config.setIncludeAlias(includeAlias);
			config.setPeriodsForFullSend(periods);
			config.setMaxDailyMessagesEnabled(maxDailyMessagesEnabled);
			config.setMaxDailyMessages(maxDailyMessages);
			config.setGzipPayload(isGzipPayload);
			config.setGzipCommands(isGzipCommands);
			
			
			// A stored auth id that the authorization service cannot resolve makes the whole
			// configuration unavailable.
			AuthorizationSet set = this.authService.getAuthorizationSet(authId);
			if(set==null) {
				return null;
			}
			config.setAuthorizationSet(set);
			return config;
			
		} catch(Exception e) {
			// Any exception, including a conversion failure on an optional key, yields null
			// instead of propagating.
			return null;
		}		
	}
	
	@Override
	public boolean removeServiceConfigurationIfExists(Integer serviceId) {
		try {			
			setProperty(MQTT_SERVICE_ID + String.valueOf(serviceId), null);
			setProperty(MQTT_PORT + String.valueOf(serviceId), null);
			setProperty(MQTT_ENABLED + String.valueOf(serviceId), null);
			setProperty(MQTT_LOG_TIME + String.valueOf(serviceId), null);
			setProperty(MQTT_SAMPLING_NO + String.valueOf(serviceId), null);
						
			setProperty(MQTT_TELEMETRY_TOPIC + String.valueOf(serviceId), null);
			setProperty(MQTT_ALARMS_TOPIC + String.valueOf(serviceId), null);
			setProperty(MQTT_EVENTS_TOPIC + String.valueOf(serviceId), null);
			setProperty(MQTT_RECEIVED_COMMANDS_TOPIC + String.valueOf(serviceId), null);
			
			setProperty(MQTT_DISK_SPACE + String.valueOf(serviceId), null);
			
			setProperty(MQTT_CUSTOM_STUDIES_MINVAL + String.valueOf(serviceId), null);
			setProperty(MQTT_CUSTOM_STUDIES_MAXVAL + String.valueOf(serviceId), null);
			setProperty(MQTT_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(serviceId), null);
			setProperty(MQTT_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(serviceId), null);
			
			setProperty(MQTT_SAVER_TELEMETRY + String.valueOf(serviceId), null);
			setProperty(MQTT_COMPLETE_TELEMETRY + String.valueOf(serviceId), null);
			setProperty(MQTT_JTS_TELEMETRY + String.valueOf(serviceId), null);
			setProperty(MQTT_ONLY_STREAMING + String.valueOf(serviceId), null);
			setProperty(MQTT_INCLUDE_ALIAS + String.valueOf(serviceId), null);
			
			setProperty(MQTT_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId), null);
			setProperty(MQTT_COMMAND_TOPIC_ENABLED + String.valueOf(serviceId), null);
			setProperty(MQTT_MAX_DAILY_ENABLED + String.valueOf(serviceId), null);
			setProperty(MQTT_MAX_DAILY_MESSAGES + String.valueOf(serviceId), null);
			setProperty(MQTT_GZIP_PAYLOAD + String.valueOf(serviceId), null);
			setProperty(MQTT_GZIP_COMMANDS + String.valueOf(serviceId), null);
			setProperty(MQTT_QOS + String.valueOf(serviceId), null);
			
			// The auth id is read before its key is cleared, since afterwards it could no longer
			// be looked up. If this key is missing, getInt throws and the method returns false
			// with the earlier keys already cleared and the authorization set left in place.
			Integer authorizationSetId = propConfig.getInt(MQTT_AUTH_ID + String.valueOf(serviceId));
			setProperty(MQTT_AUTH_ID + String.valueOf(serviceId), null);
			if(authorizationSetId!=null) {
				this.authService.removeAuthorizationSet(authorizationSetId);
				this.authService.persist();
			}			
			
			// The file name is relative, so it is resolved against the process working directory,
			// e.g. mqttQuequeBackupFile_4 for service 4.
			String MQTT_QUEQUE_BACKUP_FILE = "mqttQuequeBackupFile_" + serviceId;
			File file = new File(MQTT_QUEQUE_BACKUP_FILE);
			if (file.exists()) {
				try{
					// The boolean result of delete is not checked, so a file that cannot be
					// deleted still lets the method return true.
					file.delete();
				} catch(Exception ex) {
					// nothing to do if delete fails
				}			
			}
			return true;			
		} catch(Exception e) {
			// Any failure is reported only as false; nothing is logged here.
			return false;
		}
	}
}
