/*
 * Maps each ServiceType to the store that holds its configurations and forwards one operation to
 * it: listing ids, creating an unsaved configuration, saving, deleting, looking up one
 * configuration and listing all of a type. Most public methods switch on the type and call the
 * static CFG store for that type, while getAuthorizationSetIdsList and getConfigurationOLD build a
 * fresh configuration manager per call instead. removeDevIdVariablesAuthFromConfigs visits every
 * store in turn, prunes one device's entries through the private helper, and saves only the
 * configurations it changed. The class keeps no instance state beyond the static logger, so the
 * stores are the only shared state and separate instances behave alike.
 */
package com.dranomex.weblogger.serviceconfig;

import com.dranomex.weblogger.configurationmanager.AwsConfigurationManager;
import com.dranomex.weblogger.configurationmanager.CumulocityMqttConfigurationManager;
import com.dranomex.weblogger.configurationmanager.HonoConfigurationManager;
import com.dranomex.weblogger.configurationmanager.IotCentralConfigurationManager;
import com.dranomex.weblogger.configurationmanager.IothubConfigurationManager;
import com.dranomex.weblogger.configurationmanager.MongodbConfigurationManager;
import com.dranomex.weblogger.configurationmanager.MqttConfigurationManager;
import com.dranomex.weblogger.configurationmanager.OpcuaConfigurationManager;
import com.dranomex.weblogger.configurationmanager.SqlConfigurationManager;
import com.dranomex.weblogger.configurationmanager.TeamviewerConfigurationManager;
import com.dranomex.weblogger.configurationmanager.ThingworxConfigurationManager;
import com.dranomex.weblogger.configurationmanager.VodafoneConfigurationManager;
import com.dranomex.weblogger.fileconfig.AWSCFG;
import com.dranomex.weblogger.fileconfig.CUMULOCITYCFG;
import com.dranomex.weblogger.fileconfig.HONOCFG;
import com.dranomex.weblogger.fileconfig.IOTCENTRALCFG;
import com.dranomex.weblogger.fileconfig.IOTHUBCFG;
import com.dranomex.weblogger.fileconfig.MONGODBCFG;
import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.fileconfig.OPCUACFG;
import com.dranomex.weblogger.fileconfig.SPLUNKCFG;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.fileconfig.TEAMVIEWERCFG;
import com.dranomex.weblogger.fileconfig.THINGWORXCFG;
import com.dranomex.weblogger.fileconfig.VODAFONECFG;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes each operation on service configurations to the per-type store or manager that matches a
 * ServiceType. MYSQL shares the SQL store wherever it is handled.
 */
public class ServiceConfigurationManager {
    /**
     * Used only when a store operation throws IOException: saveConfiguration and
     * removeConfiguration log the exception message, while removeDevIdVariablesAuthFromConfigs
     * logs a built text naming the device, the type and the service id.
     */
    protected static final Logger logger = LoggerFactory.getLogger(ServiceConfigurationManager.class);

