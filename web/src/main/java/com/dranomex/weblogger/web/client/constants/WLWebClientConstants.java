/*
 * Holds a category name, a key name and, in the nested UserData class, the relative directory and
 * file names joined into paths below the user-data folder.
 */
package com.dranomex.weblogger.web.client.constants;

public class WLWebClientConstants {

  public static final String VAR_CATEGORY_BANNER = "banner";
  public static final String CLIENT_INFO = "clientInfo";

  public static class UserData {
    public static final String USERDATA_CONTEXT = "userData";
    /**
     * Same value as the context name, so changing the context also moves the directory.
     */
    public static final String USERDATA_DIR = USERDATA_CONTEXT;
    public static final String IMAGES_DIR = "images";
    /**
     * Built from IMAGES_DIR with a literal forward slash, giving images/synBackgrounds.
     */
    public static final String SYN_BG_IMAGES_DIR = IMAGES_DIR + "/synBackgrounds";
    public static final String USER_DOCUMENTS_DIR = "documents";
    public static final String IMAGE_CATALOG_DIR = IMAGES_DIR + "/catalog";
    public static final String LOGO_UPPER_LEFT = "upperLeft-logo.png";
    public static final String LOGO_UPPER_RIGHT = "upperRight-logo.png";
    public static final String LOGO_LOWER_RIGHT = "lowerRight-logo.png";
    public static final String HOMEPAGE_BGIMAGE = "homePage-bgImage.png";
    public static final String HOMEPAGE_CUSTOM_MESSAGE = "homePage-customMessage.htm";
  }

}
