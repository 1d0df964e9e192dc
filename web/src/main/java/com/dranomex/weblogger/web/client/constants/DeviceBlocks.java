/*
 * Holds the constant name string of the device block called System.
 */
package com.dranomex.weblogger.web.client.constants;

public class DeviceBlocks {

  public static final String SYSTEM_BLOCK_NAME = "System";

}
