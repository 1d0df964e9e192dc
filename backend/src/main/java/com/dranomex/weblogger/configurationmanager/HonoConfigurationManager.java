/*
 * Stores and loads Hono service configurations as flat entries in the shared weblogger.properties
 * configuration, one key per setting, each key built from a fixed prefix plus the numeric service
 * id. save validates a HonoServiceConfiguration, writes its fields through setProperty, then hands
 * its authorization set to AuthorizationsService and persists it. getServiceConfigurationIfExists
 * reads the same keys back, fills defaults for optional ones and rebuilds the object, and
 * removeServiceConfigurationIfExists clears them again. Existing services are found by scanning
 * all keys for the service-id prefix. The properties object sits in a static field that each
 * constructor call replaces, so all instances share the one loaded last.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.CustomStudies;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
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

public class HonoConfigurationManager implements ConfigurationManager {

  /**
   * Static and reassigned by every constructor call; setProperty is static and reaches the
   * configuration only through this field, so an instance must have been constructed before any
   * method here is used.
   */
  private static PropertiesConfiguration propConfig;

  /**
   * Every prefix below is completed with the service id, so service 4 keeps its tenant under
   * "tenant_id_4" and its port under "hono_port_4"; save, getServiceConfigurationIfExists and
   * removeServiceConfigurationIfExists must all use the same prefix for a setting.
   */
  private static final String HONO_TENANT_ID = "tenant_id_";
  private static final String HONO_DEVICE_ID = "device_id_";
  private static final String HONO_ENDPOINT_HASHED_STRING = "endpoint_hashed_string_";
  private static final String HONO_ENDPOINT_DEVICE_CREDENTIALS_STRING = "endpoint_device_credentials_string_";

  private static final String HONO_BROKER_ADDRESS = "broker_address_";
  private static final String HONO_BROKER_PORT = "broker_port_";
  private static final String HONO_BROKER_USER = "broker_user_";
  private static final String HONO_BROKER_USER_PASSWORD = "broker_user_password_";

  /**
   * The value stored under this key is the service id itself, which is what getServiceIds collects
   * when it lists existing services.
   */
  private static final String HONO_SERVICE_ID = "hono_service_id_";
  private static final String HONO_PORT = "hono_port_";
  private static final String HONO_TELEMETRY_TOPIC = "hono_telemetry_topic_";
  private static final String HONO_ALARMS_TOPIC = "hono_alarms_topic_";
  private static final String HONO_EVENTS_TOPIC = "hono_events_topic_";
  private static final String HONO_RECEIVED_COMMANDS_TOPIC = "hono_received_commands_topic_";
  private static final String HONO_ENABLED = "hono_enabled_";
  private static final String HONO_DISK_SPACE = "hono_disk_space_";
  private static final String HONO_LOG_TIME = "hono_log_time_";
  private static final String HONO_SAMPLING_NO = "hono_sampling_number_";
  /**
   * Holds the id of the service's authorization set; the set itself is kept by
   * AuthorizationsService, not in the properties.
   */
  private static final String HONO_AUTH_ID = "hono_authorizationSet_Id_";
  private static final String HONO_CUSTOM_STUDIES_MINVAL = "hono_custom_studies_minVal_";
  private static final String HONO_CUSTOM_STUDIES_MAXVAL = "hono_custom_studies_maxVal_";
  private static final String HONO_CUSTOM_STUDIES_AVERAGEVAL = "hono_custom_studies_averageVal_";
  private static final String HONO_CUSTOM_STUDIES_STDDEVVAL = "hono_custom_studies_stdDevVal_";
  private static final String HONO_SAVER_TELEMETRY = "hono_saver_telemetry_";
  private static final String HONO_COMPLETE_TELEMETRY = "hono_complete_telemetry_";
  private static final String HONO_JTS_TELEMETRY = "hono_jts_telemetry_";
  private static final String HONO_ONLY_STREAMING = "hono_only_streaming_";
  private static final String HONO_INCLUDE_ALIAS = "hono_include_alias_";
  private static final String HONO_PERIODS_FOR_FULL_SEND = "hono_periods_for_full_send_";
  private static final String HONO_COMMAND_TOPIC_ENABLED = "hono_command_topic_enabled_";
  private static final String HONO_MAX_DAILY_MESSAGES = "hono_max_daily_messages_";
  private static final String HONO_MAX_DAILY_ENABLED = "hono_max_daily_messages_enabled_";
  private static final String HONO_GZIP_PAYLOAD = "hono_gzip_payload_";
  private static final String HONO_GZIP_COMMANDS = "hono_gzip_commands_";
  private static final String HONO_QOS = "hono_qos_";

  private static final transient Logger logger = LoggerFactory.getLogger(HonoConfigurationManager.class);

  /**
   * Owns the authorization sets that the properties refer to by id; save, load and remove all go
   * through it.
   */
  private transient AuthorizationsService authService;

  /**
   * Both collaborators come from WebLoggerRegistry, so construction needs the registry to already
   * hold an AuthorizationsService and a WebLoggerConfig that can supply weblogger.properties.
   */
  public HonoConfigurationManager() {
    authService = WebLoggerRegistry.get(AuthorizationsService.class);
    propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
  }

  // Collects the integer values of all keys containing the given prefix
  private List<Integer> getIds(String id) {
    // The values stored under the matching keys are returned, not the key suffixes. With keys
    // "hono_service_id_3"=3 and "hono_service_id_7"=7 the result holds 3 and 7, in the order
    // getKeys yields them; with no match it is empty.
    List<Integer> toReturn = new ArrayList<>();
    Iterator<String> it = propConfig.getKeys();
    while (it.hasNext()) {
      String s = it.next();
      // A plain substring test, so any key that contains the prefix anywhere counts. A matching
      // value that is not an integer makes getInt throw, and the exception leaves this method
      // unhandled.
      if (s.contains(id))
        toReturn.add(propConfig.getInt(s));
    }
    return toReturn;
  }

  public List<Integer> getServiceIds() {
    return getIds(HONO_SERVICE_ID);
  }

  public List<Integer> getAuthorizationSetIds() {
    return getIds(HONO_AUTH_ID);
  }

  /**
   * The id list is built in full before the loop starts, so clearing the service-id keys inside
   * the loop does not disturb the iteration. The boolean result of each removal is ignored.
   */
  public void removeServices() {
    for (Integer id : getServiceIds()) {
      removeServiceConfigurationIfExists(id);
    }
  }

  /**
   * Null or empty clears the key instead of storing an empty value, which is how the remove method
   * deletes entries by passing null. Other values are stored with surrounding whitespace stripped,
   * so " broker " becomes "broker".
   */
  private static void setProperty(String propertyName, String value) {
    if (StringUtils.isEmpty(value)) {
      propConfig.clearProperty(propertyName);
    } else {
      propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
    }
  }

  /**
   * Accepts the broader MQTT type; a configuration passes only when it, its service type, MQTT
   * port id and authorization set are all non-null and its telemetry topic is non-empty. Other
   * fields are not checked here.
   */
  private static boolean validate(MqttServiceConfiguration config) {
    if (config == null) {
      return false;
    }

    if (config.getServiceType() == null) {
      return false;
    }

    if (config.getMqttPortId() == null) {
      return false;
    }

    if (config.getAuthorizationSet() == null) {
      return false;
    }

    if (StringUtils.isEmpty(config.getTelemetryTopic())) {
      return false;
    }

    return true;
  }

  @Override
  public boolean save(ServiceConfiguration conf) {
    // Only Hono configurations are handled; any other ServiceConfiguration, and null, gives false
    // without touching the properties.
    if (!(conf instanceof HonoServiceConfiguration)) {
      return false;
    }

    HonoServiceConfiguration config = (HonoServiceConfiguration) conf;

    if (validate(config)) {
      try {
        // Each key is the prefix plus the service id, so service 5 writes "hono_service_id_5"=5,
        // "hono_port_5" and so on. If a later call throws, the keys already written stay set while
        // the method returns false.
        setProperty(HONO_SERVICE_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getServiceId()));
        setProperty(HONO_PORT + String.valueOf(config.getServiceId()), String.valueOf(config.getMqttPortId()));
        setProperty(HONO_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isServiceEnabled()));
        setProperty(HONO_LOG_TIME + String.valueOf(config.getServiceId()), String.valueOf(config.getLogTimeDelay()));
        setProperty(HONO_SAMPLING_NO + String.valueOf(config.getServiceId()), String.valueOf(config.getSamplingNumber()));

        setProperty(HONO_TELEMETRY_TOPIC + String.valueOf(config.getServiceId()), config.getTelemetryTopic());
        setProperty(HONO_TENANT_ID + String.valueOf(config.getServiceId()), config.getTenantId());
        setProperty(HONO_DEVICE_ID + String.valueOf(config.getServiceId()), config.getDeviceId());
        setProperty(HONO_ENDPOINT_HASHED_STRING + String.valueOf(config.getServiceId()), config.getEndpointHashedString());
        setProperty(HONO_ENDPOINT_DEVICE_CREDENTIALS_STRING + String.valueOf(config.getServiceId()), config.getEndpointDeviceCredentialsString());

        setProperty(HONO_BROKER_ADDRESS + String.valueOf(config.getServiceId()), config.getBrokerAddress());
        setProperty(HONO_BROKER_PORT + String.valueOf(config.getServiceId()), config.getBrokerPort());
        setProperty(HONO_BROKER_USER + String.valueOf(config.getServiceId()), config.getBrokerUser());
        setProperty(HONO_BROKER_USER_PASSWORD + String.valueOf(config.getServiceId()), config.getBrokerUserPassword());

        setProperty(HONO_ALARMS_TOPIC + String.valueOf(config.getServiceId()), config.getAlarmsTopic());
        setProperty(HONO_EVENTS_TOPIC + String.valueOf(config.getServiceId()), config.getEventsTopic());
        setProperty(HONO_RECEIVED_COMMANDS_TOPIC + String.valueOf(config.getServiceId()), config.getReceivedCommandsTopic());

        // Only the set's id goes into the properties; getServiceConfigurationIfExists later uses
        // it to fetch the set back from AuthorizationsService.
        setProperty(HONO_AUTH_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));

        setProperty(HONO_DISK_SPACE + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxSpaceOnDisk()));

        // With no custom studies the four study keys are left untouched, so values from an earlier
        // save of the same id remain and are read back later.
        if (config.getCustomStudies() != null) {
          setProperty(HONO_CUSTOM_STUDIES_MINVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMinValue()));
          setProperty(HONO_CUSTOM_STUDIES_MAXVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMaxValue()));
          setProperty(HONO_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isAverage()));
          setProperty(HONO_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isStdDev()));
        }
        setProperty(HONO_SAVER_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isSaverTelemetry()));
        setProperty(HONO_COMPLETE_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isCompleteTelemetry()));
        setProperty(HONO_JTS_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isJtsTelemetry()));
        setProperty(HONO_ONLY_STREAMING + String.valueOf(config.getServiceId()), String.valueOf(config.isOnlyStreaming()));
        setProperty(HONO_INCLUDE_ALIAS + String.valueOf(config.getServiceId()), String.valueOf(config.isIncludeAlias()));
        setProperty(HONO_PERIODS_FOR_FULL_SEND + String.valueOf(config.getServiceId()), String.valueOf(config.getPeriodsForFullSend()));
        setProperty(HONO_MAX_DAILY_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isMaxDailyMessagesEnabled()));
        setProperty(HONO_MAX_DAILY_MESSAGES + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxDailyMessages()));
        setProperty(HONO_GZIP_PAYLOAD + String.valueOf(config.getServiceId()), String.valueOf(config.isGzipPayload()));
        setProperty(HONO_GZIP_COMMANDS + String.valueOf(config.getServiceId()), String.valueOf(config.isGzipCommands()));

        setProperty(HONO_COMMAND_TOPIC_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isCommandTopicEnabled()));
        setProperty(HONO_QOS + String.valueOf(config.getServiceId()), String.valueOf(config.getQOS()));

        // The authorization set is stored and persisted by AuthorizationsService after all
        // property keys are set; if this throws, the properties already hold the new values.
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
  public HonoServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {

    try {

      // Port, enabled flag, log time, authorization id and disk space are read without defaults;
      // in this configuration library getInt and getBoolean throw when the key is missing, and the
      // catch at the end turns that into a null result.
      Integer port = propConfig.getInt(HONO_PORT + serviceId);
      Boolean enabled = propConfig.getBoolean(HONO_ENABLED + serviceId);
      Integer logTimeDelay = propConfig.getInt(HONO_LOG_TIME + serviceId);

      // Topics fall back to an empty string, but an empty telemetry topic still makes the method
      // return null through the check further down.
      String telemetryTopic = propConfig.getString(HONO_TELEMETRY_TOPIC + serviceId, "");
      String alarmTopic = propConfig.getString(HONO_ALARMS_TOPIC + serviceId, "");
      String eventTopic = propConfig.getString(HONO_EVENTS_TOPIC + serviceId, "");
      String receivedCommandsTopic = propConfig.getString(HONO_RECEIVED_COMMANDS_TOPIC + serviceId, "");

      Integer authId = propConfig.getInt(HONO_AUTH_ID + serviceId);
      Integer diskSpace = propConfig.getInt(HONO_DISK_SPACE + serviceId);

      // Optional numeric settings default when their key is absent: sampling number 1, QoS 0,
      // periods for full send 10, daily message cap 1000. A present key holding a non-numeric
      // value throws and yields null.
      Integer samplingNumber = propConfig.containsKey(HONO_SAMPLING_NO + serviceId) ? propConfig.getInt(HONO_SAMPLING_NO + serviceId) : 1;
      Integer qos = propConfig.containsKey(HONO_QOS + serviceId) ? propConfig.getInt(HONO_QOS + serviceId) : 0;
      Integer periods = propConfig.containsKey(HONO_PERIODS_FOR_FULL_SEND + serviceId) ? propConfig.getInt(HONO_PERIODS_FOR_FULL_SEND + serviceId) : 10;
      Integer maxDailyMessages = propConfig.containsKey(HONO_MAX_DAILY_MESSAGES + serviceId) ? propConfig.getInt(HONO_MAX_DAILY_MESSAGES + serviceId) : 1000;
      
      // Each optional flag defaults to false when absent, except the command topic flag, which
      // defaults to true.
      boolean customStudiesMinValue = propConfig.containsKey(HONO_CUSTOM_STUDIES_MINVAL + serviceId) ? propConfig.getBoolean(HONO_CUSTOM_STUDIES_MINVAL + serviceId) : false;
      boolean customStudiesMaxValue = propConfig.containsKey(HONO_CUSTOM_STUDIES_MAXVAL + serviceId) ? propConfig.getBoolean(HONO_CUSTOM_STUDIES_MAXVAL + serviceId) : false;
      boolean customStudiesAvgValue = propConfig.containsKey(HONO_CUSTOM_STUDIES_AVERAGEVAL + serviceId) ? propConfig.getBoolean(HONO_CUSTOM_STUDIES_AVERAGEVAL + serviceId) : false;
      boolean customStudiesstdDevValue = propConfig.containsKey(HONO_CUSTOM_STUDIES_STDDEVVAL + serviceId) ? propConfig.getBoolean(HONO_CUSTOM_STUDIES_STDDEVVAL + serviceId) : false;

      boolean isSaverTelemetry = propConfig.containsKey(HONO_SAVER_TELEMETRY + serviceId) ? propConfig.getBoolean(HONO_SAVER_TELEMETRY + serviceId) : false;
      boolean isCompleteTelemetry = propConfig.containsKey(HONO_COMPLETE_TELEMETRY + serviceId) ? propConfig.getBoolean(HONO_COMPLETE_TELEMETRY + serviceId) : false;
      boolean isJtsTelemetry = propConfig.containsKey(HONO_JTS_TELEMETRY + serviceId) ? propConfig.getBoolean(HONO_JTS_TELEMETRY + serviceId) : false;
      boolean isOnlyStreaming = propConfig.containsKey(HONO_ONLY_STREAMING + serviceId) ? propConfig.getBoolean(HONO_ONLY_STREAMING + serviceId) : false;
      boolean includeAlias = propConfig.containsKey(HONO_INCLUDE_ALIAS + serviceId) ? propConfig.getBoolean(HONO_INCLUDE_ALIAS + serviceId) : false;
      boolean commandTopicEnabled = propConfig.containsKey(HONO_COMMAND_TOPIC_ENABLED + serviceId) ? propConfig.getBoolean(HONO_COMMAND_TOPIC_ENABLED + serviceId) : true;
      boolean maxDailyMessagesEnabled = propConfig.containsKey(HONO_MAX_DAILY_ENABLED + serviceId) ? propConfig.getBoolean(HONO_MAX_DAILY_ENABLED + serviceId) : false;
      boolean isGzipPayload = propConfig.containsKey(HONO_GZIP_PAYLOAD + serviceId) ? propConfig.getBoolean(HONO_GZIP_PAYLOAD + serviceId) : false;
      boolean isGzipCommands = propConfig.containsKey(HONO_GZIP_COMMANDS + serviceId) ? propConfig.getBoolean(HONO_GZIP_COMMANDS + serviceId) : false;

      CustomStudies studies = new CustomStudies(customStudiesMinValue, customStudiesMaxValue, customStudiesAvgValue, customStudiesstdDevValue);

      // Identity and broker fields default to empty strings and are not required, so a service
      // saved without them still loads.
      String tenantId = propConfig.getString(HONO_TENANT_ID + serviceId, "");
      String deviceId = propConfig.getString(HONO_DEVICE_ID + serviceId, "");
      String endpointHashedString = propConfig.getString(HONO_ENDPOINT_HASHED_STRING + serviceId, "");
      String endpointDeviceCredentialsString = propConfig.getString(HONO_ENDPOINT_DEVICE_CREDENTIALS_STRING + serviceId, "");

      String brokerAddress = propConfig.getString(HONO_BROKER_ADDRESS + serviceId, "");
      String brokerPort = propConfig.getString(HONO_BROKER_PORT + serviceId, "");
      String brokerUser = propConfig.getString(HONO_BROKER_USER + serviceId, "");
      String brokerUserPassword = propConfig.getString(HONO_BROKER_USER_PASSWORD + serviceId, "");

      if (port == null || enabled == null || logTimeDelay == null || StringUtils.isEmpty(telemetryTopic) || diskSpace == null || authId == null) {
        return null;
      } else {
        // The service type is always set to HONO here, whatever type the configuration was saved
        // with.
        HonoServiceConfiguration config = new HonoServiceConfiguration(serviceId, ServiceType.HONO, port, telemetryTopic, alarmTopic, eventTopic, receivedCommandsTopic, commandTopicEnabled, qos);

        config.setTenantId(tenantId);
        config.setDeviceId(deviceId);
        config.setEndpointHashedString(endpointHashedString);
        config.setEndpointDeviceCredentialsString(endpointDeviceCredentialsString);

        config.setBrokerAddress(brokerAddress);
        config.setBrokerPort(brokerPort);
        config.setBrokerUser(brokerUser);
        config.setBrokerUserPassword(brokerUserPassword);

        config.setLogTimeDelay(logTimeDelay);
        config.setSamplingNumber(samplingNumber != null ? samplingNumber : 1);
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

        // A configuration whose referenced authorization set no longer exists in
        // AuthorizationsService is treated as missing and gives null.
        AuthorizationSet set = authService.getAuthorizationSet(authId);
        if (set != null) {
          config.setAuthorizationSet(set);
        } else {
          return null;
        }
        return config;
      }
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public boolean removeServiceConfigurationIfExists(Integer serviceId) {
    try {
      // Passing null makes setProperty clear the key; an id with no stored keys passes through
      // these calls without error.
      setProperty(HONO_TENANT_ID + String.valueOf(serviceId), null);
      setProperty(HONO_DEVICE_ID + String.valueOf(serviceId), null);
      setProperty(HONO_ENDPOINT_HASHED_STRING + String.valueOf(serviceId), null);
      setProperty(HONO_ENDPOINT_DEVICE_CREDENTIALS_STRING + String.valueOf(serviceId), null);

      setProperty(HONO_BROKER_ADDRESS + String.valueOf(serviceId), null);
      setProperty(HONO_BROKER_PORT + String.valueOf(serviceId), null);
      setProperty(HONO_BROKER_USER + String.valueOf(serviceId), null);
      setProperty(HONO_BROKER_USER_PASSWORD + String.valueOf(serviceId), null);

      setProperty(HONO_SERVICE_ID + String.valueOf(serviceId), null);
      setProperty(HONO_PORT + String.valueOf(serviceId), null);
      setProperty(HONO_ENABLED + String.valueOf(serviceId), null);
      setProperty(HONO_LOG_TIME + String.valueOf(serviceId), null);
      setProperty(HONO_SAMPLING_NO + String.valueOf(serviceId), null);
      setProperty(HONO_TELEMETRY_TOPIC + String.valueOf(serviceId), null);
      setProperty(HONO_ALARMS_TOPIC + String.valueOf(serviceId), null);
      setProperty(HONO_EVENTS_TOPIC + String.valueOf(serviceId), null);
      setProperty(HONO_RECEIVED_COMMANDS_TOPIC + String.valueOf(serviceId), null);
      setProperty(HONO_DISK_SPACE + String.valueOf(serviceId), null);

      setProperty(HONO_CUSTOM_STUDIES_MINVAL + String.valueOf(serviceId), null);
      setProperty(HONO_CUSTOM_STUDIES_MAXVAL + String.valueOf(serviceId), null);
      setProperty(HONO_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(serviceId), null);
      setProperty(HONO_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(serviceId), null);

      setProperty(HONO_SAVER_TELEMETRY + String.valueOf(serviceId), null);
      setProperty(HONO_COMPLETE_TELEMETRY + String.valueOf(serviceId), null);
      setProperty(HONO_JTS_TELEMETRY + String.valueOf(serviceId), null);
      setProperty(HONO_ONLY_STREAMING + String.valueOf(serviceId), null);
      setProperty(HONO_INCLUDE_ALIAS + String.valueOf(serviceId), null);
      setProperty(HONO_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId), null);
      setProperty(HONO_COMMAND_TOPIC_ENABLED + String.valueOf(serviceId), null);
      setProperty(HONO_MAX_DAILY_ENABLED + String.valueOf(serviceId), null);
      setProperty(HONO_MAX_DAILY_MESSAGES + String.valueOf(serviceId), null);
      setProperty(HONO_GZIP_PAYLOAD + String.valueOf(serviceId), null);
      setProperty(HONO_GZIP_COMMANDS + String.valueOf(serviceId), null);
      setProperty(HONO_QOS + String.valueOf(serviceId), null);
      // The authorization id is read before its key is cleared so the set can be removed from
      // AuthorizationsService. If the key is absent, getInt throws and the method returns false,
      // with the keys above already cleared and no backup file deleted.
      Integer authorizationSetId = propConfig.getInt(HONO_AUTH_ID + String.valueOf(serviceId));
      setProperty(HONO_AUTH_ID + String.valueOf(serviceId), null);
      if (authorizationSetId != null) {
        authService.removeAuthorizationSet(authorizationSetId);
        authService.persist();
      }

      // The path is relative, so the file is looked up in the process working directory under the
      // prefix followed by the service id, for example "honoQuequeBackupFile_5". A missing file is
      // not an error.
      File file = new File("honoQuequeBackupFile_" + serviceId);
      if (file.exists()) {
        try {
          file.delete();
        } catch (Exception e) {

        }
      }
      // True means the clearing steps ran without an exception; it does not report whether any
      // keys existed for this id.
      return true;
    } catch (Exception e) {
      return false;
    }
  }

}
