/*
 * Builds absolute file path strings under a home directory that is read once from the
 * WEBLOGGER_HOME system property when Spring creates the component. Each getter joins that home
 * with File.separator and either the relative names in WLWebClientConstants.UserData or fixed
 * names for the license file and the xmod_documents folder. The methods only build strings and
 * never touch the file system, so a returned path may not exist.
 */
package com.dranomex.weblogger.web.client.constants;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public class WLWebClientPathUtil {

    private final String homeDir;

    public WLWebClientPathUtil() {
	// If the property is unset this field stays null, and every built path then begins with the
	// text null.
	homeDir = System.getProperty("WEBLOGGER_HOME");
    }

    public String getHomeDirPath() {
	return homeDir;
    }

    public String getHomePageBgImagePath() {
	// With home /opt/wl and separator /, this gives /opt/wl/userData/images/homePage-bgImage.png.
	return getImagesDirAbsolutePath() + WLWebClientConstants.UserData.HOMEPAGE_BGIMAGE;
    }

    public String getHomePageCustomMessagePath() {
	return homeDir + File.separator + WLWebClientConstants.UserData.USERDATA_DIR + File.separator
		+ WLWebClientConstants.UserData.HOMEPAGE_CUSTOM_MESSAGE;
    }

    public String getLogoUpperLeftImagePath() {
	return getImagesDirAbsolutePath() + WLWebClientConstants.UserData.LOGO_UPPER_LEFT;
    }

    public String getLogoUpperRightImagePath() {
	return getImagesDirAbsolutePath() + WLWebClientConstants.UserData.LOGO_UPPER_RIGHT;
    }

    public String getLogoLowerRightImagePath() {
	return getImagesDirAbsolutePath() + WLWebClientConstants.UserData.LOGO_LOWER_RIGHT;
    }

    public String getLicensePath() {
	return homeDir + File.separator + "license.lic";
    }

    public String getXmodDocumentsPath() {
	return homeDir + File.separator + "xmod_documents";
    }

    public String getUserDocumentsPath() {
	return homeDir + File.separator + WLWebClientConstants.UserData.USERDATA_DIR + File.separator
		+ WLWebClientConstants.UserData.USER_DOCUMENTS_DIR;
    }

    /**
     * Ends with a separator so callers can append a file name directly, and the nested
     * synBackgrounds part keeps its forward slash on every platform.
     */
    public String getSynopticsBackgroundsDir() {
	return homeDir + File.separator + WLWebClientConstants.UserData.USERDATA_DIR + File.separator
		+ WLWebClientConstants.UserData.SYN_BG_IMAGES_DIR + File.separator;
    }

    public String getImageCatalogDir() {
	return homeDir + File.separator + WLWebClientConstants.UserData.USERDATA_DIR + File.separator
		+ WLWebClientConstants.UserData.IMAGE_CATALOG_DIR + File.separator;
    }

    /**
     * The trailing separator lets the logo and background getters append a bare file name.
     */
    private String getImagesDirAbsolutePath() {
	return homeDir + File.separator + WLWebClientConstants.UserData.USERDATA_DIR + File.separator
		+ WLWebClientConstants.UserData.IMAGES_DIR + File.separator;
    }
}
