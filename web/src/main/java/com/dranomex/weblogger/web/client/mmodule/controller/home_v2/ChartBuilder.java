/*
 * Subclasses produce a BufferedImage through toBufferedImage, or throw ChartBuilderException on
 * failure.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import java.awt.image.BufferedImage;

public abstract class ChartBuilder {

  public abstract BufferedImage toBufferedImage() throws ChartBuilderException;

}
