/*
 * Static accessors over property files of the registered WebLoggerConfig.
 * weblogger-core.properties supplies the app credentials, the endpoint roots and the default
 * backup folder template. weblogger.properties holds the values changed at runtime: tokens, the
 * part-program sync flag, and the OneDrive backup flag and folder. Each call looks the
 * configuration up again through WebLoggerRegistry, so nothing is cached here.
 */
package com.dranomex.weblogger.msgraph;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.util.SystemUtils;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestione delle properties specifiche di MS Graph.
 */
public class MsGraphPropertiesConfiguration {

  private static final Logger log = LoggerFactory.getLogger(MsGraphPropertiesConfiguration.class);
  private static final String SN_PLACEHOLDER = "%SN%";
	
  private MsGraphPropertiesConfiguration() {}

  /**
   * Non utilizzare questo metodo, aggiungere metodi che restituiscano le proprieta
   * desiderate.
   * 
   * @return properties di weblogger-core del progetto
   */
  private static PropertiesConfiguration getWebloggerCoreProperties() {
    WebLoggerConfig webLoggerConfig = WebLoggerRegistry.get(WebLoggerConfig.class);
    return webLoggerConfig.getConfig("weblogger-core.properties");
  }

  /**
   * Non utilizzare questo metodo, aggiungere metodi che restituiscano le proprieta'
   * desiderate.
   * 
   * @return properties di weblogger.properties del progetto
   */
  private static PropertiesConfiguration getWebloggerProperties() {
    WebLoggerConfig webLoggerConfig = WebLoggerRegistry.get(WebLoggerConfig.class);
    return webLoggerConfig.getConfig("weblogger.properties");
  }

  private static PropertiesConfiguration getInfoProperties() {
    WebLoggerConfig webLoggerConfig = WebLoggerRegistry.get(WebLoggerConfig.class);
    return webLoggerConfig.getConfig("info.properties");
  }

  public static String getAppKey() {
    // No default is passed, so a missing key reads as null rather than as a blank string.
    return getWebloggerCoreProperties().getString("msgraph.appKey");
  }

  public static String getClientSecret() {
    return getWebloggerCoreProperties().getString("msgraph.clientSecret");
  }

  public static String getRedirectUri() {
    return getWebloggerCoreProperties().getString("msgraph.redirectUri");
  }

  public static boolean isPartProgramSyncEnabled() {
    // A missing key reads as false; the setter overwrites the flag with the boolean and never
    // removes it.
    return getWebloggerProperties().getBoolean("msgraph.partProgramSyncEnabled", false);
  }

  public static void setPartProgramSyncEnabled(boolean val) {
    getWebloggerProperties().setProperty("msgraph.partProgramSyncEnabled", val);
  }

  public static String getAccessToken() {
    // stripToNull makes a whitespace-only value read as null, which MsGraphService.init treats as
    // a missing token.
    return StringUtils.stripToNull(getWebloggerProperties().getString("msgraph.accessToken", null));
  }

  public static void setAccessToken(String val) {
    // A blank value removes the key instead of storing an empty string, which keeps the getter's
    // null-for-missing rule; otherwise " abc " is stored as "abc".
    if (StringUtils.isBlank(val)) {
      getWebloggerProperties().clearProperty("msgraph.accessToken");
    } else {
      getWebloggerProperties().setProperty("msgraph.accessToken", StringUtils.stripToEmpty(val));
    }
  }

  public static String getRefreshToken() {
    return StringUtils.stripToNull(getWebloggerProperties().getString("msgraph.refreshToken", null));
  }

  public static void setRefreshToken(String val) {
    if (StringUtils.isBlank(val)) {
      getWebloggerProperties().clearProperty("msgraph.refreshToken");
    } else {
      getWebloggerProperties().setProperty("msgraph.refreshToken", StringUtils.stripToEmpty(val));
    }
  }

  public static String getOrCreateBackupFolderName() {
    // A folder name already saved in weblogger.properties takes precedence, and nothing is
    // generated in that case.
    String folderName = StringUtils.stripToNull(getWebloggerProperties().getString("remoteBackup.onedrive.business.folder", null));
    if (folderName != null) {
      return folderName;
    }

    // Otherwise the name is derived from the core template and returned without being stored;
    // MsGraphService.persist writes it back later, which fixes the name for later calls.
    folderName =
        StringUtils.stripToNull(getWebloggerCoreProperties().getString("remoteBackup.onedrive.business.default.folder.template", null));
    String sn = SystemUtils.getSystemName();
    // replaceAll treats the placeholder as a regex, but it has no metacharacters, so it matches
    // literally: template "Backup_%SN%" with system name "WL01" gives "Backup_WL01".
    folderName = folderName.replaceAll(SN_PLACEHOLDER, sn);

    return folderName;
  }
  
  public static void setOneDriveBackupFolderName(String val) {
    if (StringUtils.isBlank(val)) {
      getWebloggerProperties().clearProperty("remoteBackup.onedrive.business.folder");
    } else {
      getWebloggerProperties().setProperty("remoteBackup.onedrive.business.folder", StringUtils.stripToEmpty(val));
    }
  }

  public static boolean isOneDriveBackupEnabled() {
    return getWebloggerProperties().getBoolean("remoteBackup.onedrive.business.enabled", false);
  }

  public static void setOneDriveBackupEnabled(boolean val) {
    getWebloggerProperties().setProperty("remoteBackup.onedrive.business.enabled", val);
  }

  public static String getMsGraphRoot() {
    // These are base URLs that MsGraphService appends paths to, such as "/token" or "/me/drive"; a
    // blank value reads as null.
    return StringUtils.stripToNull(getWebloggerCoreProperties().getString("msgraph.root", null));
  }

  public static String getMsLoginRoot() {
    return StringUtils.stripToNull(getWebloggerCoreProperties().getString("ms.login.root", null));
  }
}
