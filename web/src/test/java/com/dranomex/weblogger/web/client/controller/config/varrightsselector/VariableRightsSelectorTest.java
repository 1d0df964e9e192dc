/*
 * Each test builds the rows of one rights popup and clicks a checkbox through the check helper,
 * which sets the box and runs its onCheck listeners at once, with no ZK event queue. The results
 * are then read from the AuthorizationSet lists, and from a counter that the dirty listener raises
 * once per change. The virtual-variable and alarm tests load the web app's configuration through
 * WebTestHome and WebLoggerConfigurer first. The part-program test fills private fields by
 * reflection and calls ppRightsManager for two device types.
 */
package com.dranomex.weblogger.web.client.controller.config.varrightsselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.CheckEvent;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Include;
import org.zkoss.zul.Row;

import com.dranomex.weblogger.WebLoggerConfigurer;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.schema.commons.Alarm;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xvar.CustomAlarm;
import com.dranomex.weblogger.schema.xvvar.Label;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.controller.config.ComposerTestSupport;
import com.dranomex.weblogger.web.client.macro.simplefilter.SimpleFilterComponent;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

/**
 * The rows of the variable-rights popups: the boxes a user checks change the service's
 * authorization set in place, and each change enables the popup's save button; the part-program
 * rights popup hands that button to the rights page of the device's type.
 */
class VariableRightsSelectorTest {

	/**
	 * Setting the box alone fires no listener, so the onCheck listeners are called here with a
	 * CheckEvent of the same state, in the same way the browser's event would reach them.
	 */
	private static void check(Checkbox box, boolean checked) throws Exception {
		box.setChecked(checked);
		for (Iterator<?> it = box.getListenerIterator("onCheck"); it.hasNext();) {
			((EventListener) it.next()).onEvent(new CheckEvent("onCheck", box, checked));
		}
	}

	/**
	 * Column counts from zero, so 2 is the third cell; the cell's first child must be a Checkbox,
	 * or the cast throws ClassCastException.
	 */
	private static Checkbox cellCheckbox(Row row, int column) {
		return (Checkbox) ((Component) row.getChildren().get(column)).getFirstChild();
	}

	@Test
	void currentValueBoxMakesTheVariableReadableAndUncheckingRemovesIt() throws Exception {
		WebTestHome.setUp(VariableRightsSelectorTest.class);
		// the configuration as the web app loads it, with the example device's xmod from xmod_update
		WebLoggerConfigurer.configureWebLogger();
		AuthorizationSet set = new AuthorizationSet();
		AtomicInteger dirty = new AtomicInteger();
		HashMap<String, List<CustomCheckboxGlobalId>> rows = new HashMap<>();
		// The rows map and the header map are filled by the util before rowRenderer, which takes
		// both of them as arguments.
		VariableAndVirtualVariablesUtil.creaStrutturaCheckbox(rows);
		HashMap<String, Checkbox> header = new HashMap<>();
		VariableAndVirtualVariablesUtil.creaStrutturaHeader(header, new Checkbox(), new Checkbox(), new Checkbox(), new Checkbox(),
				new Checkbox(), new Checkbox(), new Checkbox());

		Row row = new Row();
		// The last argument pair hands the row the same maps; every change on a box calls the
		// lambda, so the dirty counter counts changes.
		VariableAndVirtualVariablesUtil.rowRenderer(row, "Temperature", "G_1_1", set, e -> dirty.incrementAndGet(), rows, header);
		// id, description, current value, minimum, maximum, average, standard deviation, alarm, write
		assertEquals(9, row.getChildren().size());

		// Column 2 is the current-value cell: checking it puts G_1_1 both in the readables and in
		// the actual-value list.
		check(cellCheckbox(row, 2), true);
		assertEquals(List.of("G_1_1"), set.getReadablesList());
		assertEquals(List.of("G_1_1"), set.getCustomStudiesActualValueEnabledList());

		// Unchecking takes G_1_1 out of both lists again, and the two check calls raise the
		// counter to 2.
		check(cellCheckbox(row, 2), false);
		assertTrue(set.getReadablesList().isEmpty());
		assertTrue(set.getCustomStudiesActualValueEnabledList().isEmpty());
		assertEquals(2, dirty.get());
	}

