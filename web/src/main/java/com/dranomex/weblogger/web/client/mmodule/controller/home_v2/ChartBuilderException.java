/*
 * Checked exception that toBufferedImage declares, carrying a message and optionally the
 * underlying cause.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

public class ChartBuilderException extends Exception {

  public ChartBuilderException(String message, Throwable cause) {
    super(message, cause);
  }

  public ChartBuilderException(String message) {
    super(message);
  }

}
