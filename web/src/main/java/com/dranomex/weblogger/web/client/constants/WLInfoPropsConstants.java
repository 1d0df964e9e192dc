/*
 * Groups three dotted property-key strings as constants, and the class is abstract so it is never
 * instantiated directly.
 */
package com.dranomex.weblogger.web.client.constants;

public abstract class WLInfoPropsConstants {

  public static final String CLIENT_VERSION = "client.version";
  public static final String SN = "sn";
  public static final String HW_MODEL = "hw.model";
  
}
