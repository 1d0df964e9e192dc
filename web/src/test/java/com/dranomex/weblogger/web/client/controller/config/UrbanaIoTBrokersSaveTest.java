/*
 * Seeds a UrbanaIoTUtility map with two configurations and gives the composer that utility and its
 * map. It then marks one stored and one new configuration to save and the other stored one to
 * remove, as the screen's tabs would. onSave runs inside an execution. A second UrbanaIoTUtility
 * then reads what was written, and its keys must be exactly the kept and added ones.
 */
package com.dranomex.weblogger.web.client.controller.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.zkoss.zul.Window;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.dranomex.weblogger.urbanaiot.UrbanaIoTUtility;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.controller.config.ComposerTestSupport.RecordingButtonBar;
import com.dranomex.weblogger.web.client.controller.config.urbanaIoTService.UrbanaIoTServiceController;
import com.dranomex.weblogger.xml.XMLServiceFactory;

/**
 * The UrbanaIoT screen saves the brokers of its tabs: one added is written to
 * conf/urbanaiot_conf.txt, one removed is not.
 */
class UrbanaIoTBrokersSaveTest {

	@Test
	void savedFileHoldsTheTabsShown() throws Exception {
		// The home is set up inside the test because this class has no shared setup.
		WebTestHome.setUp(UrbanaIoTBrokersSaveTest.class);
		WebLoggerRegistry.register(XMLServiceFactory.newAuthService());
		UrbanaIoTUtility utility = new UrbanaIoTUtility();
		UrbanaIoTServiceConfiguration kept = new UrbanaIoTServiceConfiguration(UUID.randomUUID(), ServiceType.URBANA_IOT);
		UrbanaIoTServiceConfiguration removed = new UrbanaIoTServiceConfiguration(UUID.randomUUID(), ServiceType.URBANA_IOT);
		UrbanaIoTServiceConfiguration added = new UrbanaIoTServiceConfiguration(UUID.randomUUID(), ServiceType.URBANA_IOT);
		// Only kept and removed start in the stored map; added exists only among the
		// configurations to save.
		utility.getmap().put(kept.getServiceUUID(), kept);
		utility.getmap().put(removed.getServiceUUID(), removed);

		UrbanaIoTServiceController ctl = new UrbanaIoTServiceController();
		ComposerTestSupport.set(ctl, "urbanaiotutility", utility);
		ComposerTestSupport.set(ctl, "configurationmap", utility.getmap());
		ComposerTestSupport.set(ctl, "buttonBar", new RecordingButtonBar());
		Window root = new Window();
		// the echoed restart names its target by uuid, given here outside any desktop
		root.getUuid();
		ComposerTestSupport.set(ctl, "self", root);
		// the tabs as the add tab and the remove button leave them
		Map<UUID, UrbanaIoTServiceConfiguration> toSave = ComposerTestSupport.get(ctl, "configToSaveMap");
		toSave.put(kept.getServiceUUID(), kept);
		toSave.put(added.getServiceUUID(), added);
		Map<UUID, UrbanaIoTServiceConfiguration> toRemove = ComposerTestSupport.get(ctl, "configToRemoveMap");
		toRemove.put(removed.getServiceUUID(), removed);

		ComposerTestSupport.inExecution(ctl::onSave);

		// A new utility reads the saved file, so the check does not rest on the in-memory map;
		// removed must be absent and added present.
		assertEquals(new HashSet<>(Arrays.asList(kept.getServiceUUID(), added.getServiceUUID())), new UrbanaIoTUtility().getmap().keySet());
	}
}
