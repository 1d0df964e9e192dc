/*
 * Builds a DeviceDetailModel over three checked rows: a variable, an alarm row with the same
 * global id and alarm id 7, and another variable. setChecked is called with the id padded by
 * spaces, so the test expects the model to trim it before matching. Only the row with that global
 * id and no alarm id must be unchecked.
 */
package com.dranomex.weblogger.web.client.controller.devices.varselector;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Variable list of the device page (devices/variableSelector.zul): removing a variable from the
 * device tree unchecks it in the list. Only the variable's own row changes, not the row of one of
 * its alarms, which shares its global id.
 */
class DeviceDetailModelTest {

	@Test
	void uncheckingTouchesOnlyTheVariableRow() {
		DeviceVariableData variable = row("G_1_1", null);
		DeviceVariableData alarm = row("G_1_1", 7);
		DeviceVariableData other = row("G_1_2", null);
		List<DeviceVariableData> rows = new ArrayList<>();
		// The alarm row comes first, so matching on global id alone would reach it before the
		// variable.
		rows.add(alarm);
		rows.add(variable);
		rows.add(other);
		DeviceDetailModel model = new DeviceDetailModel(rows);

		model.setChecked(" G_1_1 ", false);

		assertFalse(variable.isChecked());
		assertTrue(alarm.isChecked());
		assertTrue(other.isChecked());
	}

	private static DeviceVariableData row(String globalId, Integer alarmId) {
		DeviceVariableData d = new DeviceVariableData();
		d.setGlobalId(globalId);
		d.setAlarmId(alarmId);
		d.setBlockName("B1");
		// Names differ, G_1_1 against G_1_1_7, though the global ids match.
		d.setVariableName(globalId + (alarmId == null ? "" : "_" + alarmId));
		d.setChecked(true);
		return d;
	}
}