    /**
     * Returns a new ArrayList filled from the store. Adding to or removing from the result does
     * not change the store's own list.
     */
    public List<Integer> getServicesIdsList(ServiceType serviceType) {
        // Exactly one case below fills this list, and every branch, including the default, returns
        // this same list.
        List<Integer> toReturn = new ArrayList<>();
        // A null serviceType throws NullPointerException at the switch. Any type not listed
        // returns an empty list rather than null.
        switch (serviceType) {
            case MQTT:
                // addAll copies the ids present at call time, so ids the store gains or loses
                // afterwards do not show up in a list already returned.
                toReturn.addAll(MQTTCFG.getAllMqttServiceConfigurationsServiceId());
                return toReturn;
            case HONO:
                toReturn.addAll(HONOCFG.getAllHonoServiceConfigurationsServiceId());
                return toReturn;
            case CUMULOCITY:
                toReturn.addAll(CUMULOCITYCFG.getAllCumulocityMqttServiceConfigurationsServiceId());
                return toReturn;
            case IOTHUB:
                toReturn.addAll(IOTHUBCFG.getAllIothubServiceConfigurationsServiceId());
                return toReturn;
            case SQL:
                toReturn.addAll(SQLCFG.getAllSqlServiceConfigurationsServiceId());
                return toReturn;
            case OPC_UA:
                toReturn.addAll(OPCUACFG.getAllOpcuaServiceConfigurationsServiceId());
                return toReturn;
            case AWS:
                toReturn.addAll(AWSCFG.getAllAwsServiceConfigurationsServiceId());
                return toReturn;
            case VODAFONE_INVENT:
                toReturn.addAll(VODAFONECFG.getAllVodafoneServiceConfigurationsServiceId());
                return toReturn;
            case THINGWORX:
                toReturn.addAll(THINGWORXCFG.getAllThingworxServiceConfigurationsServiceId());
                return toReturn;
            case IOTCENTRAL:
                toReturn.addAll(IOTCENTRALCFG.getAllIotCentralServiceConfigurationsServiceId());
                return toReturn;
            case TEAMVIEWER:
                toReturn.addAll(TEAMVIEWERCFG.getAllTeamviewerServiceConfigurationsServiceId());
                return toReturn;
            case MONGODB:
                toReturn.addAll(MONGODBCFG.getAllMongodbServiceConfigurationsServiceId());
                return toReturn;
            case SPLUNK:
                toReturn.addAll(SPLUNKCFG.getAllSplunkServiceConfigurationsServiceId());
                return toReturn;

            // MYSQL has no case here, so it falls to this default and gets an empty list, although
            // removeConfiguration, getConfiguration and getAllConfigByType route MYSQL to the SQL
            // store whose ids the SQL case returns.
            default:
                return toReturn;
        }
    }

