/*
 * Calls VariableChartController.onCreateChart with its four date and time boxes set by reflection
 * to the same day and to 10:00 at both ends. It expects a WrongValueException naming the end time
 * box. No page or execution exists here, so the test passes only if the refusal comes before the
 * controller asks anything of the browser.
 */
package com.dranomex.weblogger.web.client.controller.devices.chart;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Timebox;

/**
 * Chart of the device page (devices/variableChart.zul): on a single day the start time must come
 * before the end time, an equal time included, and the end time box is marked before any drawing
 * is asked of the browser.
 */
class VariableChartControllerTest {

	@Test
	void drawRefusesAnEmptyRangeOnOneDay() throws Exception {
		VariableChartController ctl = new VariableChartController();
		Date day = new GregorianCalendar(2026, 11, 14).getTime();
		Date ten = new GregorianCalendar(2026, 11, 14, 10, 0).getTime();
		// Kept in a variable so the exception's component can be compared by identity.
		Timebox endTime = new Timebox(ten);
		set(ctl, "startDateBox", new Datebox(day));
		set(ctl, "endDateBox", new Datebox(day));
		set(ctl, "startTimeBox", new Timebox(ten));
		set(ctl, "endTimeBox", endTime);

		// Equal start and end times on one day make an empty range and are refused.
		WrongValueException e = assertThrows(WrongValueException.class, ctl::onCreateChart);
		assertSame(endTime, e.getComponent());
	}

	/**
	 * Sets a private field by name; getDeclaredField looks only at the target's own class, not at
	 * inherited fields.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
