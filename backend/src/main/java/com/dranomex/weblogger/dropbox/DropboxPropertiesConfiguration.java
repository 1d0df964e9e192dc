package com.dranomex.weblogger.dropbox;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.Date;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility per la configurazione di Dropbox
 */
public class DropboxPropertiesConfiguration {
    /**
     * Only static accessors; the class is not meant to be instantiated.
     */
    private DropboxPropertiesConfiguration() {
        super();
    }

    /**
     * App-wide values such as the Dropbox app key and secret come from weblogger-core.properties.
     * The configuration is looked up in the registry on every call and never cached.
     */
    private static PropertiesConfiguration getWebloggerCoreProperties() {
        WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
        return config.getConfig("weblogger-core.properties");
    }

    /**
     * Per-installation values are read from and written to weblogger.properties: token, backup
     * folder and feature flags.
     */
    private static PropertiesConfiguration getWebloggerProperties() {
        WebLoggerConfig config = WebLoggerRegistry.get(WebLoggerConfig.class);
        return config.getConfig("weblogger.properties");
    }

    /**
     * Ritorna la chiave utilizzate dall'app client per la connessione a Dropbox
     */
    public static String getAppKey() {
        return getWebloggerCoreProperties().getString("dropbox.appKey");
    }

    /**
     * Ritorna il segreto utilizzato dall'app client per la connessione a Dropbox
     */
    public static String getAppSecret() {
        return getWebloggerCoreProperties().getString("dropbox.appSecret");
    }

    /**
     * Ritorna il token relativo all'utente. Questo DEVE essere un valore che
     * dipende dal tipo di autenticazione utilizzato!
     */
    public static String getToken() {
        // An empty or whitespace-only value reads as null. A single null check therefore covers
        // both "absent" and "blank", matching DropboxService.isAuthorized.
        return StringUtils.stripToNull(getWebloggerProperties().getString("dropbox.authToken", null));
    }

    /**
     * Imposta il token relativo all'utente. Questo DEVE essere un valore che
     * dipende dal tipo di autenticazione utilizzato!
     */
    public static void setToken(String token) {
        // A blank token removes the key instead of storing an empty string, so getToken returns
        // null afterwards.
        if (StringUtils.isBlank(token)) {
            getWebloggerProperties().clearProperty("dropbox.authToken");
        } else {
            // Stored trimmed. The result cannot be empty because blank input was handled above.
            getWebloggerProperties().setProperty("dropbox.authToken", StringUtils.stripToEmpty(token));
        }
    }

    /**
     * Recupera il path rappresentante la cartella di partenza in cui salvare il backup
     *
     * @return il path (ad esempio "folder1/folder2/backupfolder")
     */
    public static String getBackupFolder() {
        // Same null rule as getToken: missing or blank means no folder is configured.
        return StringUtils.stripToNull(getWebloggerProperties().getString("remoteBackup.dbx.folder", null));
    }

    /**
     * Imposta il path rappresentante la cartella di partenza in cui salvare il backup
     *
     * @param backupFolder come path (ad esempio "folder1/folder2/backupfolder")
     */
    public static void setBackupFolder(String backupFolder) {
        // A blank folder clears the key, so getBackupFolder returns null rather than "".
        if (StringUtils.isBlank(backupFolder)) {
            getWebloggerProperties().clearProperty("remoteBackup.dbx.folder");
        } else {
            getWebloggerProperties().setProperty("remoteBackup.dbx.folder", StringUtils.stripToEmpty(backupFolder));
        }
    }

    /**
     * Controlla se il servizio remoteBackup è abilitato
     *
     * @return true, se enabled
     */
    public static boolean isBackupEnabled() {
        // A missing key means disabled, so every remote backup feature is opt-in.
        return getWebloggerProperties().getBoolean("remoteBackup.dbx.enabled", false);
    }

    /**
     * Abilita l'estrazione del backup.
     *
     * @param enable true per abilitare, false per disabilitare
     */
    public static void setBackupEnabled(boolean enable) {
        getWebloggerProperties().setProperty("remoteBackup.dbx.enabled", enable);
    }

    /**
     * Controlla se la sincronizzazione dei programmi Fanuc è abilitata
     *
     * @return true, se abilitata
     */
    public static boolean isFanucPartProgramsSyncEnabled() {
        return getWebloggerProperties().getBoolean("remoteBackup.dbx.fanuc.partProgramSync.enabled", false);
    }

    /**
     * Abilita la sincronizzazione dei part program Fanuc
     *
     * @param enable true per abilitare, false per disabilitare
     */
    public static void setFanucPartProgramsSyncEnabled(boolean enable) {
        getWebloggerProperties().setProperty("remoteBackup.dbx.fanuc.partProgramSync.enabled", enable);
    }

    /**
     * Controlla se la sincronizzazione dei programmi di macchina è abilitata
     *
     * @return true, se abilitata
     */
    public static boolean isPartProgramsSyncEnabled() {
        // This key does not follow the vendor pattern "...partProgramSync.enabled".
        // setPartProgramsSyncEnabled must write the exact same string.
        return getWebloggerProperties().getBoolean("remoteBackup.dbx.partprograms.enabled", false);
    }

    /**
     * Controlla se la sincronizzazione dei programmi di macchina Heidenhain è abilitata
     *
     * @return true, se abilitata
     */
    public static boolean isHeidenhainPartProgramsSyncEnabled() {
        return getWebloggerProperties().getBoolean("remoteBackup.dbx.heidenhain.partProgramSync.enabled", false);
    }

    /**
     * Abilita la sincronizzazione dei programmi di macchina
     *
     * @param enable true per abilitare, false per disabilitare
     */
    public static void setPartProgramsSyncEnabled(boolean enable) {
        getWebloggerProperties().setProperty("remoteBackup.dbx.partprograms.enabled", enable);
    }

    /**
     * Abilita la sincronizzazione dei programmi di macchina Heidenhain
     *
     * @param enable true per abilitare, false per disabilitare
     */
    public static void setHeidenhainPartProgramsSyncEnabled(boolean enable) {
        getWebloggerProperties().setProperty("remoteBackup.dbx.heidenhain.partProgramSync.enabled", enable);
    }

    /**
     * Controlla se la sincronizzazione dei programmi di macchina Siemens è abilitata
     *
     * @return true, se abilitata
     */
    public static boolean isSiemensPartProgramsSyncEnabled() {
        return getWebloggerProperties().getBoolean("remoteBackup.dbx.siemens.partProgramSync.enabled", false);
    }

    /**
     * Abilita la sincronizzazione dei programmi di macchina Siemens
     *
     * @param enable true per abilitare, false per disabilitare
     */
    public static void setSiemensPartProgramsSyncEnabled(boolean enable) {
        getWebloggerProperties().setProperty("remoteBackup.dbx.siemens.partProgramSync.enabled", enable);
    }

    /**
     * Setta il tempo di partenza del backup impostato a adesso
     */
    public static void setStartTime() {
        // Stored as epoch milliseconds (Date.getTime), for example a value such as 1500000000000L.
        // No method in this class reads it back.
        getWebloggerProperties().setProperty("remoteBackup.dropbox.starttime", new Date().getTime());
    }
}