    /**
     * Builds a new configuration manager on every call instead of reading the static stores used
     * elsewhere in this class.
     */
    @Deprecated
    public List<Integer> getAuthorizationSetIdsList(ServiceType serviceType) {
        List<Integer> toReturn = new ArrayList<>();
        // As in getServicesIdsList, a null serviceType throws NullPointerException at this switch,
        // and the result is a new list the caller may change freely.
        switch (serviceType) {
            case MQTT:
                // Each case creates its manager, reads the ids once and keeps no reference to it,
                // so every call repeats the construction.
                toReturn.addAll(new MqttConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case HONO:
                toReturn.addAll(new HonoConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case CUMULOCITY:
                toReturn.addAll(new CumulocityMqttConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case IOTHUB:
                toReturn.addAll(new IothubConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case SQL:
                // MYSQL has no case in this switch either, so asking with MYSQL returns an empty
                // list rather than the SQL manager's ids.
                toReturn.addAll(new SqlConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case OPC_UA:
                toReturn.addAll(new OpcuaConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case AWS:
                toReturn.addAll(new AwsConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case VODAFONE_INVENT:
                toReturn.addAll(new VodafoneConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case THINGWORX:
                toReturn.addAll(new ThingworxConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case TEAMVIEWER:
                toReturn.addAll(new TeamviewerConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            case MONGODB:
                toReturn.addAll(new MongodbConfigurationManager().getAuthorizationSetIds());
                return toReturn;
            // Types not listed above, such as IOTCENTRAL and SPLUNK, return an empty list.
            default:
                return toReturn;
        }
    }

    /**
     * Creates an object of the subclass matching the type, with a clock-derived id, but writes
     * nothing to any store; saveConfiguration is the method here that persists it.
     */
    public ServiceConfiguration createConfig(ServiceType serviceType) {
        // The id comes from the clock, not from the ids already stored. intValue keeps only the
        // low 32 bits of the nanosecond count, so the result can be negative. For example, a count
        // of 4294967297 (2^32 + 1) becomes 1, and 4294967295 (2^32 - 1) becomes -1.
        int newServiceId = new Long(System.nanoTime()).intValue();
        // Flips a negative value to positive, so -1 from the example becomes 1.
        int serviceIdx = (newServiceId < 0) ? newServiceId * (-1) : newServiceId;
        // Switching on a null serviceType throws NullPointerException.
        switch (serviceType) {
            // Every case passes the requested serviceType through unchanged, so the new object's
            // type always equals the argument, and saveConfiguration later routes it back to the
            // store for that type.
            case MQTT:
                return new MqttServiceConfiguration(serviceIdx, serviceType);
            case HONO:
                return new HonoServiceConfiguration(serviceIdx, serviceType);
            case CUMULOCITY:
                return new CumulocityMqttServiceConfiguration(serviceIdx, serviceType);
            case IOTHUB:
                return new IothubServiceConfiguration(serviceIdx, serviceType);
            case SQL:
                return new SqlServiceConfiguration(serviceIdx, serviceType);
            case OPC_UA:
                return new OpcuaServiceConfiguration(serviceIdx, serviceType);
            case AWS:
                return new AwsServiceConfiguration(serviceIdx, serviceType);
            case VODAFONE_INVENT:
                return new VodafoneServiceConfiguration(serviceIdx, serviceType);
            case THINGWORX:
                return new ThingworxServiceConfiguration(serviceIdx, serviceType);
            case IOTCENTRAL:
                return new IotCentralServiceConfiguration(serviceIdx, serviceType);
            case TEAMVIEWER:
                return new TeamviewerServiceConfiguration(serviceIdx, serviceType);
            case MONGODB:
                return new MongodbServiceConfiguration(serviceIdx, serviceType);
            case SPLUNK:
                return new SplunkServiceConfiguration(serviceIdx, serviceType);

            // Any type without a case produces null here, so callers must check the result before
            // using it.
            default:
                break;
        }
        // Reached only from the default branch, since every case returns. MYSQL is such a type
        // here: createConfig(MYSQL) returns null even though lookups and deletes route MYSQL to
        // the SQL store.
        return null;
    }

    /**
     * Removes, in place, every entry of the device from each list in the set. An entry belongs to
     * the device when it starts with "G_" followed by devId and "_". Returns true only if at least one
     * entry was removed, so the caller can skip saving unchanged sets.
     */
    private boolean removeAllDevVariablesFromAuthSet(AuthorizationSet set, int devId) {
        // One iterator variable serves all eight lists, and each block assigns a fresh iterator
        // before walking its own list.
        Iterator<String> it;
        // Once set to true it is never reset, so a single removal in any of the eight lists makes
        // the method return true.
        boolean touched = false;

        // A null list is skipped rather than treated as empty. The set itself must not be null, or
        // the first getter throws.
        if (set.getReadablesList() != null) {
            it = set.getReadablesList().iterator();
            while (it.hasNext()) {
                // A null element in a list throws NullPointerException at startsWith, ending the
                // method and leaving pruned whichever lists it has already pruned.
                String glbId = it.next();
                // For devId 5 the prefix is G_5_. G_5_12 is removed, while G_51_3 and G_15_5 stay,
                // because the underscore after the id stops 5 from matching the start of 51. For
                // devId -3 the prefix becomes G_-3_.
                if (glbId.startsWith("G_" + devId + "_")) {
                    // Removes through the iterator so the loop can keep walking the same list.
                    // Calling remove on the list directly here would throw
                    // ConcurrentModificationException.
                    it.remove();
                    // it.remove changes the very list the getter returned. A list that does not
                    // support removal throws UnsupportedOperationException here.
                    touched = true;
                }
            }
        }
        // The same prefix rule is applied to each of the custom study lists, then to alarmables
        // and writables.
        if (set.getCustomStudiesActualValueEnabledList() != null) {
            it = set.getCustomStudiesActualValueEnabledList().iterator();
            while (it.hasNext()) {
                String glbId = it.next();
                if (glbId.startsWith("G_" + devId + "_")) {
                    it.remove();
                    touched = true;
                }
            }
        }
        if (set.getCustomStudiesAverageValueEnabledList() != null) {
            it = set.getCustomStudiesAverageValueEnabledList().iterator();
            while (it.hasNext()) {
                String glbId = it.next();
                if (glbId.startsWith("G_" + devId + "_")) {
                    it.remove();
                    touched = true;
                }
            }
        }
        if (set.getCustomStudiesMaxValueEnabledList() != null) {
            it = set.getCustomStudiesMaxValueEnabledList().iterator();
            while (it.hasNext()) {
                String glbId = it.next();
                if (glbId.startsWith("G_" + devId + "_")) {
                    it.remove();
                    touched = true;
                }
            }
        }
        if (set.getCustomStudiesMinValueEnabledList() != null) {
            it = set.getCustomStudiesMinValueEnabledList().iterator();
            while (it.hasNext()) {
                String glbId = it.next();
                if (glbId.startsWith("G_" + devId + "_")) {
                    it.remove();
                    touched = true;
                }
            }
        }
        if (set.getCustomStudiesStdDevValueEnabledList() != null) {
            it = set.getCustomStudiesStdDevValueEnabledList().iterator();
            while (it.hasNext()) {
                String glbId = it.next();
                if (glbId.startsWith("G_" + devId + "_")) {
                    it.remove();
                    touched = true;
                }
            }
        }
        // Alarmables and writables use the same prefix test, so one device id loses its read,
        // study, alarm and write entries in one call.
        if (set.getAlarmablesList() != null) {
            it = set.getAlarmablesList().iterator();
            while (it.hasNext()) {
                String glbId = it.next();
                if (glbId.startsWith("G_" + devId + "_")) {
                    it.remove();
                    touched = true;
                }
            }
        }
        if (set.getWritablesList() != null) {
            it = set.getWritablesList().iterator();
            while (it.hasNext()) {
                String glbId = it.next();
                if (glbId.startsWith("G_" + devId + "_")) {
                    it.remove();
                    touched = true;
                }
            }
        }
        // A set whose lists are all null, or that holds no matching entries, returns false, and
        // the caller then skips the save.
        return touched;
    }

    /**
     * Strips the device's variables from the authorization set of every stored configuration of
     * every type. A null authorization set on any configuration throws NullPointerException and
     * stops the walk, leaving later services unchanged.
     */
    public void removeDevIdVariablesAuthFromConfigs(int deviceId) {
        // for AWS
        for (ServiceConfiguration config : AWSCFG.getAllAwsServiceConfigurations()) {
            // Only configurations that actually lost an entry are saved, so unchanged ones are
            // never rewritten.
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                // A failed save is only logged. The loop moves on to the next configuration, and
                // the entries already removed from this configuration's set are not put back.
                try {
                    // save receives the same configuration object whose set was just pruned, so
                    // the reduced lists are what gets written for this service.
                    AWSCFG.save(config);
                } catch (IOException e) {
                    // The exception object is not passed to the logger, so its message and stack
                    // trace do not appear in this line.
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service AWS " + config.getServiceId());
                }
            }
        }
        // for MQTT
        for (ServiceConfiguration config : MQTTCFG.getAllMqttServiceConfigurations()) {
            // Each following store repeats the AWS steps: prune, then save through that same store
            // only when the helper reports a change.
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    MQTTCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service MQTT " + config.getServiceId());
                }
            }
        }
        // for HONO
        for (ServiceConfiguration config : HONOCFG.getAllHonoServiceConfigurations()) {
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    HONOCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service HONO " + config.getServiceId());
                }
            }
        }
        // for CUMULOCITY
        for (ServiceConfiguration config : CUMULOCITYCFG.getAllCumulocityMqttServiceConfigurations()) {
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    CUMULOCITYCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service CUMULOCITY " + config.getServiceId());
                }
            }
        }
        // for IOTHUB
        for (ServiceConfiguration config : IOTHUBCFG.getAllIothubServiceConfigurations()) {
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    IOTHUBCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service IOTHUB " + config.getServiceId());
                }
            }
        }
        // for SQL
        for (ServiceConfiguration config : SQLCFG.getAllSqlServiceConfigurations()) {
            // SQL is pruned once here, with no separate MYSQL pass. removeConfiguration,
            // getConfiguration and getAllConfigByType route MYSQL to this same SQL store.
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    SQLCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service SQL " + config.getServiceId());
                }
            }
        }
        // for OPCUA
        for (ServiceConfiguration config : OPCUACFG.getAllOpcuaServiceConfigurations()) {
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    OPCUACFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service OPCUA " + config.getServiceId());
                }
            }
        }
        // for VODAFONE
        for (ServiceConfiguration config : VODAFONECFG.getAllVodafoneServiceConfigurations()) {
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    VODAFONECFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service VODAFONE " + config.getServiceId());
                }
            }
        }
        // for THINGWORX
        for (ServiceConfiguration config : THINGWORXCFG.getAllThingworxServiceConfigurations()) {
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    THINGWORXCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service THINGWORX " + config.getServiceId());
                }
            }
        }
        // for IOTCENTRAL
        for (ServiceConfiguration config : IOTCENTRALCFG.getAllIotCentralServiceConfigurations()) {
            // IOTCENTRAL is pruned here, although getAuthorizationSetIdsList has no IOTCENTRAL
            // case.
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    IOTCENTRALCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service IOTCENTRAL " + config.getServiceId());
                }
            }
        }
        // for TEAMVIEWER
        for (ServiceConfiguration config : TEAMVIEWERCFG.getAllTeamviewerServiceConfigurations()) {
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    TEAMVIEWERCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service TEAMVIEWER " + config.getServiceId());
                }
            }
        }
        // for MONGODB
        for (ServiceConfiguration config : MONGODBCFG.getAllMongodbServiceConfigurations()) {
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    MONGODBCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service MONGODB " + config.getServiceId());
                }
            }
        }
        // for SPLUNK
        for (ServiceConfiguration config : SPLUNKCFG.getAllSplunkServiceConfigurations()) {
            // SPLUNK, the last store walked, is pruned here even though getConfigurationOLD never
            // searches the SPLUNK store.
            if (removeAllDevVariablesFromAuthSet(config.getAuthorizationSet(), deviceId)) {
                try {
                    SPLUNKCFG.save(config);
                } catch (IOException e) {
                    logger.error("Error removing all variables of deviceId " + deviceId + " from authorizationSet of service SPLUNK " + config.getServiceId());
                }
            }
        }
    }

    /**
     * A null configuration is ignored. An IOException from the store is logged with its message
     * only and reported as false.
     */
    public boolean saveConfiguration(ServiceConfiguration serviceConfig) {
        // The configuration's own getServiceType picks the store, so the object is written to the
        // store of its type field, not of its class.
        if (serviceConfig != null) {
            // A null getServiceType throws NullPointerException at the switch. Only IOException is
            // caught below, so that exception reaches the caller.
            try {
                // A configuration whose type has no case is not written anywhere, and no error is
                // raised.
                switch (serviceConfig.getServiceType()) {
                    case MQTT:
                        MQTTCFG.save(serviceConfig);
                        break;
                    case HONO:
                        HONOCFG.save(serviceConfig);
                        break;
                    case CUMULOCITY:
                        CUMULOCITYCFG.save(serviceConfig);
                        break;
                    case IOTHUB:
                        IOTHUBCFG.save(serviceConfig);
                        break;
                    case SQL:
                        SQLCFG.save(serviceConfig);
                        break;
                    case OPC_UA:
                        OPCUACFG.save(serviceConfig);
                        break;
                    case AWS:
                        AWSCFG.save(serviceConfig);
                        break;
                    case VODAFONE_INVENT:
                        VODAFONECFG.save(serviceConfig);
                        break;
                    case THINGWORX:
                        THINGWORXCFG.save(serviceConfig);
                        break;
                    case IOTCENTRAL:
                        IOTCENTRALCFG.save(serviceConfig);
                        break;
                    case TEAMVIEWER:
                        TEAMVIEWERCFG.save(serviceConfig);
                        break;
                    case MONGODB:
                        MONGODBCFG.save(serviceConfig);
                        break;
                    case SPLUNK:
                        SPLUNKCFG.save(serviceConfig);
                        break;

                    // MYSQL lands here, so a configuration typed MYSQL is not saved, while
                    // removeConfiguration and getConfiguration look MYSQL up in SQLCFG.
                    default:
                        break;
                }
            } catch (IOException e) {
                // Only the message text is logged, without the stack trace.
                logger.error(e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Returns false when either argument is null, when the store throws IOException, or when the
     * type has no case. Otherwise it returns whatever the store's delete reports.
     */
    public boolean removeConfiguration(Integer serviceId, ServiceType type) {
        // Checking both arguments first keeps the switch from throwing NullPointerException on a
        // null type and keeps the int cast from throwing it on a null id.
        if (serviceId != null && type != null) {
            try {
                switch (type) {
                    case MQTT:
                        // The explicit cast unboxes the non-null Integer for the int-taking
                        // delete.
                        return MQTTCFG.delete((int) serviceId);
                    case HONO:
                        return HONOCFG.delete((int) serviceId);
                    case CUMULOCITY:
                        return CUMULOCITYCFG.delete((int) serviceId);
                    case IOTHUB:
                        return IOTHUBCFG.delete((int) serviceId);
                    case SQL:
                        return SQLCFG.delete((int) serviceId);
                    case OPC_UA:
                        return OPCUACFG.delete((int) serviceId);
                    case AWS:
                        return AWSCFG.delete((int) serviceId);
                    case VODAFONE_INVENT:
                        return VODAFONECFG.delete((int) serviceId);
                    case THINGWORX:
                        return THINGWORXCFG.delete((int) serviceId);
                    case IOTCENTRAL:
                        return IOTCENTRALCFG.delete((int) serviceId);
                    case TEAMVIEWER:
                        return TEAMVIEWERCFG.delete((int) serviceId);
                    case MONGODB:
                        return MONGODBCFG.delete((int) serviceId);
                    case SPLUNK:
                        return SPLUNKCFG.delete((int) serviceId);
                    // MYSQL deletes from the SQL store, the same store as the SQL case.
                    case MYSQL:
                        return SQLCFG.delete((int) serviceId);
                    default:
                        break;
                }
            } catch (IOException e) {
                // A store IOException becomes false, which callers cannot tell apart from the
                // false returned for null arguments or a type with no case.
                logger.error(e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Searches the stores one after another and returns the first match. If the same id exists
     * under two types, the one checked earlier wins. A null id returns null without any lookup.
     */
    public ServiceConfiguration getConfigurationOLD(Integer serviceId) {
        ServiceConfiguration serviceConfiguration = null;
        if (serviceId != null) {
            // Each lookup creates a fresh manager instance. Nothing is cached between calls.
            serviceConfiguration = new MqttConfigurationManager().getServiceConfigurationIfExists(serviceId);
            if (serviceConfiguration == null) {
                // Each fallback runs only while nothing has been found, so no store after a match
                // is queried.
                serviceConfiguration = new HonoConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }

            if (serviceConfiguration == null) {
                serviceConfiguration = new IothubConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }

            if (serviceConfiguration == null) {
                serviceConfiguration = new CumulocityMqttConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }

            if (serviceConfiguration == null) {
                serviceConfiguration = new SqlConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }
            if (serviceConfiguration == null) {
                serviceConfiguration = new OpcuaConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }
            if (serviceConfiguration == null) {
                serviceConfiguration = new AwsConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }
            if (serviceConfiguration == null) {
                serviceConfiguration = new ThingworxConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }
            if (serviceConfiguration == null) {
                serviceConfiguration = new IotCentralConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }
            if (serviceConfiguration == null) {
                serviceConfiguration = new VodafoneConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }
            if (serviceConfiguration == null) {
                serviceConfiguration = new TeamviewerConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }
            if (serviceConfiguration == null) {
                // MONGODB is the last store searched. SPLUNK is not searched at all, so an id held
                // only by the SPLUNK store returns null.
                serviceConfiguration = new MongodbConfigurationManager().getServiceConfigurationIfExists(serviceId);
            }
        }
        // Null when the id is null or when no searched store holds it.
        return serviceConfiguration;
    }

    /**
     * Looks up a single store chosen by the type. This avoids the type-by-type search in
     * getConfigurationOLD, so ids repeated across types cannot collide. A null argument returns
     * null.
     */
    public ServiceConfiguration getConfiguration(Integer serviceId, ServiceType serviceType) {
        // Both arguments are checked before the switch, so a null yields null instead of
        // NullPointerException.
        if (serviceId != null && serviceType != null) {
            switch (serviceType) {
                case MQTT:
                    // Whatever the store returns is passed straight to the caller without further
                    // checks.
                    return MQTTCFG.getConfiguration(serviceId);
                case HONO:
                    return HONOCFG.getConfiguration(serviceId);
                case CUMULOCITY:
                    return CUMULOCITYCFG.getConfiguration(serviceId);
                case IOTHUB:
                    return IOTHUBCFG.getConfiguration(serviceId);
                case SQL:
                    return SQLCFG.getConfiguration(serviceId);
                case OPC_UA:
                    return OPCUACFG.getConfiguration(serviceId);
                case AWS:
                    return AWSCFG.getConfiguration(serviceId);
                case VODAFONE_INVENT:
                    return VODAFONECFG.getConfiguration(serviceId);
                case THINGWORX:
                    return THINGWORXCFG.getConfiguration(serviceId);
                case IOTCENTRAL:
                    return IOTCENTRALCFG.getConfiguration(serviceId);
                case TEAMVIEWER:
                    return TEAMVIEWERCFG.getConfiguration(serviceId);
                case MONGODB:
                    return MONGODBCFG.getConfiguration(serviceId);
                case SPLUNK:
                    return SPLUNKCFG.getConfiguration(serviceId);
                // MYSQL reads from the SQL store, so a MYSQL lookup can return a configuration
                // saved under SQL.
                case MYSQL:
                    return SQLCFG.getConfiguration(serviceId);
                default:
                    // A type without a case leaves the switch and reaches the null return below.
                    break;
            }

        }
        return null;
    }

    /**
     * A null serviceType throws NullPointerException at the switch. A type without a case gets a
     * new empty list rather than null.
     */
    public List<ServiceConfiguration> getAllConfigByType(ServiceType serviceType) {
        switch (serviceType) {
            case MQTT:
                // Apart from VODAFONE_INVENT, each case returns the store's own result object, so
                // whether changes to it reach the store depends on that store.
                return MQTTCFG.getAllMqttServiceConfigurations();
            case HONO:
                return HONOCFG.getAllHonoServiceConfigurations();
            case CUMULOCITY:
                return CUMULOCITYCFG.getAllCumulocityMqttServiceConfigurations();
            case IOTHUB:
                return IOTHUBCFG.getAllIothubServiceConfigurations();
            case SQL:
                return SQLCFG.getAllSqlServiceConfigurations();
            case OPC_UA:
                return OPCUACFG.getAllOpcuaServiceConfigurations();
            case AWS:
                return AWSCFG.getAllAwsServiceConfigurations();
            case THINGWORX:
                return THINGWORXCFG.getAllThingworxServiceConfigurations();
            case IOTCENTRAL:
                return IOTCENTRALCFG.getAllIotCentralServiceConfigurations();
            case TEAMVIEWER:
                return TEAMVIEWERCFG.getAllTeamviewerServiceConfigurations();
            case MONGODB:
                return MONGODBCFG.getAllMongodbServiceConfigurations();
            case SPLUNK:
                return SPLUNKCFG.getAllSplunkServiceConfigurations();
            case VODAFONE_INVENT:
                // This case alone copies into a new ArrayList, so adding or removing entries in
                // the result leaves VODAFONECFG's list unchanged.
                return new ArrayList<ServiceConfiguration>(VODAFONECFG.getAllVodafoneServiceConfigurations());

            // MYSQL returns the same SQL store list as the SQL case.
            case MYSQL:
                return SQLCFG.getAllSqlServiceConfigurations();
            default:
                // Each call builds a new empty list, so callers may add to it without affecting
                // any store or any later call.
                return new ArrayList<ServiceConfiguration>();

        }
    }

}
