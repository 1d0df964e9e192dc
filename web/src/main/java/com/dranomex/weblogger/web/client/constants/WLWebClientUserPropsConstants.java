/*
 * Declares the keys looked up in the web client's user properties, one String constant per
 * setting, and holds no state. Keys without a prefix cover home page, slideshow, report, synoptics
 * and id-counter settings. Keys starting with mhome. or mhomev2. group the machine home page
 * settings into sections, and many key texts carry their unit, as in maxCacheAgeMillis or
 * durationMinutes. Changing a value here changes which stored entry is read, so existing
 * properties files would no longer match.
 */
package com.dranomex.weblogger.web.client.constants;

public abstract class WLWebClientUserPropsConstants {

  public static final String USE_CUSTOM_HOME_BG = "useCustomHomeBackground";
  public static final String SHOW_CUSTOM_HOME_MESSAGE = "showCustomHomeMessage";
  public static final String COMPANY_LOGO_LINK = "companyLogoLink";
  /**
   * TimerUtil reads this key with getInt and a default of 5000, and uses the result as the timer
   * delay in milliseconds.
   */
  public static final String REFRESH_INTERVAL = "screenData.refreshInterval";

  public static final String HOME_PAGE_IRR_GLOBAL_ID = "homePageIrrGlobalId";
  public static final String HOME_PAGE_SLIDESHOW_ENABLE = "homePageSlideShowEnable";
  public static final String HOME_PAGE_SLIDESHOW_IMAGES = "homePageSlideShowImages";
  public static final String HOME_PAGE_SLIDESHOW_CYCLING_TIME = "homePageSlideShowCyclingTime";
  public static final String UTF_REPORT_SEND = "utfReportSend";
  public static final String SYNOPTICS_CYCLING = "synopticsCycling";
  public static final String SYNOPTICS_CYCLING_TIME = "synopticsCyclingTime";
  /**
   * The two next-id keys and hiddenXmod are plain names with no section prefix, like the home page
   * keys above.
   */
  public static final String NEXT_DEVICE_ID_PROP = "nextDeviceId";
  public static final String NEXT_SYNOPTIC_ID_PROP = "nextSynopticId";
  public static final String HIDDEN_XMOD_PROP = "hiddenXmod";
  public static final String HOME_PAGE_IRR_AXIS_MAX = "homePageIrrAxisMax";
  public static final String HOME_PAGE_POWER_AXIS_MAX = "homePagePowerAxisMax";
  /**
   * The mhome. prefix cannot match the mhomev2. keys below, because the character after mhome
   * differs, so the two sets stay apart when listed by prefix.
   */
  public static final String MACHINE_HOME_PAGE_HIDE = "mhome.hide";
  /**
   * This key has no mhome. prefix, so a prefix-based lookup of machine home page settings would
   * not include it.
   */
  public static final String MACHINE_HOME_PAGE_CHART_REFRESH_TIME = "energyChart.refreshTime";

  public static final String MACHINE_HOME_PAGE_V2_HIDE = "mhomev2.hide";
  /**
   * The v2 page takes its machine energy source as a global id stored under this key.
   */
  public static final String MACHINE_HOME_PAGE_V2_MACHINE_ENERGY_GLOBAL_ID = "mhomev2.machineEnergyGlobalId";

  /**
   * Three event-id keys, one each for the idle, operating and tool sections, all under mhomev2.
   */
  public static final String MACHINE_HOME_PAGE_V2_IDLE_EVENT_ID = "mhomev2.idleEventId";
  public static final String MACHINE_HOME_PAGE_V2_OP_EVENT_ID = "mhomev2.opEventId";
  public static final String MACHINE_HOME_PAGE_V2_TOOL_EVENT_ID = "mhomev2.toolEventId";

  /**
   * The operating, tool and synConsumption sections each have their own hide key, followed by
   * cache, duration and refresh keys under the section's prefix.
   */
  public static final String MACHINE_HOME_PAGE_V2_OPERATING_HIDE = "mhomev2.operating.hide";
  public static final String MACHINE_HOME_PAGE_V2_OPERATING_TREND_HIDE = "mhomev2.operating.trend.hide";
  public static final String MACHINE_HOME_PAGE_V2_OPERATING_MAX_CACHE_AGE_MILLIS = "mhomev2.operating.maxCacheAgeMillis";
  public static final String MACHINE_HOME_PAGE_V2_OPERATING_STAT_DURATION_MINUTES = "mhomev2.operating.statDurationMinutes";
  public static final String MACHINE_HOME_PAGE_V2_OPERATING_ENERGY_PLOT_REFRESH_TIME_MILLIS = "mhomev2.operating.energyPlot.refreshTimeMillis";
  public static final String MACHINE_HOME_PAGE_V2_OPERATING_ENERGY_PLOT_DURATION_MINUTES = "mhomev2.operating.energyPlot.durationMinutes";

  public static final String MACHINE_HOME_PAGE_V2_TOOL_HIDE = "mhomev2.tool.hide";
  public static final String MACHINE_HOME_PAGE_V2_TOOL_MAX_CACHE_AGE_MILLIS = "mhomev2.tool.maxCacheAgeMillis";
  public static final String MACHINE_HOME_PAGE_V2_TOOL_STAT_DURATION_MINUTES = "mhomev2.tool.statDurationMinutes";
  public static final String MACHINE_HOME_PAGE_V2_TOOL_POWER_PLOT_REFRESH_TIME_MILLIS = "mhomev2.tool.powerPlot.refreshTimeMillis";
  public static final String MACHINE_HOME_PAGE_V2_TOOL_POWER_PLOT_DURATION_MINUTES = "mhomev2.tool.powerPlot.durationMinutes";
  
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_HIDE = "mhomev2.synConsumption.hide";
  /**
   * The param keys share the prefix mhomev2.synConsumption.param, so each parameter's ids, names,
   * positions and styles sit together in the file.
   */
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_PARAM_GLOBAL_IDS = "mhomev2.synConsumption.param.globalIds";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_PARAM_NAMES = "mhomev2.synConsumption.param.names";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_PARAM_POS_X = "mhomev2.synConsumption.param.pos.x";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_PARAM_POS_Y = "mhomev2.synConsumption.param.pos.y";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_PARAM_STYLE = "mhomev2.synConsumption.param.style";
  /**
   * Label and value styles are separate keys from the general param style, so each part of a
   * parameter can be styled on its own.
   */
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_PARAM_LABEL_STYLE = "mhomev2.synConsumption.param.label.style";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_PARAM_VALUE_STYLE = "mhomev2.synConsumption.param.value.style";

  /**
   * Caption keys mirror the param layout with names, x and y positions and a style, but have no
   * separate label or value styles.
   */
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_CAPTION_NAMES = "mhomev2.synConsumption.caption.names";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_CAPTION_POS_X = "mhomev2.synConsumption.caption.pos.x";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_CAPTION_POS_Y = "mhomev2.synConsumption.caption.pos.y";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_CAPTION_STYLE = "mhomev2.synConsumption.caption.style";
  public static final String MACHINE_HOME_PAGE_V2_SYNCON_REFRESH_TIME_MILLIS = "mhomev2.synConsumption.refreshTimeMillis";

}
