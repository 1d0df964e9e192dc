package com.dranomex.weblogger.yammer.utils;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper per le proprietà di configurazione di Yammer
 *
 */
public class YammerPropertiesConfiguration {

    /**
     * Static access only; there are no instances.
     */
    private YammerPropertiesConfiguration() {
    }

    /**
     * Ritorna l'istanza delle proprietà di WebLogger-core
     *
     * @return
     */
    private static PropertiesConfiguration getWebloggerCoreProperties() {
        // The configuration is looked up on every call; nothing is cached here.
        final WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
        return config.getConfig("weblogger-core.properties");
    }

    /**
     * Ritorna l'istanza delle proprietà di WebLogger
     *
     * @return
     */
    private static PropertiesConfiguration getWebloggerProperties() {
        final WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
        return config.getConfig("weblogger.properties");
    }

    /**
     * Ritorna il clientId dell'applicazione Yammer
     *
     * @return
     */
    public static String getClientId() {
        // String getters return null for a missing, empty or whitespace-only value, so callers
        // only need a null check.
        return StringUtils.stripToNull(getWebloggerProperties().getString("yammer.clientId", null));
    }

    /**
     * Imposta il clientid dell'applicazione Yammer
     *
     * @param clientId
     */
    public static void setClientId(String clientId) {
        // Blank input removes the key instead of storing an empty string. Other values are stored
        // without surrounding whitespace.
        if (StringUtils.isBlank(clientId)) {
            getWebloggerProperties().clearProperty("yammer.clientId");
        } else {
            getWebloggerProperties().setProperty("yammer.clientId", StringUtils.stripToEmpty(clientId));
        }
    }

    /**
     * Ritorna il client secret dell'applicazione Yammer
     *
     * @return
     */
    public static String getClientSecret() {
        return StringUtils.stripToNull(getWebloggerProperties().getString("yammer.clientSecret", null));
    }

    /**
     * Imposta il client secret dell'applicazione Yammer
     *
     * @param clientSecret
     */
    public static void setClientSecret(String clientSecret) {
        if (StringUtils.isBlank(clientSecret)) {
            getWebloggerProperties().clearProperty("yammer.clientSecret");
        } else {
            getWebloggerProperties().setProperty("yammer.clientSecret", StringUtils.stripToEmpty(clientSecret));
        }
    }

    /**
     * Ritorna l'user id dell'utente Yammer associato al device
     *
     * @return
     */
    public static Integer getUserId() {
        // Returns null when the key is missing. A non-integer value makes the configuration throw
        // a conversion exception.
        return getWebloggerProperties().getInteger("yammer.userID", null);
    }


    /**
     * Imposta l'user id dell'utente yammer associato al device
     *
     * @param userId
     */
    public static void setUserId(Integer userId) {
    	if (userId == null) {
            getWebloggerProperties().clearProperty("yammer.userID");
        } else {
            getWebloggerProperties().setProperty("yammer.userID", userId);
        }
    }

    /**
     * Ritorna il token di accesso associato al device
     *
     * @return
     */
    public static String getAccessToken() {
        return StringUtils.stripToNull(getWebloggerProperties().getString("yammer.accessToken", null));
    }

    /**
     * Imposta il token di accesso associato al device
     *
     * @param accessToken
     */
    public static void setAccessToken(String accessToken) {
        if (StringUtils.isBlank(accessToken)) {
            getWebloggerProperties().clearProperty("yammer.accessToken");
        } else {
            getWebloggerProperties().setProperty("yammer.accessToken", StringUtils.stripToEmpty(accessToken));
        }
    }

    /**
     * Indica se il servizio Yammer per gli allarmi è abilitato oppure no
     *
     * @return
     */
    public static boolean isYammerAlarmServiceEnabled() {
        // A missing key counts as disabled. The alarm flag is stored under
        // "yammer.serviceEnabled", not a key naming alarms.
        return getWebloggerProperties().getBoolean("yammer.serviceEnabled", false);
    }

    /**
     * Imposta l'opzione di abilitazione del servizio Yammer per gli allarmi
     *
     * @param enable
     */
    public static void setYammerAlarmServiceEnabled(boolean enable) {
        getWebloggerProperties().setProperty("yammer.serviceEnabled", enable);
    }

    /**
     * Indica se il servizio Yammer per i messaggi è abilitato oppure no
     *
     * @return
     */
    public static boolean isYammerMessageServiceEnabled() {
        return getWebloggerProperties().getBoolean("yammer.messageServiceEnabled", false);
    }

    /**
     * Imposta l'opzione di abilitazione del servizio Yammer per i messaggi
     *
     * @param enable
     */
    public static void setYammerMessageServiceEnabled(boolean enable) {
        getWebloggerProperties().setProperty("yammer.messageServiceEnabled", enable);
    }

    /**
     * Ritorna l'id del device legato a Yammer (da utilizzare come mittente dei messaggi)
     *
     * @return
     */
    public static Integer getDeviceId() {
        return getWebloggerProperties().getInteger("yammer.deviceId", null);
    }