	/**
	 * This test runs without WebTestHome.setUp, since the alarm row is rendered straight from the
	 * CustomAlarm object.
	 */
	@Test
	void customAlarmBoxAddsTheAlarmIdToTheSet() throws Exception {
		AuthorizationSet set = new AuthorizationSet();
		AtomicInteger dirty = new AtomicInteger();
		CustomAlarm alarm = new CustomAlarm();
		alarm.setAlarmId(12);
		alarm.setName("Door open");

		Row row = new Row();
		new VariableRightsSelectorPopupRenderer("/config/cloud/variablesRightsSelectorPopupAlarms.zul", set,
				e -> dirty.incrementAndGet()).render(row, alarm);
		Checkbox forwarded = cellCheckbox(row, 2);
		// The set starts empty, so the box for alarm 12 is rendered unchecked.
		assertFalse(forwarded.isChecked());

		check(forwarded, true);
		// The numeric alarm id 12 goes into the set as the string "12".
		assertEquals(List.of("12"), set.getCustomAlarmsList());
		assertEquals(1, dirty.get());
	}

	@Test
	void alarmsPopupGivesAVirtualVariableWithAnAlarmItsAlarmBox() throws Exception {
		WebTestHome.setUp(VariableRightsSelectorTest.class);
		WebLoggerConfigurer.configureWebLogger();
		Xvvar vvar = new Xvvar();
		vvar.setGlobalId("TV_1");
		vvar.setEnabled(true);
		vvar.setLabel(new Label());
		vvar.setAlarm(new Alarm());
		WebLoggerRegistry.get(XvvarService.class).add(vvar);
		// Registered before the popup fills its grid from the virtual variables.
		WebLoggerRegistry.register(DataBuffer.getInstance());
		AuthorizationSet set = new AuthorizationSet();
		AvailableAlarmsSelectorPopupController popup = new AvailableAlarmsSelectorPopupController();
		Grid vvarGrid = new Grid();
		AtomicInteger dirty = new AtomicInteger();
		ComposerTestSupport.set(popup, "set", set);
		ComposerTestSupport.set(popup, "dirtyListener", (EventListener) e -> dirty.incrementAndGet());
		ComposerTestSupport.set(popup, "varSelectorGrid", new Grid());
		ComposerTestSupport.set(popup, "vvarSelectorGrid", vvarGrid);
		ComposerTestSupport.set(popup, "simpleFilterVVar", new SimpleFilterComponent());

		// the device tree's virtual variables node is selected, in an execution that drops the
		// grid's posted events
		popup.setRenderer();
		// setRenderer is called first so that the rows that updateVirtualGridModel builds are
		// rendered by the popup's renderer.
		ComposerTestSupport.inExecution(popup::updateVirtualGridModel);

		// TV_1 is the only virtual variable added, so the grid's first row is its row, and its
		// third cell holds the alarm box.
		check(cellCheckbox((Row) vvarGrid.getRows().getFirstChild(), 2), true);
		assertEquals(List.of("TV_1"), set.getAlarmablesList());
		assertEquals(1, dirty.get());
	}

	@Test
	void partProgramRightsPagesOfSiemensAndIsacGetTheSaveButton() throws Exception {
		PartProgramsSelectorPopupController popup = new PartProgramsSelectorPopupController();
		Include panel = new Include();
		Button save = new Button();
		// The panel and the save button are injected by reflection under their field names.
		for (String name : new String[] { "panelpprograms", "saveButton" }) {
			Field f = PartProgramsSelectorPopupController.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(popup, name.equals("saveButton") ? save : panel);
		}
		Device dev = new Device();

		// For siemens_micro the call returns true and puts the save button on the panel as
		// SAVE_BUTTON.
		assertTrue(popup.ppRightsManager(dev, null, "siemens_micro"));
		assertSame(save, panel.getAttribute("SAVE_BUTTON"));

		// The attribute is removed so that the isac assertion below shows that the second call
		// sets it again.
		panel.removeAttribute("SAVE_BUTTON");
		assertTrue(popup.ppRightsManager(dev, null, "isac"));
		assertEquals("/custompages/isacrightsPartProgramsConfig.zul", panel.getSrc());
		assertSame(dev, panel.getAttribute("isacPartProgramConfig"));
		assertSame(save, panel.getAttribute("SAVE_BUTTON"));
	}
}
