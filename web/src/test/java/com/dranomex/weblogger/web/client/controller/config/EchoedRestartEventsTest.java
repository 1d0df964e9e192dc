/*
 * Checks, for each configuration composer, that DLComposer's registration puts a listener for
 * every listed event on the composer's root. assertListens gives a bare Window one child for each
 * id named in a @ZkEvent or @ZkEvents annotation. It then registers the composer and asks the root
 * about each event name. The test method pairs every composer with the events it echoes to itself.
 */
package com.dranomex.weblogger.web.client.controller.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.controller.config.general.ConfigGeneralController;
import com.dranomex.weblogger.web.client.controller.config.general.restapi.RestApiController;
import com.dranomex.weblogger.web.client.controller.config.license.ConfigLicenseController;
import com.dranomex.weblogger.web.client.controller.config.modbusGW.ModbusGWController;
import com.dranomex.weblogger.web.client.controller.config.vars.ConfigXvarController;
import com.dranomex.weblogger.web.client.controller.config.xmod.AddXmodController;

import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

/**
 * The configuration composers save and restart in an event that they echo to their own root
 * (Events.echoEvent("onRestartWL", self, null)). DLComposer binds only DataLite's @ZkEvent
 * handlers, not GenericComposer's onXxx methods, so each such event must be one of them or nothing
 * is saved.
 */
class EchoedRestartEventsTest {

	@BeforeAll
	static void setUp() throws Exception {
		// RestApiController reads the XcfgService of the registry when it is made
		WebTestHome.setUp(EchoedRestartEventsTest.class);
	}

	private static void assertListens(Object composer, String... events) {
		// DataLite looks up the fellow of every @ZkEvent id: the root gets a child for each
		Window root = new Window();
		// getMethods returns only public methods, inherited ones included, so annotations on other
		// methods are not scanned here.
		for (Method method : composer.getClass().getMethods()) {
			List<ZkEvent> bound = new ArrayList<ZkEvent>();
			if (method.getAnnotation(ZkEvent.class) != null) {
				bound.add(method.getAnnotation(ZkEvent.class));
			}
			if (method.getAnnotation(ZkEvents.class) != null) {
				bound.addAll(Arrays.asList(method.getAnnotation(ZkEvents.class).events()));
			}
			for (ZkEvent zkEvent : bound) {
				// Ids that are empty get no child, and an id shared by several handlers gets only
				// one.
				if (!zkEvent.id().isEmpty() && root.getFellowIfAny(zkEvent.id()) == null) {
					Div fellow = new Div();
					fellow.setId(zkEvent.id());
					root.appendChild(fellow);
				}
			}
		}
		DLComposer.registerZkEvents(composer, root);
		for (String event : events) {
			// The message names the composer and the event, so a failure shows which pair was not
			// bound.
			assertTrue(root.isListenerAvailable(event, true), composer.getClass().getSimpleName() + " " + event);
		}
	}

	@Test
	void echoedEventsReachTheirComposer() {
		assertListens(new ConfigGeneralController(), "onRestartWL", "onRestartWLDisk", "onRestartWLForDate",
				"onRestartWebLogger", "onResetConfig");
		assertListens(new RestApiController(), "onRestartWL");
		assertListens(new ModbusGWController(), "onRestartWL");
		assertListens(new ConfigXvarController(), "onRestartWL");
		assertListens(new ConfigLicenseController(), "onRestartWL");
		assertListens(new AddXmodController(), "onRestartWL");
	}
}
