/*
 * Holds the editable properties of one synoptic panel: grid cell position, titles, background
 * color, linked variable, display type, and the on/off images for lamp and button displays. Values
 * come from a Panel through the constructor or populate, and individual setters change them
 * afterwards. Changing the global id through setGlobalId also recomputes the variable name, so the
 * two stay paired. Image fields start at the bundled defaults and are replaced only when the
 * panel's display type matches and carries its config.
 */
package com.dranomex.weblogger.web.client.controller.config.synoptics.model;

import com.dranomex.weblogger.web.client.schema.iasynoptic.DisplayType;
import com.dranomex.weblogger.web.client.schema.iasynoptic.Panel;
import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;

import org.apache.commons.lang3.StringUtils;

public class PanelPropertiesModel {
	public static final String DEFAULT_BG_COLOR = "#FFFFFF";

	public static final String DEFAULT_LAMP_TRUE_IMAGE = "/images/colors/circle_red_24.png";
	public static final String DEFAULT_LAMP_FALSE_IMAGE = "/images/colors/circle_green_24.png";

	public static final String DEFAULT_BUTTON_TRUE_IMAGE = "/images/buttons/button_red_on_24.png";
	public static final String DEFAULT_BUTTON_FALSE_IMAGE = "/images/buttons/button_green_off_24.png";

	/**
	 * The column number of the panel is stored as xCell and the row number as yCell.
	 */
	private int xCell;
	private int yCell;

	private String variableName;
	private String globalId;
	private String title1;
	private String title2;
	private String bgColor = DEFAULT_BG_COLOR;

	private String lampTrueImage = DEFAULT_LAMP_TRUE_IMAGE;
	private String lampFalseImage = DEFAULT_LAMP_FALSE_IMAGE;

	private String buttonTrueImage = DEFAULT_BUTTON_TRUE_IMAGE;
	private String buttonFalseImage = DEFAULT_BUTTON_FALSE_IMAGE;

	private DisplayType displayType;

	public PanelPropertiesModel() { }

	public PanelPropertiesModel(Panel synPanel) {
		this();
		this.populate(synPanel);

	}

	public void populate(Panel synPanel) {
		this.xCell = synPanel.getColNum();
		this.yCell = synPanel.getRowNum();
		// The id is taken only when a display exists and the id is not blank; otherwise globalId
		// and variableName keep their current values, which on a reused instance means the
		// previous panel's link. It goes through setGlobalId so that variableName is derived as
		// well.
		if (synPanel.getDisplay() != null && !StringUtils.isBlank(synPanel.getDisplay().getGlobalId())) {
			this.setGlobalId(synPanel.getDisplay().getGlobalId());
		}
		this.title1 = synPanel.getTitle1();
		this.title2 = synPanel.getTitle2();
		// A blank background color keeps the current value, which is #FFFFFF on a fresh instance.
		if (!StringUtils.isBlank(synPanel.getBgColor())) {
			this.bgColor = synPanel.getBgColor();
		}
		// Without a display or a display type, the early return leaves displayType unchanged and
		// all images at their current values.
		if (synPanel.getDisplay() == null || synPanel.getDisplay().getType() == null) {
			return;
		}
		displayType = synPanel.getDisplay().getType();
		
		switch (displayType) {
		case LAMP:
			// Only the images of the matching type are copied, and they are assigned as given,
			// without the blank check applied to the background color.
			if (synPanel.getDisplay().getLampConfig() != null) {
				this.lampFalseImage = synPanel.getDisplay().getLampConfig().getFalseImage();
				this.lampTrueImage = synPanel.getDisplay().getLampConfig().getTrueImage();
			}
			break;
		case BUTTON:
			if (synPanel.getDisplay().getButtonConfig() != null) {
				this.buttonFalseImage = synPanel.getDisplay().getButtonConfig().getFalseImage();
				this.buttonTrueImage = synPanel.getDisplay().getButtonConfig().getTrueImage();
			}
			break;
		// Display types other than LAMP and BUTTON carry no images in this model.
		default:
			break;
		}
	}

	public int getxCell() {
		return xCell;
	}

	public void setxCell(int xCell) {
		this.xCell = xCell;
	}

	public int getyCell() {
		return yCell;
	}

	public void setyCell(int yCell) {
		this.yCell = yCell;
	}

	public String getGlobalId() {
		return globalId;
	}

	/**
	 * variableName has no setter; this is where it is derived from globalId through
	 * VariableLabelUtils with the flag true. A null globalId clears it.
	 */
	public void setGlobalId(String globalId) {
		this.globalId = globalId;
		if (globalId == null) 
			this.variableName = null;
		else this.variableName = VariableLabelUtils.getFullyQualifiedLabel(globalId, true);
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title) {
		this.title1 = title;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getVariableName() {
		return variableName;
	}

	public String getLampTrueImage() {
		return lampTrueImage;
	}

	public void setLampTrueImage(String lampTrueImage) {
		this.lampTrueImage = lampTrueImage;
	}

	public String getLampFalseImage() {
		return lampFalseImage;
	}

	public void setLampFalseImage(String lampFalseImage) {
		this.lampFalseImage = lampFalseImage;
	}

	public DisplayType getDisplayType() {
		return displayType;
	}

	public void setDisplayType(DisplayType displayType) {
		this.displayType = displayType;
	}

	public String getButtonTrueImage() {
		return buttonTrueImage;
	}

	public void setButtonTrueImage(String buttonTrueImage) {
		this.buttonTrueImage = buttonTrueImage;
	}

	public String getButtonFalseImage() {
		return buttonFalseImage;
	}

	public void setButtonFalseImage(String buttonFalseImage) {
		this.buttonFalseImage = buttonFalseImage;
	}

}
