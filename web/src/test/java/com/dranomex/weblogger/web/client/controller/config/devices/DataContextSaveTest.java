/*
 * Checks that edits gathered in a DataContext reach the stored configuration. A device is added
 * from a catalogue entry on id 7, and its description and that of the existing device 1 are set.
 * The context's modified XcfgService is then persisted, and a newly created XcfgService reads
 * every value back from the file.
 */
package com.dranomex.weblogger.web.client.controller.config.devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DataContext;
import com.dranomex.weblogger.web.client.controller.config.devices.data.DeviceData;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

/**
 * The device list of the configuration (ConfigDevicesController) keeps its edits in a DataContext
 * and saves them by persisting its modified XcfgService: a device added from a catalogue entry and
 * an edited description land in conf/weblogger.xcfg, as a new XcfgService reads it.
 */
class DataContextSaveTest {

	@BeforeAll
	static void home() throws Exception {
		// Runs once before the test, so the XcfgService behind the context and the one made by
		// XMLServiceFactory afterwards both work on this class's home.
		WebTestHome.setUp(DataContextSaveTest.class);
	}

	@Test
	void addedAndEditedDevicesLandInTheXcfg() throws Exception {
		DataContext context = new DataContext();
		XmodData simulator = new XmodData();
		simulator.setSupplier("Example");
		simulator.setModel("Simulator");
		simulator.setDeviceVersion("1.0");
		simulator.setProtocol("simulator");

		// addDevice returns true when it takes the entry on id 7, and the new device becomes the
		// only entry of getNewDeviceDatas.
		assertTrue(context.addDevice(simulator, 7));
		// the id is taken now: a second device on it is refused
		assertFalse(context.addDevice(simulator, 7));
		assertEquals(1, context.getNewDeviceDatas().size());
		// The description is set on the Device that the context holds; the final asserts show that
		// persisting the modified service carries it.
		context.getNewDeviceDatas().get(0).getDevice().setDescription("Line 2 press");
		// Device 1 is found among the non-deleted entries, which include devices already in the
		// xcfg, since the last assertion reads it back from the file.
		for (DeviceData data : context.getNonDeletedDeviceDatas()) {
			if (data.getDevice().getDeviceId() == 1) {
				data.getDevice().setDescription("Line 1 press");
			}
		}
		// Only this persist writes the file, and the service made below reads it, so the asserts
		// check what was written and not the context's memory.
		context.getModifiedXcfgService().persist();

		XcfgService saved = XMLServiceFactory.newXcfgService();
		Device added = saved.getDevice(7);
		assertEquals("Example", added.getSupplier());
		assertEquals("Simulator", added.getModel());
		assertEquals("simulator", added.getProtocol());
		assertEquals("Line 2 press", added.getDescription());
		// The device is found under the id given to addDevice, 7, while its config carries device
		// id 1.
		assertEquals(1, added.getConfig().getDeviceId());
		assertEquals("Line 1 press", saved.getDevice(1).getDescription());
	}
}
