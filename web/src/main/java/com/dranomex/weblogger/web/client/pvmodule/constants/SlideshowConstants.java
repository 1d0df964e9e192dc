package com.dranomex.weblogger.web.client.pvmodule.constants;

/**
 * Costanti relative alla slideshow.
 * 
 */
public class SlideshowConstants {
	
	/**
	 * Default slideshow cycling time; this class fixes no unit for it.
	 */
	public static final int DEFAULT_SLIDESHOW_CYCLING_TIME = 10;
	
}