    /**
     * Imposta l'id del device legato a Yammer (da utilizzare come mittente dei messaggi)
     *
     * @param deviceId
     */
    public static void setDeviceId(Integer deviceId) {
    	if (deviceId == null) {
            getWebloggerProperties().clearProperty("yammer.deviceId");
        } else {
            getWebloggerProperties().setProperty("yammer.deviceId", deviceId);
        }
    }

    /**
     * Ritorna l'ultimo message ID recuperato da Yammer
     *
     * @return
     */
    public static Long getLastMessageId() {
        // A missing key yields 0 rather than null, so callers never get null here.
        return getWebloggerProperties().getLong("yammer.messagePollerLastMessageId", 0L);
    }


    /**
     * Imposta il message ID
     *
     * @param messageId
     */
    public static void setMessageId(Long messageId) {
    	if (messageId == null) {
            getWebloggerProperties().clearProperty("yammer.messagePollerLastMessageId");
        } else {
            getWebloggerProperties().setProperty("yammer.messagePollerLastMessageId", messageId);
        }
    }

    /**
     * Ritorna la lista dei gruppi abilitati per Yammer
     *
     * @return
     */
    public static List<Integer> getYammerEnabledGroups() {
        // A missing key gives an empty list. Each entry is parsed with Integer.valueOf, so a
        // non-numeric entry throws NumberFormatException.
        List<Integer> groups = new ArrayList<Integer>();
        String[] groupsArray = getWebloggerProperties().getStringArray("yammer.enabled.groups");
        if (groupsArray != null) {
            for (String stringId : groupsArray) {
                groups.add(Integer.valueOf(stringId));
            }
        }
        return groups;
    }

    /**
     * Aggiunge o rimuove un gruppo dall'elenco dei gruppi abilitati per Yammer.
     *
     * @param groupId
     * @param add true per aggiungere il gruppo, false per rimuoverlo
     */
    public static void setYammerEnabledGroup(int groupId, boolean add) {
    	// Both branches read the whole list, change it and write it back. Adding a present group
    	// or removing an absent one leaves the property untouched.
    	if (add) {
    		addYammerEnabledGroup(groupId);
    	} else {
    		removeYammerEnabledGroup(groupId);
    	}
    }

    /**
     * Elimina la lista dei gruppi abilitati
     */
    public static void clearYammerEnabledGroups() {
    	getWebloggerProperties().clearProperty("yammer.enabled.groups");
    }

    /**
     * Aggiunge un gruppo all'elenco dei gruppi abilitati per Yammer.
     * Nel caso in cui il gruppo sia già presente in lista non viene fatto nulla
     *
     * @param groupId
     */
    private static void addYammerEnabledGroup(int groupId) {
        List<Integer> enabledGroups = getYammerEnabledGroups();
        // Keeps each id once. Enabled [3, 7] plus 7 stays [3, 7]; plus 9 becomes [3, 7, 9].
        if (!enabledGroups.contains(groupId)) {
            enabledGroups.add(Integer.valueOf(groupId));
            getWebloggerProperties().setProperty("yammer.enabled.groups", enabledGroups);
        }
    }

    /**
     * Rimuove un gruppo dall'elenco dei gruppi abilitati per Yammer.
     * Nel caso in cui il gruppo non sia presente in lista non viene fatto nulla
     *
     * @param groupId
     */
    private static void removeYammerEnabledGroup(int groupId) {
        List<Integer> enabledGroups = getYammerEnabledGroups();
        if (enabledGroups.contains(groupId)) {
            // The index is looked up from the boxed value so that remove takes a position. Passing
            // the int id directly would remove by index, e.g. id 1 from [3, 7] would drop 7.
            enabledGroups.remove(enabledGroups.indexOf(Integer.valueOf(groupId)));
            getWebloggerProperties().setProperty("yammer.enabled.groups", enabledGroups);
        }
    }

    /**
     * These getters read endpoint templates from weblogger-core.properties, while the per-device
     * values above live in weblogger.properties. All return null when unset or blank.
     */
    public static String getYammerLoginURL() {
        return StringUtils.stripToNull(getWebloggerCoreProperties().getString("yammer.login.url", null));
    }

    public static String getYammerAccessTokenURL() {
        return StringUtils.stripToNull(getWebloggerCoreProperties().getString("yammer.accessToken.url", null));
    }

    public static String getYammerGetMessageURL() {
        return StringUtils.stripToNull(getWebloggerCoreProperties().getString("yammer.getMessage.url", null));
    }

    public static String getYammerPostMessageURL() {
        return StringUtils.stripToNull(getWebloggerCoreProperties().getString("yammer.postMessage.url", null));
    }

    public static String getYammerRedirectURI() {
        return StringUtils.stripToNull(getWebloggerCoreProperties().getString("yammer.redirect.uri", null));
    }

    public static String getYammerCurrentUserInfoURL() {
        return StringUtils.stripToNull(getWebloggerCoreProperties().getString("yammer.userInfo.url", null));
    }
}
