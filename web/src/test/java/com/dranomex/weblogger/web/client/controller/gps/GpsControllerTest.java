/*
 * Checks GpsController.stringToShow: 45.4389 with two decimals gives 45.43 where rounding would
 * give 45.44, and 12.99 with none gives 12, not 13.
 */
package com.dranomex.weblogger.web.client.controller.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * GPS page (gps.zul): values are cut, not rounded, to the decimals of their label; with none the
 * integer part is left.
 */
class GpsControllerTest {

	@Test
	void valuesAreCutToTheLabelDecimals() {
		GpsController ctl = new GpsController();
		assertEquals("45.43", ctl.stringToShow("45.4389", 2));
		assertEquals("12", ctl.stringToShow("12.99", 0));
	}
}
