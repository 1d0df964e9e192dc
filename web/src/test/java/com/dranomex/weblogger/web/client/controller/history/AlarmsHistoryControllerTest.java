/*
 * Sets the history controller's two date boxes by reflection, with the start later than the end,
 * and expects onUpdate to throw a WrongValueException tied to the end box. The controller has no
 * page or data source here, so the check must come before any read.
 */
package com.dranomex.weblogger.web.client.controller.history;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zul.Datebox;

/**
 * History page (history.zul): the update button refuses a start date after the end date and marks
 * the end date box, before any data is read.
 */
class AlarmsHistoryControllerTest {

	@Test
	void updateRefusesAStartAfterTheEnd() throws Exception {
		AlarmsHistoryController ctl = new AlarmsHistoryController();
		Datebox start = new Datebox(new GregorianCalendar(2026, 11, 20).getTime());
		Datebox end = new Datebox(new GregorianCalendar(2026, 11, 10).getTime());
		set(ctl, "startDateBox", start);
		set(ctl, "endDateBox", end);

		WrongValueException e = assertThrows(WrongValueException.class, ctl::onUpdate);
		// The end box, not the start box, carries the error.
		assertSame(end, e.getComponent());
	}

	/**
	 * getDeclaredField looks only at fields declared on the controller's own class.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
