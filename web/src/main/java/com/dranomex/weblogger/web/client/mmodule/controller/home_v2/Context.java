/*
 * Holds display and data settings read from the mhomev2.* keys of a PropertiesConfiguration, and
 * builds the two data providers from them. readProperties fills every setting field, with numeric
 * and boolean settings falling back to -1 or false when their key is absent. createCaches must run
 * after it, because it passes the loaded global id, event ids, window lengths and cache ages into
 * new OperatingDataProvider and ToolDataProvider instances. Other code then reads the values
 * through getters, and the two style getters also fill %X% and %Y% placeholders with coordinates.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Context {

  private static final Logger logger = LoggerFactory.getLogger(Context.class);

  /**
   * Visibility flags like this one default to false when their key is absent.
   */
  private boolean hide;
  private String machineEnergyGlobalId;
  private short idleEventId;
  private short opEventId;
  private short toolEventId;

  private boolean operatingHide;
  private boolean operatingTrendHide;
  /**
   * Cache ages and refresh times are in milliseconds, and windows and durations are in minutes, as
   * the keys name them; -1 means the key was absent.
   */
  private int operatingMaxCacheAgeMillis;
  private int operatingStatDurationMinutes;
  private int operatingEnergyPlotRefreshTimeMillis;
  private int operatingEnergyPlotDurationMinutes;

  private boolean toolHide;
  private int toolMaxCacheAgeMillis;
  private int toolStatDurationMinutes;
  private int toolPowerPlotRefreshTimeMillis;
  private int toolPowerPlotDurationMinutes;

  private boolean synConsumptionHide;
  private String[] synConsumptionParamGlobalIds;
  private String[] synConsumptionParamNames;
  private int[] synConsumptionParamPosX;
  private int[] synConsumptionParamPosY;
  /**
   * Style strings are stored with their comma-split parts rejoined; the param and caption styles
   * are templates whose %X% and %Y% markers are replaced in their getters.
   */
  private String synConsumptionParamStyle;
  private String synConsumptionParamLabelStyle;
  private String synConsumptionParamValueStyle;
  private String[] synConsumptionCaptionNames;
  private int[] synConsumptionCaptionPosX;
  private int[] synConsumptionCaptionPosY;
  private String synConsumptionCaptionStyle;
  private int synConsumptionRefreshTimeMillis;

  /**
   * Both providers stay null until createCaches runs.
   */
  private OperatingDataProvider operatingDataProvider;
  private ToolDataProvider toolDataProvider;

  public Context() {
  }

  /**
   * Reads every setting from pc, so it must run before createCaches and before any getter is
   * relied on. A blank machineEnergyGlobalId is only logged, so loading goes on and the blank id
   * later reaches both providers.
   */
  public void readProperties(PropertiesConfiguration pc) {
    hide = pc.getBoolean("mhomev2.hide", false);

    machineEnergyGlobalId = pc.getString("mhomev2.machineEnergyGlobalId", null);
    if (StringUtils.isBlank(machineEnergyGlobalId)) {
      logger.error("Bisogna specificare un valore per il machineEnergyGlobalId");
    }
    // Event ids fall back to -1 when missing, and the short getter converts the stored text to a
    // short.
    idleEventId = pc.getShort("mhomev2.idleEventId", (short) -1);
    opEventId = pc.getShort("mhomev2.opEventId", (short) -1);
    toolEventId = pc.getShort("mhomev2.toolEventId", (short) -1);

    operatingHide = pc.getBoolean("mhomev2.operating.hide", false);
    operatingTrendHide = pc.getBoolean("mhomev2.operating.trend.hide", false);
    operatingMaxCacheAgeMillis = pc.getInt("mhomev2.operating.maxCacheAgeMillis", -1);
    operatingStatDurationMinutes = pc.getInteger("mhomev2.operating.statDurationMinutes", -1);
    operatingEnergyPlotRefreshTimeMillis = pc.getInt("mhomev2.operating.energyPlot.refreshTimeMillis", -1);
    operatingEnergyPlotDurationMinutes = pc.getInteger("mhomev2.operating.energyPlot.durationMinutes", -1);

    toolHide = pc.getBoolean("mhomev2.tool.hide", false);
    toolMaxCacheAgeMillis = pc.getInt("mhomev2.tool.maxCacheAgeMillis", -1);
    toolStatDurationMinutes = pc.getInteger("mhomev2.tool.statDurationMinutes", -1);
    toolPowerPlotRefreshTimeMillis = pc.getInt("mhomev2.tool.powerPlot.refreshTimeMillis", -1);
    toolPowerPlotDurationMinutes = pc.getInteger("mhomev2.tool.powerPlot.durationMinutes", -1);

    synConsumptionHide = pc.getBoolean("mhomev2.synConsumption.hide", false);
    // Each array key is read separately, so each length comes from how many values that key lists,
    // and nothing here checks that the lengths match.
    synConsumptionParamGlobalIds = pc.getStringArray("mhomev2.synConsumption.param.globalIds");
    synConsumptionParamNames = pc.getStringArray("mhomev2.synConsumption.param.names");
    synConsumptionParamPosX = getIntegerArray(pc, "mhomev2.synConsumption.param.pos.x");
    synConsumptionParamPosY = getIntegerArray(pc, "mhomev2.synConsumption.param.pos.y");
    synConsumptionParamStyle = getComaString(pc, "mhomev2.synConsumption.param.style");
    synConsumptionParamLabelStyle = getComaString(pc, "mhomev2.synConsumption.param.label.style");
    synConsumptionParamValueStyle = getComaString(pc, "mhomev2.synConsumption.param.value.style");
    synConsumptionCaptionNames = pc.getStringArray("mhomev2.synConsumption.caption.names");
    synConsumptionCaptionPosX = getIntegerArray(pc, "mhomev2.synConsumption.caption.pos.x");
    synConsumptionCaptionPosY = getIntegerArray(pc, "mhomev2.synConsumption.caption.pos.y");
    synConsumptionCaptionStyle = getComaString(pc, "mhomev2.synConsumption.caption.style");
    synConsumptionRefreshTimeMillis = pc.getInt("mhomev2.synConsumption.refreshTimeMillis", -1);
  }

  /**
   * Converts each listed value of key to an int. An entry that fails to parse is logged and stored
   * as 0, so the array keeps its length: values 15 and x give {15, 0}. A missing key gives an
   * empty array.
   */
  private int[] getIntegerArray(PropertiesConfiguration pc, String key) {
    String[] strings = pc.getStringArray(key);
    int[] ints = new int[strings.length];
    for (int i = 0; i < strings.length; i++) {
      try {
        ints[i] = Integer.parseInt(strings[i]);
      } catch (Exception e) {
        logger.error("Impossibile parsare questo intero: {}", strings[i]);
        ints[i] = 0;
      }
    }
    return ints;
  }

  /**
   * PropertiesConfiguration splits a value at its list delimiter, a comma by default, so joining
   * the parts with commas restores a value that itself contains commas: parts a and b give a,b.
   */
  private String getComaString(PropertiesConfiguration pc, String key) {
    String[] strings = pc.getStringArray(key);
    return StringUtils.join(strings, ",");
  }

  /**
   * Builds new providers on each call, replacing earlier ones. The window is set before the max
   * age. With the default max age of -1, the cache age (now minus the last load time) is not at or
   * below it unless the clock goes back, so every provider update reloads from the database.
   */
  public void createCaches() {
    operatingDataProvider = new OperatingDataProvider(machineEnergyGlobalId,
            opEventId, idleEventId);
    operatingDataProvider.setCacheWindowMinutes(operatingStatDurationMinutes);
    operatingDataProvider.setMaxCacheAgeMillis(operatingMaxCacheAgeMillis);

    toolDataProvider = new ToolDataProvider(machineEnergyGlobalId, toolEventId,
            opEventId);
    toolDataProvider.setCacheWindowMinutes(toolStatDurationMinutes);
    toolDataProvider.setMaxCacheAgeMillis(toolMaxCacheAgeMillis);
  }

  public static Logger getLogger() {
    return logger;
  }

  public String getMachineEnergyGlobalId() {
    return machineEnergyGlobalId;
  }

  public short getIdleEventId() {
    return idleEventId;
  }

  public short getOpEventId() {
    return opEventId;
  }

  public short getToolEventId() {
    return toolEventId;
  }

  public int getOperatingMaxCacheAgeMillis() {
    return operatingMaxCacheAgeMillis;
  }

  public int getOperatingStatDurationMinutes() {
    return operatingStatDurationMinutes;
  }

  public int getOperatingEnergyPlotRefreshTimeMillis() {
    return operatingEnergyPlotRefreshTimeMillis;
  }

  public int getOperatingEnergyPlotDurationMinutes() {
    return operatingEnergyPlotDurationMinutes;
  }

  public int getToolMaxCacheAgeMillis() {
    return toolMaxCacheAgeMillis;
  }

  public int getToolStatDurationMinutes() {
    return toolStatDurationMinutes;
  }

  public int getToolPowerPlotRefreshTimeMillis() {
    return toolPowerPlotRefreshTimeMillis;
  }

  public int getToolPowerPlotDurationMinutes() {
    return toolPowerPlotDurationMinutes;
  }

  public String[] getSynConsumptionParamGlobalIds() {
    return synConsumptionParamGlobalIds;
  }

  public String[] getSynConsumptionParamNames() {
    return synConsumptionParamNames;
  }

  public int[] getSynConsumptionParamPosX() {
    return synConsumptionParamPosX;
  }

  public int[] getSynConsumptionParamPosY() {
    return synConsumptionParamPosY;
  }

  /**
   * Needs readProperties to have run, since the template is null before that. It replaces every
   * %X% and %Y% with the numbers: with x=10 and y=25, the template x=%X% y=%Y% becomes x=10 y=25.
   */
  public String getSynConsumptionParamStyle(int x, int y) {
    // %X% e %Y%
    String s = synConsumptionParamStyle;
    s = s.replaceAll("%X%", String.valueOf(x));
    s = s.replaceAll("%Y%", String.valueOf(y));
    return s;
  }

  public String getSynConsumptionParamLabelStyle() {
    return synConsumptionParamLabelStyle;
  }

  public String getSynConsumptionParamValueStyle() {
    return synConsumptionParamValueStyle;
  }

  public String[] getSynConsumptionCaptionNames() {
    return synConsumptionCaptionNames;
  }

  public int[] getSynConsumptionCaptionPosX() {
    return synConsumptionCaptionPosX;
  }

  public int[] getSynConsumptionCaptionPosY() {
    return synConsumptionCaptionPosY;
  }

  /**
   * Applies the same substitution as the param style, but to the caption template.
   */
  public String getSynConsumptionCaptionStyle(int x, int y) {
    // %X% e %Y%
    String s = synConsumptionCaptionStyle;
    s = s.replaceAll("%X%", String.valueOf(x));
    s = s.replaceAll("%Y%", String.valueOf(y));
    return s;
  }

  public int getSynConsumptionRefreshTimeMillis() {
    return synConsumptionRefreshTimeMillis;
  }

  public OperatingDataProvider getOperatingDataProvider() {
    return operatingDataProvider;
  }

  public ToolDataProvider getToolDataProvider() {
    return toolDataProvider;
  }

  public boolean isHide() {
    return hide;
  }

  public boolean isOperatingHide() {
    return operatingHide;
  }

  public boolean isOperatingTrendHide() {
    return operatingTrendHide;
  }

  public boolean isToolHide() {
    return toolHide;
  }

  public boolean isSynConsumptionHide() {
    return synConsumptionHide;
  }
}
