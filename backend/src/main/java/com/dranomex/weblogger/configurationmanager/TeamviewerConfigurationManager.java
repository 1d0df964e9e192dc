/*
 * Keeps service configurations of type ServiceType.TEAMVIEWER as flat entries in the
 * weblogger.properties configuration, one key per setting, each key formed from a fixed prefix
 * plus the service id. Each save validates the object, writes every setting through setProperty,
 * and then stores and persists its authorization set in the AuthorizationsService. Loading reads
 * the same keys back, fills defaults for optional ones and attaches the authorization set looked
 * up by the stored id. Removal clears the keys, drops the linked authorization set and deletes a
 * per-service backup file. The static propConfig is assigned in the constructor, so an instance
 * must be built before any helper touches it.
 */
package com.dranomex.weblogger.configurationmanager;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.serviceconfig.CustomStudies;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamviewerConfigurationManager implements ConfigurationManager {

    /**
     * Static and shared by every instance; each constructor call reassigns it from the registry,
     * and the static helpers setProperty and getIds read it, so a manager must be constructed
     * before they run.
     */
    private static PropertiesConfiguration propConfig;

    /**
     * Key prefixes: each is joined with the service id, so for service 7 the port is kept under
     * teamviewer_port_7. save, getServiceConfigurationIfExists and
     * removeServiceConfigurationIfExists must use the same prefix set, or a setting is written but
     * never read back or never cleared.
     */
    private static final String TEAMVIEWER_SERVICE_ID = "teamviewer_service_id_";

    private static final String TEAMVIEWER_PORT = "teamviewer_port_";

    private static final String TEAMVIEWER_VERSION = "teamviewer_version_";

    private static final String TEAMVIEWER_CLIENT_ID = "teamviewer_clientid_";

    private static final String TEAMVIEWER_TELEMETRY_TOPIC = "teamviewer_telemetry_topic_";

    private static final String TEAMVIEWER_ALARMS_TOPIC = "teamviewer_alarms_topic_";

    private static final String TEAMVIEWER_EVENTS_TOPIC = "teamviewer_events_topic_";

    private static final String TEAMVIEWER_RECEIVED_COMMANDS_TOPIC = "teamviewer_received_commands_topic_";

    private static final String TEAMVIEWER_ENABLED = "teamviewer_enabled_";

    private static final String TEAMVIEWER_DISK_SPACE = "teamviewer_disk_space_";

    private static final String TEAMVIEWER_LOG_TIME = "teamviewer_log_time_";

    private static final String TEAMVIEWER_SAMPLING_NO = "teamviewer_sampling_number_";

    /**
     * Unlike the other keys, its value is an authorization set id, not a service setting; load
     * uses it to fetch the set and removal uses it to delete the set.
     */
    private static final String TEAMVIEWER_AUTH_ID = "teamviewer_authorizationSet_Id_";

    private static final String TEAMVIEWER_CUSTOM_STUDIES_MINVAL = "teamviewer_custom_studies_minVal_";

    private static final String TEAMVIEWER_CUSTOM_STUDIES_MAXVAL = "teamviewer_custom_studies_maxVal_";

    private static final String TEAMVIEWER_CUSTOM_STUDIES_AVERAGEVAL = "teamviewer_custom_studies_averageVal_";

    private static final String TEAMVIEWER_CUSTOM_STUDIES_STDDEVVAL = "teamviewer_custom_studies_stdDevVal_";
    private static final String TEAMVIEWER_SAVER_TELEMETRY = "teamviewer_saver_telemetry_";

    private static final String TEAMVIEWER_COMPLETE_TELEMETRY = "teamviewer_complete_telemetry_";

    private static final String TEAMVIEWER_JTS_TELEMETRY = "teamviewer_jts_telemetry_";

    private static final String TEAMVIEWER_ONLY_STREAMING = "teamviewer_only_streaming_";

    private static final String TEAMVIEWER_INCLUDE_ALIAS = "teamviewer_include_alias_";

    private static final String TEAMVIEWER_PERIODS_FOR_FULL_SEND = "teamviewer_periods_for_full_send_";

    private static final String TEAMVIEWER_COMMAND_TOPIC_ENABLED = "teamviewer_command_topic_enabled_";

    private static final String TEAMVIEWER_MAX_DAILY_MESSAGES = "teamviewer_max_daily_messages_";
    
    private static final String TEAMVIEWER_MAX_DAILY_ENABLED = "teamviewer_max_daily_messages_enabled_";

    private static final String TEAMVIEWER_GZIP_PAYLOAD = "teamviewer_gzip_payload_";

    private static final String TEAMVIEWER_GZIP_COMMANDS = "teamviewer_gzip_commands_";
    
    private static final String TEAMVIEWER_QOS = "teamviewer_qos_";

    private static final transient Logger logger = LoggerFactory.getLogger(TeamviewerConfigurationManager.class);

    /**
     * Holds the authorization sets that saved services refer to by id; save and remove both call
     * persist on it after changing it.
     */
    private transient AuthorizationsService authService;

    /**
     * The registry supplies both collaborators. Writing the static propConfig here means that a
     * second manager switches every instance over to whatever configuration the registry returns
     * at that moment.
     */
    public TeamviewerConfigurationManager() {
        authService = WebLoggerRegistry.get(AuthorizationsService.class);
        propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
    }

    /**
     * Scans every key in the configuration and, for each key that contains the given prefix
     * anywhere in its name, parses that key's value as an int. The result holds values, not key
     * suffixes. For example teamviewer_service_id_4=4 gives 4, and
     * teamviewer_authorizationSet_Id_4=12 gives 12. Key order follows the configuration's
     * iteration order, and duplicates are kept. A matching key whose value is not an integer makes
     * getInt throw out of this method.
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
        return getIds(TEAMVIEWER_SERVICE_ID);
    }

    /**
     * Returns the authorization set ids stored by saved services, not the service ids themselves.
     */
    public List<Integer> getAuthorizationSetIds() {
        return getIds(TEAMVIEWER_AUTH_ID);
    }

    /**
     * Collecting the ids into a fresh list first means the key iteration is finished before any
     * keys are cleared. The boolean result of each removal is ignored, so one failed removal does
     * not stop the rest.
     */
    public void removeServices() {

        for (Integer id : getServiceIds()) {
            removeServiceConfigurationIfExists(id);
        }
    }

    /**
     * A null or empty value clears the key, which is how the removal code deletes settings. Any
     * other value is stored with leading and trailing whitespace stripped. Values built with
     * String.valueOf are never null; a null object becomes the text null and is stored as such.
     */
    private static void setProperty(String propertyName, String value) {

        if (StringUtils.isEmpty(value)) {
            propConfig.clearProperty(propertyName);
        } else {
            propConfig.setProperty(propertyName, StringUtils.stripToEmpty(value));
        }

    }

    /**
     * Checks only the fields that loading later treats as required: a service type, a port id, an
     * authorization set, and a telemetry topic that is not null or empty. Other fields may be null
     * here. Any service type passes, not just TEAMVIEWER.
     */
    private static boolean validate(TeamviewerServiceConfiguration config) {
        if (config == null) {
            return false;
        }

        if (config.getServiceType() == null) {
            return false;
        }
        if (config.getTeamviewerPortId() == null) {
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
        // A null argument also fails this instanceof check, so null is rejected with false.
        if (!(conf instanceof TeamviewerServiceConfiguration)) {
            return false;
        }
        TeamviewerServiceConfiguration config = (TeamviewerServiceConfiguration) conf;

        // An object that fails validation returns false without touching the configuration or the
        // authorization service.
        if (validate(config)) {
            try {
                // The service id key stores the id as its own value, which is what getServiceIds
                // later collects.
                setProperty(TEAMVIEWER_SERVICE_ID + config.getServiceId(), String.valueOf(config.getServiceId()));

                setProperty(TEAMVIEWER_PORT + config.getServiceId(), String.valueOf(config.getTeamviewerPortId()));

                setProperty(
                        TEAMVIEWER_VERSION + config.getServiceId(),
                        String.valueOf(config.getVersion()));
                setProperty(
                        TEAMVIEWER_CLIENT_ID + config.getServiceId(),
                        String.valueOf(config.getClientId()));
                setProperty(
                        TEAMVIEWER_ENABLED + config.getServiceId(),
                        String.valueOf(config.isServiceEnabled()));
                setProperty(
                        TEAMVIEWER_LOG_TIME + config.getServiceId(),
                        String.valueOf(config.getLogTimeDelay()));
                setProperty(
                        TEAMVIEWER_SAMPLING_NO + config.getServiceId(),
                        String.valueOf(config.getSamplingNumber()));
                // The topic strings are passed directly, so a null or empty alarms, events or
                // received-commands topic clears any older value under that key instead of storing
                // text.
                setProperty(
                        TEAMVIEWER_TELEMETRY_TOPIC + config.getServiceId(),
                        config.getTelemetryTopic());
                setProperty(
                        TEAMVIEWER_ALARMS_TOPIC + config.getServiceId(),
                        config.getAlarmsTopic());
                setProperty(
                        TEAMVIEWER_EVENTS_TOPIC + config.getServiceId(),
                        config.getEventsTopic());
                setProperty(
                        TEAMVIEWER_RECEIVED_COMMANDS_TOPIC + config.getServiceId(),
                        config.getReceivedCommandsTopic());
                // This stores the set's own id under the service's key, linking the two; the set
                // itself is saved separately below.
                setProperty(
                        TEAMVIEWER_AUTH_ID + config.getServiceId(),
                        String.valueOf(config.getAuthorizationSet().getAuthorizationSetId()));
                setProperty(
                        TEAMVIEWER_DISK_SPACE + config.getServiceId(),
                        String.valueOf(config.getMaxSpaceOnDisk()));
                // With no custom studies object, these four keys are left as they were, so values
                // from an earlier save of the same id survive. Loading reads any missing key as
                // false.
                if (config.getCustomStudies() != null) {
                    setProperty(
                            TEAMVIEWER_CUSTOM_STUDIES_MINVAL + config.getServiceId(),
                            String.valueOf(config.getCustomStudies().isMinValue()));
                    setProperty(
                            TEAMVIEWER_CUSTOM_STUDIES_MAXVAL + config.getServiceId(),
                            String.valueOf(config.getCustomStudies().isMaxValue()));
                    setProperty(
                            TEAMVIEWER_CUSTOM_STUDIES_AVERAGEVAL + config.getServiceId(),
                            String.valueOf(config.getCustomStudies().isAverage()));
                    setProperty(
                            TEAMVIEWER_CUSTOM_STUDIES_STDDEVVAL + config.getServiceId(),
                            String.valueOf(config.getCustomStudies().isStdDev()));
                }
                setProperty(
                        TEAMVIEWER_SAVER_TELEMETRY + config.getServiceId(),
                        String.valueOf(config.isSaverTelemetry()));
                setProperty(
                        TEAMVIEWER_COMPLETE_TELEMETRY + config.getServiceId(),
                        String.valueOf(config.isCompleteTelemetry()));
                setProperty(
                        TEAMVIEWER_JTS_TELEMETRY + config.getServiceId(),
                        String.valueOf(config.isJtsTelemetry()));
                setProperty(
                        TEAMVIEWER_ONLY_STREAMING + config.getServiceId(),
                        String.valueOf(config.isOnlyStreaming()));
                setProperty(
                        TEAMVIEWER_INCLUDE_ALIAS + config.getServiceId(),
                        String.valueOf(config.isIncludeAlias()));
                setProperty(
                        TEAMVIEWER_PERIODS_FOR_FULL_SEND + config.getServiceId(),
                        String.valueOf(config.getPeriodsForFullSend()));
                setProperty(
                	TEAMVIEWER_MAX_DAILY_ENABLED + config.getServiceId(), 
                	String.valueOf(config.isMaxDailyMessagesEnabled())
                );
                setProperty(
                        TEAMVIEWER_MAX_DAILY_MESSAGES + config.getServiceId(),
                        String.valueOf(config.getMaxDailyMessages()));
                setProperty(
                        TEAMVIEWER_GZIP_PAYLOAD + config.getServiceId(),
                        String.valueOf(config.isGzipPayload()));
                setProperty(
                        TEAMVIEWER_GZIP_COMMANDS + config.getServiceId(),
                        String.valueOf(config.isGzipCommands()));
                setProperty(
                	TEAMVIEWER_COMMAND_TOPIC_ENABLED + config.getServiceId(), 
                        String.valueOf(config.isCommandTopicEnabled()));
                setProperty(
                        TEAMVIEWER_QOS + config.getServiceId(), 
                        String.valueOf(config.getQOS()));
                // The authorization set is stored only after all properties are written. If any
                // earlier step throws, the keys already set stay changed, the exception is logged
                // and false is returned.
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
    public TeamviewerServiceConfiguration getServiceConfigurationIfExists(Integer serviceId) {
        try {
            // Here getInt and getBoolean are called without defaults. In Commons Configuration a
            // missing key makes them throw, so a service lacking a port, enabled flag, log time,
            // authorization id or disk space key ends in the catch block and yields null.
            Integer port = propConfig.getInt(TEAMVIEWER_PORT + serviceId);
            Boolean enabled = propConfig.getBoolean(TEAMVIEWER_ENABLED + serviceId);
            Integer logTimeDelay = propConfig.getInt(TEAMVIEWER_LOG_TIME + serviceId);
            // Topics, version and client id fall back to an empty string when absent; an empty
            // telemetry topic is rejected below.
            String telemetryTopic = propConfig.getString(TEAMVIEWER_TELEMETRY_TOPIC + serviceId, "");
            String alarmTopic = propConfig.getString(TEAMVIEWER_ALARMS_TOPIC + serviceId, "");
            String eventTopic = propConfig.getString(TEAMVIEWER_EVENTS_TOPIC + serviceId, "");
            String version = propConfig.getString(TEAMVIEWER_VERSION + serviceId, "");

            String clientId = propConfig.getString(TEAMVIEWER_CLIENT_ID + serviceId, "");
            String receivedCommandsTopic = propConfig.getString(TEAMVIEWER_RECEIVED_COMMANDS_TOPIC + serviceId, "");
            Integer authId = propConfig.getInt(TEAMVIEWER_AUTH_ID + serviceId);
            Integer diskSpace = propConfig.getInt(TEAMVIEWER_DISK_SPACE + serviceId);
            // Optional keys fall back to defaults when absent: sampling number 1, QoS 0, periods
            // for full send 10 and max daily messages 1000. This lets configurations saved before
            // these keys existed still load.
            Integer samplingNumber = propConfig.containsKey(TEAMVIEWER_SAMPLING_NO + serviceId) ? propConfig.getInt(TEAMVIEWER_SAMPLING_NO + serviceId) : 1;
            Integer qos = propConfig.containsKey(TEAMVIEWER_QOS + serviceId) ? propConfig.getInt(TEAMVIEWER_QOS + serviceId) : 0;
            Integer periods = propConfig.containsKey(TEAMVIEWER_PERIODS_FOR_FULL_SEND + serviceId) ? propConfig.getInt(TEAMVIEWER_PERIODS_FOR_FULL_SEND + serviceId) : 10;
            Integer maxDailyMessages = propConfig.containsKey(TEAMVIEWER_MAX_DAILY_MESSAGES + serviceId) ? propConfig.getInt(TEAMVIEWER_MAX_DAILY_MESSAGES + serviceId) : 1000;
            boolean customStudiesMinValue = propConfig.containsKey(TEAMVIEWER_CUSTOM_STUDIES_MINVAL + serviceId) ? propConfig.getBoolean(TEAMVIEWER_CUSTOM_STUDIES_MINVAL + serviceId) : false;
            boolean customStudiesMaxValue = propConfig.containsKey(TEAMVIEWER_CUSTOM_STUDIES_MAXVAL + serviceId) ? propConfig.getBoolean(TEAMVIEWER_CUSTOM_STUDIES_MAXVAL + serviceId) : false;
            boolean customStudiesAvgValue = propConfig.containsKey(TEAMVIEWER_CUSTOM_STUDIES_AVERAGEVAL + serviceId) ? propConfig.getBoolean(TEAMVIEWER_CUSTOM_STUDIES_AVERAGEVAL + serviceId) : false;
            boolean customStudiesstdDevValue = propConfig.containsKey(TEAMVIEWER_CUSTOM_STUDIES_STDDEVVAL + serviceId) ? propConfig.getBoolean(TEAMVIEWER_CUSTOM_STUDIES_STDDEVVAL + serviceId) : false;
            boolean isSaverTelemetry = propConfig.containsKey(TEAMVIEWER_SAVER_TELEMETRY + serviceId) ? propConfig.getBoolean(TEAMVIEWER_SAVER_TELEMETRY + serviceId) : false;
            boolean isCompleteTelemetry = propConfig.containsKey(TEAMVIEWER_COMPLETE_TELEMETRY + serviceId) ? propConfig.getBoolean(TEAMVIEWER_COMPLETE_TELEMETRY + serviceId) : false;
            boolean isJtsTelemetry = propConfig.containsKey(TEAMVIEWER_JTS_TELEMETRY + serviceId) ? propConfig.getBoolean(TEAMVIEWER_JTS_TELEMETRY + serviceId) : false;
            boolean isOnlyStreaming = propConfig.containsKey(TEAMVIEWER_ONLY_STREAMING + serviceId) ? propConfig.getBoolean(TEAMVIEWER_ONLY_STREAMING + serviceId) : false;
            boolean includeAlias = propConfig.containsKey(TEAMVIEWER_INCLUDE_ALIAS + serviceId) ? propConfig.getBoolean(TEAMVIEWER_INCLUDE_ALIAS + serviceId) : false;
            // The command topic flag defaults to true when its key is absent; every other optional
            // flag here defaults to false.
            boolean commandTopicEnabled = propConfig.containsKey(TEAMVIEWER_COMMAND_TOPIC_ENABLED + serviceId) ? propConfig.getBoolean(TEAMVIEWER_COMMAND_TOPIC_ENABLED + serviceId) : true;
            boolean maxDailyMessagesEnabled = propConfig.containsKey(TEAMVIEWER_MAX_DAILY_ENABLED + serviceId) ? 
        	    propConfig.getBoolean(TEAMVIEWER_MAX_DAILY_ENABLED + serviceId) : false;
            boolean isGzipPayload = propConfig.containsKey(TEAMVIEWER_GZIP_PAYLOAD + serviceId) ? propConfig.getBoolean(TEAMVIEWER_GZIP_PAYLOAD + serviceId) : false;
            boolean isGzipCommands = propConfig.containsKey(TEAMVIEWER_GZIP_COMMANDS + serviceId) ? propConfig.getBoolean(TEAMVIEWER_GZIP_COMMANDS + serviceId) : false;

            // The studies object is always built, from stored flags or false, so a loaded
            // configuration never has null custom studies even if the saved one did.
            CustomStudies studies = new CustomStudies(customStudiesMinValue, customStudiesMaxValue, customStudiesAvgValue, customStudiesstdDevValue);

            // Returning null here, like the catch block, tells the caller that no usable
            // configuration exists for this id. The caller cannot tell a missing service from one
            // with a bad value.
            if (port == null || enabled == null || logTimeDelay == null || StringUtils.isEmpty(telemetryTopic) || diskSpace == null || authId == null) {
                return null;
            }

            // The service type is fixed to TEAMVIEWER, whatever type was given when the
            // configuration was saved.
            TeamviewerServiceConfiguration config = new TeamviewerServiceConfiguration(serviceId, ServiceType.TEAMVIEWER, port, telemetryTopic, alarmTopic, eventTopic, receivedCommandsTopic, commandTopicEnabled, qos, version, clientId);
            config.setVersion(version);
            config.setClientId(clientId);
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
            // A stored authorization id whose set is no longer in the authorization service makes
            // the whole configuration count as missing.
            AuthorizationSet set = authService.getAuthorizationSet(authId);
            if (set == null) {
                return null;
            }

            config.setAuthorizationSet(set);
            return config;
        } catch (Exception e) {
             // Any conversion error, such as a non-numeric port or a non-boolean flag, is
             // swallowed here and reported as null.
             return null;
        }

    }

    @Override
    public boolean removeServiceConfigurationIfExists(Integer serviceId) {
        try {
            // Passing null through setProperty clears each key. This runs before the authorization
            // id is read, so if that read throws, these keys are already gone but the method
            // returns false.
            setProperty(TEAMVIEWER_SERVICE_ID + serviceId, null);
            setProperty(TEAMVIEWER_VERSION + serviceId, null);
            setProperty(TEAMVIEWER_CLIENT_ID + serviceId, null);
            setProperty(TEAMVIEWER_PORT + serviceId, null);
            setProperty(TEAMVIEWER_ENABLED + serviceId, null);
            setProperty(TEAMVIEWER_LOG_TIME + serviceId, null);
            setProperty(TEAMVIEWER_SAMPLING_NO + serviceId, null);
            setProperty(TEAMVIEWER_TELEMETRY_TOPIC + serviceId, null);
            setProperty(TEAMVIEWER_ALARMS_TOPIC + serviceId, null);
            setProperty(TEAMVIEWER_EVENTS_TOPIC + serviceId, null);
            setProperty(TEAMVIEWER_RECEIVED_COMMANDS_TOPIC + serviceId, null);
            setProperty(TEAMVIEWER_DISK_SPACE + serviceId, null);
            setProperty(TEAMVIEWER_CUSTOM_STUDIES_MINVAL + serviceId, null);
            setProperty(TEAMVIEWER_CUSTOM_STUDIES_MAXVAL + serviceId, null);
            setProperty(TEAMVIEWER_CUSTOM_STUDIES_AVERAGEVAL + serviceId, null);
            setProperty(TEAMVIEWER_CUSTOM_STUDIES_STDDEVVAL + serviceId, null);
            setProperty(TEAMVIEWER_SAVER_TELEMETRY + serviceId, null);
            setProperty(TEAMVIEWER_COMPLETE_TELEMETRY + serviceId, null);
            setProperty(TEAMVIEWER_JTS_TELEMETRY + serviceId, null);
            setProperty(TEAMVIEWER_ONLY_STREAMING + serviceId, null);
            setProperty(TEAMVIEWER_INCLUDE_ALIAS + serviceId, null);
            setProperty(TEAMVIEWER_PERIODS_FOR_FULL_SEND + serviceId, null);
            setProperty(TEAMVIEWER_COMMAND_TOPIC_ENABLED + serviceId, null);    
            setProperty(TEAMVIEWER_MAX_DAILY_ENABLED + serviceId, null);
            setProperty(TEAMVIEWER_MAX_DAILY_MESSAGES + serviceId, null);
            setProperty(TEAMVIEWER_GZIP_PAYLOAD + serviceId, null);
            setProperty(TEAMVIEWER_GZIP_COMMANDS + serviceId, null);
            setProperty(TEAMVIEWER_QOS + serviceId, null);
            

            // The authorization id must be read before its key is cleared on the next line, or the
            // linked set could no longer be found and removed. If the key is missing, getInt
            // throws and the method returns false, leaving the set in place.
            Integer authorizationSetId = propConfig.getInt(TEAMVIEWER_AUTH_ID + String.valueOf(serviceId));

            setProperty(TEAMVIEWER_AUTH_ID + String.valueOf(serviceId), null);

            // Removing the authorization set and persisting the authorization service happens only
            // for the set that this service referenced.
            if (authorizationSetId != null) {
                authService.removeAuthorizationSet(authorizationSetId);

                authService.persist();
            }

            //borrar cola persistida de datos
            String teamviewerBackupFile = "teamviewerQuequeBackupFile_" + serviceId;
            // The path is relative, so it resolves against the process working directory. For
            // service 3 the name is teamviewerQuequeBackupFile_3.
            File file = new File(teamviewerBackupFile);
            if (file.exists()) {
                try {
                    // A failed delete is ignored and the method still reports success, because the
                    // configuration keys are already cleared by this point.
                    file.delete();
                } catch (Exception e) {
                    ;
                }
            }

            return true;
        } catch (Exception e) {
            // False means an exception stopped the removal partway; keys cleared before that point
            // stay cleared.
            return false;
        }

    }

}
