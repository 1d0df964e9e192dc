/*
 * Stores AWS service settings as flat properties in the shared weblogger.properties configuration,
 * one key per field with the service id appended, and rebuilds AwsServiceConfiguration objects
 * from them. save validates the settings and writes each field, encrypting the client endpoint,
 * then hands the authorization set to AuthorizationsService and persists it.
 * getServiceConfigurationIfExists reads the same keys back, filling defaults for optional ones,
 * and returns null when a required value is missing or any error occurs.
 * removeServiceConfigurationIfExists clears every key, drops the linked authorization set and
 * deletes a per-service backup file. WebLoggerConfig and AuthorizationsService must both be in
 * WebLoggerRegistry before an instance is built.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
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

public class AwsConfigurationManager implements ConfigurationManager {
    /** Cryptographic service */
    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

    /**
     * Static and reassigned by each constructor call, so every instance and the static helpers
     * work on the configuration most recently fetched from the registry.
     */
    private static PropertiesConfiguration propConfig;

    /**
     * Key prefixes that get the service id appended, so service 5's telemetry topic is stored
     * under aws_telemetry_topic_5. The endpoint prefix has no trailing underscore, so its key for
     * service 5 is aws_client_endpoint5.
     */
    private static final String AWS_CLIENT_ENDPOINT = "aws_client_endpoint";
    private static final String AWS_SERVICE_ID = "aws_service_id_";
    private static final String AWS_TELEMETRY_TOPIC = "aws_telemetry_topic_";
    private static final String AWS_ALARMS_TOPIC = "aws_alarms_topic_";
    private static final String AWS_EVENTS_TOPIC = "aws_events_topic_";
    private static final String AWS_RECEIVED_COMMANDS_TOPIC = "aws_received_commands_topic_";
    private static final String AWS_ENABLED = "aws_enabled_";
    private static final String AWS_DISK_SPACE = "aws_disk_space_";
    private static final String AWS_LOG_TIME = "aws_log_time_";
    private static final String AWS_SAMPLING_NO = "aws_sampling_number_";
    private static final String AWS_AUTH_ID = "aws_authorizationSet_Id_";
    private static final String AWS_CUSTOM_STUDIES_MINVAL = "aws_custom_studies_minVal_";
    private static final String AWS_CUSTOM_STUDIES_MAXVAL = "aws_custom_studies_maxVal_";
    private static final String AWS_CUSTOM_STUDIES_AVERAGEVAL = "aws_custom_studies_averageVal_";
    private static final String AWS_CUSTOM_STUDIES_STDDEVVAL = "aws_custom_studies_stdDevVal_";
    private static final String AWS_SAVER_TELEMETRY = "aws_saver_telemetry_";
    private static final String AWS_COMPLETE_TELEMETRY = "aws_complete_telemetry_";
    private static final String AWS_JTS_TELEMETRY = "aws_jts_telemetry_";
    private static final String AWS_ONLY_STREAMING = "aws_only_streaming_";
    private static final String AWS_INCLUDE_ALIAS = "aws_include_alias_";
    private static final String AWS_PERIODS_FOR_FULL_SEND = "aws_periods_for_full_send_";
    private static final String AWS_COMMAND_TOPIC_ENABLED = "aws_command_topic_enabled_";
    private static final String AWS_MAX_DAILY_MESSAGES = "aws_max_daily_messages_";
    private static final String AWS_MAX_DAILY_ENABLED = "aws_max_daily_messages_enabled_";
    private static final String AWS_GZIP_PAYLOAD = "aws_gzip_payload_";
    private static final String AWS_GZIP_COMMANDS = "aws_gzip_commands_";

    private static final transient Logger logger = LoggerFactory.getLogger(AwsConfigurationManager.class);
    /**
     * Resolved once per instance at construction; if AuthorizationsService is not registered, the
     * registry throws WebLoggerRegistryException and construction fails.
     */
    private transient AuthorizationsService authService = WebLoggerRegistry.get(AuthorizationsService.class);

    public AwsConfigurationManager() {
        // Throws WebLoggerRegistryException if WebLoggerConfig has not been registered yet.
        propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
    }

    /**
     * Collects the integer values, not the key suffixes, of every property whose name contains the
     * given fragment, in the configuration's key order; for example, key aws_service_id_4 holding
     * 4 contributes 4. Matching is by substring, so the fragment must not appear inside any other
     * key name, and a matching key with a non-integer value makes getInt throw.
     */
    private List<Integer> getIds(String id) {
        List<Integer> toReturn = new ArrayList<Integer>();
        Iterator<String> it = propConfig.getKeys();
        while( it.hasNext() ) {
            String s = it.next();
            if( s.contains(id) ) {
                toReturn.add(propConfig.getInt(s));
            }
        }
        return toReturn;
    }

    public List<Integer> getServiceIds() {
        return getIds(AWS_SERVICE_ID);
    }

    public List<Integer> getAuthorizationSetIds() {
        return getIds(AWS_AUTH_ID);
    }

    /**
     * Each id comes from getServiceIds, and the boolean result of each removal is ignored.
     */
    public void removeServices() {
        for( Integer id : getServiceIds() ) {
            removeServiceConfigurationIfExists(id);
        }
    }

    /**
     * A null or empty value clears the key instead of storing an empty string, which is how
     * removeServiceConfigurationIfExists deletes keys by passing null. Any other value is stored
     * with surrounding whitespace stripped, so an all-whitespace value is stored as an empty
     * string.
     */
    private static void setProperty(String propertyName, String value) {
        if( StringUtils.isEmpty(value) ) {
            propConfig.clearProperty(propertyName);
        }
        else {
            propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
        }
    }

    /**
     * Checks only the fields save cannot do without: a service type, an authorization set (its id
     * is read while writing) and a non-empty telemetry topic.
     */
    private static boolean validate(AwsServiceConfiguration config) {
        if (config == null)
            return false;
        if (config.getServiceType() == null)
            return false;
        if (config.getAuthorizationSet() == null)
            return false;
        if (StringUtils.isEmpty(config.getTelemetryTopic()))
            return false;
        return true;
    }

    @Override
    public boolean save(ServiceConfiguration conf) {
        if( !(conf instanceof AwsServiceConfiguration) ) {
            return false;
        }

        AwsServiceConfiguration config = (AwsServiceConfiguration)conf;

        // An invalid configuration writes nothing and returns false.
        if( validate(config) ) {
            try {
                setProperty(AWS_SERVICE_ID + String.valueOf(config.getServiceId()),
                        String.valueOf(config.getServiceId()));
                // The endpoint is stored encrypted, and getServiceConfigurationIfExists decrypts
                // it when reading.
                setProperty(AWS_CLIENT_ENDPOINT + String.valueOf(config.getServiceId()),
                        String.valueOf(crypter.encrypt(config.getClientEndpoint())));
                setProperty(AWS_ENABLED + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isServiceEnabled()));
                setProperty(AWS_LOG_TIME + String.valueOf(config.getServiceId()),
                        String.valueOf(config.getLogTimeDelay()));
                setProperty(AWS_SAMPLING_NO + String.valueOf(config.getServiceId()),
                        String.valueOf(config.getSamplingNumber()));
                setProperty(AWS_TELEMETRY_TOPIC + String.valueOf(config.getServiceId()),
                        config.getTelemetryTopic());
                setProperty(AWS_ALARMS_TOPIC + String.valueOf(config.getServiceId()),
                        config.getAlarmsTopic());
                setProperty(AWS_EVENTS_TOPIC + String.valueOf(config.getServiceId()),
                        config.getEventsTopic());
                setProperty(AWS_RECEIVED_COMMANDS_TOPIC + String.valueOf(config.getServiceId()),
                        config.getReceivedCommandsTopic());
                setProperty(AWS_AUTH_ID + String.valueOf(config.getServiceId()),
                        String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
                setProperty(AWS_DISK_SPACE + String.valueOf(config.getServiceId()),
                        String.valueOf(config.getMaxSpaceOnDisk()));
                // When there are no custom studies, these four keys are left untouched, so values
                // from an earlier save under the same id remain.
                if (config.getCustomStudies() != null) {
                    setProperty(AWS_CUSTOM_STUDIES_MINVAL + String.valueOf(config.getServiceId()),
                            String.valueOf(config.getCustomStudies().isMinValue()));
                    setProperty(AWS_CUSTOM_STUDIES_MAXVAL + String.valueOf(config.getServiceId()),
                            String.valueOf(config.getCustomStudies().isMaxValue()));
                    setProperty(AWS_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(config.getServiceId()),
                            String.valueOf(config.getCustomStudies().isAverage()));
                    setProperty(AWS_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(config.getServiceId()),
                            String.valueOf(config.getCustomStudies().isStdDev()));
                }
                setProperty(AWS_SAVER_TELEMETRY + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isSaverTelemetry()));
                setProperty(AWS_COMPLETE_TELEMETRY + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isCompleteTelemetry()));
                setProperty(AWS_JTS_TELEMETRY + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isJtsTelemetry()));
                setProperty(AWS_ONLY_STREAMING + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isOnlyStreaming()));
                setProperty(AWS_INCLUDE_ALIAS + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isIncludeAlias()));
                setProperty(AWS_PERIODS_FOR_FULL_SEND + String.valueOf(config.getServiceId()),
                        String.valueOf(config.getPeriodsForFullSend()));
                setProperty(AWS_MAX_DAILY_ENABLED + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isMaxDailyMessagesEnabled()));
                setProperty(AWS_MAX_DAILY_MESSAGES + String.valueOf(config.getServiceId()),
                        String.valueOf(config.getMaxDailyMessages()));
                setProperty(AWS_GZIP_PAYLOAD + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isGzipPayload()));
                setProperty(AWS_GZIP_COMMANDS + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isGzipCommands()));
                setProperty(AWS_COMMAND_TOPIC_ENABLED + String.valueOf(config.getServiceId()),
                        String.valueOf(config.isCommandTopicEnabled()));

                // Reached only after every key is set, so an exception in an earlier step skips
                // persisting the authorization set, while the properties already set stay set.
                authService.setAuthorizationSet(config.getAuthorizationSet());
                authService.persist();
                return true;
            }
            catch(Exception e) {
                logger.error(e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the key prefix, not a stored endpoint.
     */
    public static String getAwsClientEndpoint() {
        return AWS_CLIENT_ENDPOINT;
    }

    @Override
    public AwsServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
        try {
            // A missing endpoint defaults to empty and is not decrypted; a stored one is decrypted
            // back to plain text.
            String clientEndpoint = propConfig.getString(AWS_CLIENT_ENDPOINT + serviceId, "");
            if( StringUtils.isNotEmpty(clientEndpoint) )
                clientEndpoint = crypter.decrypt(clientEndpoint);

            // Commons Configuration's getBoolean and getInt throw when the key is absent, so a
            // missing enabled, log time, authorization id or disk space key ends in the catch and
            // gives a null result.
            Boolean enabled = propConfig.getBoolean(AWS_ENABLED + serviceId);

            Integer logTimeDelay = propConfig.getInt(AWS_LOG_TIME + serviceId);
            String telemetryTopic = propConfig.getString(AWS_TELEMETRY_TOPIC + serviceId, "");
            String alarmTopic = propConfig.getString(AWS_ALARMS_TOPIC + serviceId, "");
            String eventTopic = propConfig.getString(AWS_EVENTS_TOPIC + serviceId, "");
            String receivedCommandsTopic = propConfig.getString(AWS_RECEIVED_COMMANDS_TOPIC + serviceId, "");
            Integer authId = propConfig.getInt(AWS_AUTH_ID + serviceId);
            Integer diskSpace = propConfig.getInt(AWS_DISK_SPACE + serviceId);
            // Optional keys fall back to defaults when absent: sampling number 1, periods for full
            // send 10, and max daily messages 1000.
            Integer samplingNumber = propConfig.containsKey(AWS_SAMPLING_NO + serviceId) ? propConfig.getInt(AWS_SAMPLING_NO + serviceId) : 1;
            Integer periods = propConfig.containsKey(AWS_PERIODS_FOR_FULL_SEND + serviceId) ? propConfig.getInt(AWS_PERIODS_FOR_FULL_SEND + serviceId) : 10;
            Integer maxDailyMessages = propConfig.containsKey(AWS_MAX_DAILY_MESSAGES + serviceId) ? propConfig.getInt(AWS_MAX_DAILY_MESSAGES + serviceId) : 1000;
            // Boolean options default to false when absent, except the command topic flag, which
            // defaults to true.
            boolean customStudiesMinValue = propConfig.containsKey(AWS_CUSTOM_STUDIES_MINVAL + serviceId) ? propConfig.getBoolean(AWS_CUSTOM_STUDIES_MINVAL + serviceId) : false;
            boolean customStudiesMaxValue = propConfig.containsKey(AWS_CUSTOM_STUDIES_MAXVAL + serviceId) ? propConfig.getBoolean(AWS_CUSTOM_STUDIES_MAXVAL + serviceId) : false;
            boolean customStudiesAvgValue = propConfig.containsKey(AWS_CUSTOM_STUDIES_AVERAGEVAL + serviceId) ? propConfig.getBoolean(AWS_CUSTOM_STUDIES_AVERAGEVAL + serviceId) : false;
            boolean customStudiesstdDevValue = propConfig.containsKey(AWS_CUSTOM_STUDIES_STDDEVVAL + serviceId) ? propConfig.getBoolean(AWS_CUSTOM_STUDIES_STDDEVVAL + serviceId) : false;
            boolean isSaverTelemetry = propConfig.containsKey(AWS_SAVER_TELEMETRY + serviceId) ? propConfig.getBoolean(AWS_SAVER_TELEMETRY + serviceId) : false;
            boolean isCompleteTelemetry = propConfig.containsKey(AWS_COMPLETE_TELEMETRY + serviceId) ? propConfig.getBoolean(AWS_COMPLETE_TELEMETRY + serviceId) : false;
            boolean isJtsTelemetry = propConfig.containsKey(AWS_JTS_TELEMETRY + serviceId) ? propConfig.getBoolean(AWS_JTS_TELEMETRY + serviceId) : false;
            boolean isOnlyStreaming = propConfig.containsKey(AWS_ONLY_STREAMING + serviceId) ? propConfig.getBoolean(AWS_ONLY_STREAMING + serviceId) : false;
            boolean includeAlias = propConfig.containsKey(AWS_INCLUDE_ALIAS + serviceId) ? propConfig.getBoolean(AWS_INCLUDE_ALIAS + serviceId) : false;
            boolean commandTopicEnabled = propConfig.containsKey(AWS_COMMAND_TOPIC_ENABLED + serviceId) ? propConfig.getBoolean(AWS_COMMAND_TOPIC_ENABLED + serviceId) : true;
            boolean maxDailyMessagesEnabled = propConfig.containsKey(AWS_MAX_DAILY_ENABLED + serviceId) ? propConfig.getBoolean(AWS_MAX_DAILY_ENABLED + serviceId) : false;
            boolean isGzipPayload = propConfig.containsKey(AWS_GZIP_PAYLOAD + serviceId) ? propConfig.getBoolean(AWS_GZIP_PAYLOAD + serviceId) : false;
            boolean isGzipCommands = propConfig.containsKey(AWS_GZIP_COMMANDS + serviceId) ? propConfig.getBoolean(AWS_GZIP_COMMANDS + serviceId) : false;
            CustomStudies studies = new CustomStudies(customStudiesMinValue, customStudiesMaxValue, customStudiesAvgValue, customStudiesstdDevValue);

            // An empty telemetry topic, which validate would also reject on save, makes the stored
            // service count as absent.
            if( enabled == null || logTimeDelay == null || StringUtils.isEmpty(telemetryTopic)
                    || diskSpace == null || authId == null ) {
                return null;
            }

            AwsServiceConfiguration config = new AwsServiceConfiguration(serviceId, ServiceType.AWS, clientEndpoint,
                    telemetryTopic, alarmTopic, eventTopic, receivedCommandsTopic, commandTopicEnabled);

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

            // The configuration is returned only if its authorization set still exists in
            // AuthorizationsService.
            AuthorizationSet set = authService.getAuthorizationSet(authId);
            if( set == null )
                return null;

            config.setAuthorizationSet(set);
            return config;
        }
        catch(Exception e) {
            return null;
        }
    }

    @Override
    public boolean removeServiceConfigurationIfExists(Integer serviceId) {
        try {
            // Each key is cleared through setProperty with null; clearing an absent key leaves the
            // configuration unchanged.
            setProperty(AWS_SERVICE_ID + String.valueOf(serviceId), null);
            setProperty(AWS_CLIENT_ENDPOINT + String.valueOf(serviceId), null);
            setProperty(AWS_ENABLED + String.valueOf(serviceId), null);
            setProperty(AWS_LOG_TIME + String.valueOf(serviceId), null);
            setProperty(AWS_SAMPLING_NO + String.valueOf(serviceId), null);
            setProperty(AWS_TELEMETRY_TOPIC + String.valueOf(serviceId), null);
            setProperty(AWS_ALARMS_TOPIC + String.valueOf(serviceId), null);
            setProperty(AWS_EVENTS_TOPIC + String.valueOf(serviceId), null);
            setProperty(AWS_RECEIVED_COMMANDS_TOPIC + String.valueOf(serviceId), null);
            setProperty(AWS_DISK_SPACE + String.valueOf(serviceId), null);
            setProperty(AWS_CUSTOM_STUDIES_MINVAL + String.valueOf(serviceId), null);
            setProperty(AWS_CUSTOM_STUDIES_MAXVAL + String.valueOf(serviceId), null);
            setProperty(AWS_CUSTOM_STUDIES_AVERAGEVAL + String.valueOf(serviceId), null);
            setProperty(AWS_CUSTOM_STUDIES_STDDEVVAL + String.valueOf(serviceId), null);
            setProperty(AWS_SAVER_TELEMETRY + String.valueOf(serviceId), null);
            setProperty(AWS_COMPLETE_TELEMETRY + String.valueOf(serviceId), null);
            setProperty(AWS_JTS_TELEMETRY + String.valueOf(serviceId), null);
            setProperty(AWS_ONLY_STREAMING + String.valueOf(serviceId), null);
            setProperty(AWS_INCLUDE_ALIAS + String.valueOf(serviceId), null);
            setProperty(AWS_PERIODS_FOR_FULL_SEND + String.valueOf(serviceId), null);
            setProperty(AWS_COMMAND_TOPIC_ENABLED + String.valueOf(serviceId), null);
            setProperty(AWS_MAX_DAILY_ENABLED + String.valueOf(serviceId), null);
            setProperty(AWS_MAX_DAILY_MESSAGES + String.valueOf(serviceId), null);
            setProperty(AWS_GZIP_PAYLOAD + String.valueOf(serviceId), null);
            setProperty(AWS_GZIP_COMMANDS + String.valueOf(serviceId), null);
            // The authorization set id is read before its key is cleared. If that key is absent,
            // getInt throws and the method returns false, with the earlier keys already cleared
            // and the backup file left in place.
            Integer authorizationSetId = propConfig.getInt(AWS_AUTH_ID + String.valueOf(serviceId));
            setProperty(AWS_AUTH_ID + String.valueOf(serviceId), null);
            if( authorizationSetId != null ) {
                authService.removeAuthorizationSet(authorizationSetId);
                authService.persist();
            }

            // The file name is relative, so it resolves against the process working directory; for
            // example, service 2 maps to awsQuequeBackupFile_2.
            String AWS_QUEQUE_BACKUP_FILE = "awsQuequeBackupFile_" + serviceId;
            File file = new File(AWS_QUEQUE_BACKUP_FILE);
            if (file.exists()) {
                // A failed deletion is ignored and does not change the true result.
                try {
                    file.delete();
                } catch (Exception ex) {
                }
            }

            return true;
        }
        catch(Exception e) {
            return false;
        }
    }
}
