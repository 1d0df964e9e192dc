/*
 * Stores and loads Cumulocity MQTT service settings as flat keys in the shared weblogger
 * properties, with one key per setting and the numeric service id appended to each key. save
 * checks a CumulocityMqttServiceConfiguration, writes its fields as text and hands its
 * authorization set to the AuthorizationsService. getServiceConfigurationIfExists reads the same
 * keys back, fills in defaults for optional ones and looks up the authorization set by its stored
 * id. removeServiceConfigurationIfExists clears every key of one service, removes its
 * authorization set and deletes a per-service backup file. All of these work on the static
 * propConfig that the constructor loads.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.CumulocityMqttServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.CustomStudies;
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

public class CumulocityMqttConfigurationManager implements ConfigurationManager {

    /**
     * Static so that the static setProperty helper can reach it; each new instance reassigns it,
     * so all instances share whichever configuration was loaded last.
     */
    private static PropertiesConfiguration propConfig;

    /**
     * Each constant is a key prefix, and the full key appends the service id, so the port of
     * service 7 lives under cumulocityMqtt_port_7. The service id key also stores the id as its
     * value, which getIds reads back.
     */
    private static final String CUMULOCITY_MQTT_SERVICE_ID = "cumulocityMqtt_service_id_";

    private static final String CUMULOCITY_MQTT_PORT = "cumulocityMqtt_port_";
    
    /**
     * save never writes the four topic prefixes; they are only read, with an empty-string default,
     * and cleared on removal.
     */
    private static final String CUMULOCITY_MQTT_TELEMETRY_TOPIC = "cumulocityMqtt_telemetry_topic_";
    
    private static final String CUMULOCITY_MQTT_ALARMS_TOPIC = "cumulocityMqtt_alarms_topic_";

    private static final String CUMULOCITY_MQTT_EVENTS_TOPIC = "cumulocityMqtt_events_topic_";

    private static final String CUMULOCITY_MQTT_RECEIVED_COMMANDS_TOPIC = "cumulocityMqtt_received_commands_topic_";

    private static final String CUMULOCITY_MQTT_ENABLED = "cumulocityMqtt_enabled_";

    private static final String CUMULOCITY_MQTT_DISK_SPACE = "cumulocityMqtt_disk_space_";

    private static final String CUMULOCITY_MQTT_LOG_TIME = "cumulocityMqtt_log_time_";
    
    private static final String CUMULOCITY_MQTT_SAMPLING_NO = "cumulocityMqtt_sampling_number_";

    private static final String CUMULOCITY_MQTT_AUTH_ID = "cumulocityMqtt_authorizationSet_Id_";

    private static final String CUMULOCITY_MQTT_CUSTOM_STUDIES_MINVAL = "cumulocityMqtt_custom_studies_minVal_";

    private static final String CUMULOCITY_MQTT_CUSTOM_STUDIES_MAXVAL = "cumulocityMqtt_custom_studies_maxVal_";

    private static final String CUMULOCITY_MQTT_CUSTOM_STUDIES_AVERAGEVAL = "cumulocityMqtt_custom_studies_averageVal_";

    private static final String CUMULOCITY_MQTT_CUSTOM_STUDIES_STDDEVVAL = "cumulocityMqtt_custom_studies_stdDevVal_";

    private static final String CUMULOCITY_MQTT_SAVER_TELEMETRY = "cumulocityMqtt_saver_telemetry_";

    private static final String CUMULOCITY_MQTT_COMPLETE_TELEMETRY = "cumulocityMqtt_complete_telemetry_";

    private static final String CUMULOCITY_MQTT_JTS_TELEMETRY = "cumulocityMqtt_jts_telemetry_";

    private static final String CUMULOCITY_MQTT_ONLY_STREAMING = "cumulocityMqtt_only_streaming_";

    private static final String CUMULOCITY_MQTT_INCLUDE_ALIAS = "cumulocityMqtt_include_alias_";

    private static final String CUMULOCITY_MQTT_PERIODS_FOR_FULL_SEND = "cumulocityMqtt_periods_for_full_send_";

    private static final String CUMULOCITY_MQTT_COMMAND_TOPIC_ENABLED = "cumulocityMqtt_command_topic_enabled_";

    private static final String CUMULOCITY_MQTT_MAX_DAILY_MESSAGES = "cumulocityMqtt_max_daily_messages_";
    /**
     * This key text begins with the max daily messages prefix, so only exact lookups keep the two
     * apart; a substring scan like getIds over the messages prefix would also match the enabled
     * keys.
     */
    private static final String CUMULOCITY_MQTT_MAX_DAILY_ENABLED = "cumulocityMqtt_max_daily_messages_enabled_";

    private static final String CUMULOCITY_MQTT_GZIP_PAYLOAD = "cumulocityMqtt_gzip_payload_";
    private static final String CUMULOCITY_MQTT_GZIP_COMMANDS = "cumulocityMqtt_gzip_commands_";

    private static final String CUMULOCITY_MQTT_QOS = "cumulocityMqtt_qos_";

    private static final transient Logger logger = LoggerFactory.getLogger(CumulocityMqttConfigurationManager.class);

    /**
     * Resolved from the registry once, when the instance is created.
     */
    private transient AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

    public CumulocityMqttConfigurationManager() {
        // Every construction reloads the shared static field, so earlier instances also switch to
        // the configuration returned here.
        propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
    }

    /**
     * Scans every key and collects the integer values of keys that contain the given text
     * anywhere, not only as a prefix. For keys cumulocityMqtt_service_id_3=3 and
     * cumulocityMqtt_service_id_8=8 the result holds 3 and 8, in the iterator's order. A value
     * that getInt cannot read as an int makes it throw, and the exception reaches the caller.
     */
    private List<Integer> getIds(String id){
        List<Integer> toReturn = new ArrayList<Integer>();
        Iterator<String> it = propConfig.getKeys();
        while(it.hasNext()){
            String s = it.next();
            if(s.contains(id)){
                toReturn.add(propConfig.getInt(s));
            }
        }
        return toReturn;
    }

    public List<Integer> getServiceIds() {
        return getIds(CUMULOCITY_MQTT_SERVICE_ID);
    }

    /**
     * Duplicates are kept, so two services stored with the same authorization set id yield that id
     * twice.
     */
    public List<Integer> getAuthorizationSetIds() {
        return getIds(CUMULOCITY_MQTT_AUTH_ID);
    }

    /**
     * getServiceIds builds the full list before any key is cleared, so removal never runs while
     * the key iterator is open. Each per-service result is ignored, so one failed removal does not
     * stop the rest.
     */
    public void removeServices() {
        for (Integer id : this.getServiceIds()) {
            this.removeServiceConfigurationIfExists(id);
        }
    }

    /**
     * A null or empty value removes the key instead of storing it, which is how
     * removeServiceConfigurationIfExists clears entries by passing null. Any other value is stored
     * with surrounding whitespace stripped, so "  5 " becomes "5".
     */
    private static void setProperty(String propertyName, String value) {
        if (StringUtils.isEmpty(value)) {
            propConfig.clearProperty(propertyName);
        } else {
            propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
        }
    }

    /**
     * Refuses configurations that lack a type, port or authorization set; without the set, save's
     * lookup of the set id would throw. The service id itself is not checked.
     */
    private static boolean validate(CumulocityMqttServiceConfiguration config) {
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
        return true;
    }

    @Override
    public boolean save(ServiceConfiguration conf) {
        // Null and configurations of other service types fail the instanceof test and are refused
        // before any key is written.
        if(!(conf instanceof CumulocityMqttServiceConfiguration)) {
            return false;
        }

        CumulocityMqttServiceConfiguration config = (CumulocityMqttServiceConfiguration) conf;

        if (!validate(config)) {
            return false;
        }
        try {
            // Keys are written one at a time, so if a later getter throws, the keys already set
            // stay in propConfig and the method still returns false. Booleans are stored as true
            // or false text and numbers in decimal.
            setProperty(CUMULOCITY_MQTT_SERVICE_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getServiceId()));
            setProperty(CUMULOCITY_MQTT_PORT + String.valueOf(config.getServiceId()), String.valueOf(config.getMqttPortId()));
            setProperty(CUMULOCITY_MQTT_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isServiceEnabled()));
            setProperty(CUMULOCITY_MQTT_LOG_TIME + String.valueOf(config.getServiceId()), String.valueOf(config.getLogTimeDelay()));
            setProperty(CUMULOCITY_MQTT_SAMPLING_NO + String.valueOf(config.getServiceId()), String.valueOf(config.getSamplingNumber()));
            setProperty(CUMULOCITY_MQTT_AUTH_ID + String.valueOf(config.getServiceId()), String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
            setProperty(CUMULOCITY_MQTT_DISK_SPACE + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxSpaceOnDisk()));
            // Without custom studies the four study keys are left untouched, so values from an
            // earlier save of the same id survive and are read back.
            if (config.getCustomStudies() != null) {
                setProperty(CUMULOCITY_MQTT_CUSTOM_STUDIES_MINVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMinValue()));
                setProperty(CUMULOCITY_MQTT_CUSTOM_STUDIES_MAXVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isMaxValue()));
                setProperty(CUMULOCITY_MQTT_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isAverage()));
                setProperty(CUMULOCITY_MQTT_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(config.getServiceId()), String.valueOf(config.getCustomStudies().isStdDev()));
            }
            setProperty(CUMULOCITY_MQTT_SAVER_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isSaverTelemetry()));
            setProperty(CUMULOCITY_MQTT_COMPLETE_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isCompleteTelemetry()));
            setProperty(CUMULOCITY_MQTT_JTS_TELEMETRY + String.valueOf(config.getServiceId()), String.valueOf(config.isJtsTelemetry()));
            setProperty(CUMULOCITY_MQTT_ONLY_STREAMING + String.valueOf(config.getServiceId()), String.valueOf(config.isOnlyStreaming()));
            setProperty(CUMULOCITY_MQTT_INCLUDE_ALIAS + String.valueOf(config.getServiceId()), String.valueOf(config.isIncludeAlias()));
            setProperty(CUMULOCITY_MQTT_PERIODS_FOR_FULL_SEND + String.valueOf(config.getServiceId()), String.valueOf(config.getPeriodsForFullSend()));
            setProperty(CUMULOCITY_MQTT_MAX_DAILY_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isMaxDailyMessagesEnabled()));
            setProperty(CUMULOCITY_MQTT_MAX_DAILY_MESSAGES + String.valueOf(config.getServiceId()), String.valueOf(config.getMaxDailyMessages()));
            setProperty(CUMULOCITY_MQTT_GZIP_PAYLOAD + String.valueOf(config.getServiceId()), String.valueOf(config.isGzipPayload()));
            setProperty(CUMULOCITY_MQTT_GZIP_COMMANDS + String.valueOf(config.getServiceId()), String.valueOf(config.isGzipCommands()));
            setProperty(CUMULOCITY_MQTT_COMMAND_TOPIC_ENABLED + String.valueOf(config.getServiceId()), String.valueOf(config.isCommandTopicEnabled()));
            setProperty(CUMULOCITY_MQTT_QOS + String.valueOf(config.getServiceId()), String.valueOf(config.getQOS()));

            // The authorization set itself goes to AuthorizationsService, which persists it on its
            // own; the properties keep only its id, under the auth id key written above.
            authService.setAuthorizationSet(config.getAuthorizationSet());
            authService.persist();
            return true;
        } catch (Exception e) {
            // Only the message is logged, and the caller sees just false.
            logger.error(e.getMessage());
            return false;
        }
    }

    /**
     * Rebuilds a configuration from the keys of one service. Port, enabled flag, log time,
     * authorization id and disk space come from the plain getters, which throw when the key is
     * missing, and the catch turns that into null. An unknown authorization set id also gives
     * null.
     */
    @Override
    public CumulocityMqttServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
        try {
            Integer port = propConfig.getInt(CUMULOCITY_MQTT_PORT + serviceId);
            Boolean enabled = propConfig.getBoolean(CUMULOCITY_MQTT_ENABLED + serviceId);
            Integer logTimeDelay = propConfig.getInt(CUMULOCITY_MQTT_LOG_TIME + serviceId);
            String telemetryTopic = propConfig.getString(CUMULOCITY_MQTT_TELEMETRY_TOPIC + serviceId, "");
            String alarmTopic = propConfig.getString(CUMULOCITY_MQTT_ALARMS_TOPIC + serviceId, "");
            String eventTopic = propConfig.getString(CUMULOCITY_MQTT_EVENTS_TOPIC + serviceId, "");
            String receivedCommandsTopic = propConfig.getString(CUMULOCITY_MQTT_RECEIVED_COMMANDS_TOPIC + serviceId, "");
            Integer authId = propConfig.getInt(CUMULOCITY_MQTT_AUTH_ID + serviceId);
            Integer diskSpace = propConfig.getInt(CUMULOCITY_MQTT_DISK_SPACE + serviceId);
            // Optional numbers fall back when their key is absent: sampling number 1, QoS 0,
            // full-send periods 10 and daily message limit 1000. A service with no QoS key
            // therefore reads back with QoS 0.
            Integer samplingNumber = propConfig.containsKey(CUMULOCITY_MQTT_SAMPLING_NO + serviceId) ? propConfig.getInt(CUMULOCITY_MQTT_SAMPLING_NO + serviceId) : 1;
            Integer qos = propConfig.containsKey(CUMULOCITY_MQTT_QOS + serviceId) ? propConfig.getInt(CUMULOCITY_MQTT_QOS + serviceId) : 0;

            Integer periods = propConfig.containsKey(CUMULOCITY_MQTT_PERIODS_FOR_FULL_SEND + serviceId) ? propConfig.getInt(CUMULOCITY_MQTT_PERIODS_FOR_FULL_SEND + serviceId) : 10;
            Integer maxDailyMessages = propConfig.containsKey(CUMULOCITY_MQTT_MAX_DAILY_MESSAGES + serviceId) ? propConfig.getInt(CUMULOCITY_MQTT_MAX_DAILY_MESSAGES + serviceId) : 1000;

            // Absent flags read as false, except the command topic flag, which defaults to true.
            boolean customStudiesMinValue = propConfig.containsKey(CUMULOCITY_MQTT_CUSTOM_STUDIES_MINVAL+ serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_CUSTOM_STUDIES_MINVAL+ serviceId) : false;
            boolean customStudiesMaxValue = propConfig.containsKey(CUMULOCITY_MQTT_CUSTOM_STUDIES_MAXVAL+ serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_CUSTOM_STUDIES_MAXVAL+ serviceId) : false;
            boolean customStudiesAvgValue = propConfig.containsKey(CUMULOCITY_MQTT_CUSTOM_STUDIES_AVERAGEVAL+ serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_CUSTOM_STUDIES_AVERAGEVAL+ serviceId) : false;
            boolean customStudiesstdDevValue = propConfig.containsKey(CUMULOCITY_MQTT_CUSTOM_STUDIES_STDDEVVAL+ serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_CUSTOM_STUDIES_STDDEVVAL+ serviceId) : false;

            boolean isSaverTelemetry = propConfig.containsKey(CUMULOCITY_MQTT_SAVER_TELEMETRY + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_SAVER_TELEMETRY + serviceId) : false;
            boolean isCompleteTelemetry = propConfig.containsKey(CUMULOCITY_MQTT_COMPLETE_TELEMETRY + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_COMPLETE_TELEMETRY + serviceId) : false;
            boolean isJtsTelemetry = propConfig.containsKey(CUMULOCITY_MQTT_JTS_TELEMETRY + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_JTS_TELEMETRY + serviceId) : false;
            boolean isOnlyStreaming = propConfig.containsKey(CUMULOCITY_MQTT_ONLY_STREAMING + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_ONLY_STREAMING + serviceId) : false;
            boolean includeAlias = propConfig.containsKey(CUMULOCITY_MQTT_INCLUDE_ALIAS + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_INCLUDE_ALIAS + serviceId) : false;
            boolean commandTopicEnabled = propConfig.containsKey(CUMULOCITY_MQTT_COMMAND_TOPIC_ENABLED + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_COMMAND_TOPIC_ENABLED + serviceId) : true;
            boolean maxDailyMessagesEnabled = propConfig.containsKey(CUMULOCITY_MQTT_MAX_DAILY_ENABLED + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_MAX_DAILY_ENABLED + serviceId) : false;
            boolean isGzipPayload = propConfig.containsKey(CUMULOCITY_MQTT_GZIP_PAYLOAD + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_GZIP_PAYLOAD + serviceId) : false;
            boolean isGzipCommands = propConfig.containsKey(CUMULOCITY_MQTT_GZIP_COMMANDS + serviceId) ? propConfig.getBoolean(CUMULOCITY_MQTT_GZIP_COMMANDS + serviceId) : false;
            // The studies object is built in every case, so a service saved without custom studies
            // comes back with all four flags false rather than with no studies.
            CustomStudies studies = new CustomStudies(customStudiesMinValue, customStudiesMaxValue, customStudiesAvgValue, customStudiesstdDevValue);
            if (port == null || enabled == null || logTimeDelay == null || authId == null) {
                return null;
            }
            // The type is fixed to CUMULOCITY because save does not store a service type.
            CumulocityMqttServiceConfiguration config = new CumulocityMqttServiceConfiguration(
                    serviceId, ServiceType.CUMULOCITY, port, telemetryTopic, alarmTopic, eventTopic, receivedCommandsTopic, commandTopicEnabled, qos);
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
            // The set is looked up by the stored id, and a missing set yields null, the same as a
            // missing required key.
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
     * Clears every key of the service, then drops its authorization set and backup file. Returns
     * false only when an exception escapes these steps, and keys cleared before that point stay
     * cleared.
     */
    @Override
    public boolean removeServiceConfigurationIfExists(Integer serviceId) {
        try {
            setProperty(CUMULOCITY_MQTT_SERVICE_ID + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_PORT + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_ENABLED + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_LOG_TIME + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_SAMPLING_NO + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_TELEMETRY_TOPIC + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_ALARMS_TOPIC + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_EVENTS_TOPIC + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_RECEIVED_COMMANDS_TOPIC + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_DISK_SPACE + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_CUSTOM_STUDIES_MINVAL + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_CUSTOM_STUDIES_MAXVAL + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_SAVER_TELEMETRY + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_COMPLETE_TELEMETRY + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_JTS_TELEMETRY + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_ONLY_STREAMING + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_INCLUDE_ALIAS + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_COMMAND_TOPIC_ENABLED + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_MAX_DAILY_ENABLED + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_MAX_DAILY_MESSAGES + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_GZIP_PAYLOAD + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_GZIP_COMMANDS + String.valueOf(serviceId), null);
            setProperty(CUMULOCITY_MQTT_QOS + String.valueOf(serviceId), null);

            // The authorization id must be read before its key is cleared on the next line. If the
            // key is absent, getInt throws, so the method returns false after the other keys are
            // already gone and leaves the authorization set and backup file in place.
            Integer authorizationSetId = propConfig.getInt(CUMULOCITY_MQTT_AUTH_ID + String.valueOf(serviceId));
            setProperty(CUMULOCITY_MQTT_AUTH_ID + String.valueOf(serviceId), null);
            if (authorizationSetId != null) {
                authService.removeAuthorizationSet(authorizationSetId);
                authService.persist();
            }

            // The file name is relative, so it resolves against the process working directory;
            // service 4 maps to cumulocityQuequeBackupFile_4.
            String CUMULOCITY_QUEQUE_BACKUP_FILE = "cumulocityQuequeBackupFile_"+serviceId;
            File file= new File(CUMULOCITY_QUEQUE_BACKUP_FILE);
            if(file.exists()){
                try {
                    // The boolean result of delete is not checked, so a file that cannot be
                    // deleted still lets the method return true.
                    file.delete();
                }catch (Exception ex){
                    // failure to delete the backup file is ignored
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
