package com.dranomex.weblogger.model.support;

/**
 * Lista delle possibili tipologie di notificatori di allarmi supportati dalla
 * WEBLogger.
 */
public final class NotifierTypes {

  /**
   * Each constant is the string key for one notifier type.
   */
  public static final String MAIL = "mail";
  public static final String SMS = "sms";
}
