/*
 * Drives TestCommunicationController.onEchoBackTestHost directly with a ConnectHostEventData
 * carrying the label, button, host, port and error style. A loopback ServerSocket on a port chosen
 * by the system gives a port that accepts. Once the try block closes it, the same port number
 * refuses, which gives the failure case without guessing a free port. The expected texts are read
 * from ZK Labels, so they follow the configured label resources.
 */
package com.dranomex.weblogger.web.client.controller.config.testcomm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;

/**
 * The connection test of the communication tab (TestCommunicationController, the handler its echo
 * event reaches): a host and port that accept a connection read "reachable", one that refuses it
 * reads "not reachable" in the error style; the button is enabled again either way.
 */
class TestCommunicationHostTest {

	@Test
	void openAndClosedPortsAreTold() throws Exception {
		TestCommunicationController controller = new TestCommunicationController();
		Label value = new Label();
		Button button = new Button();
		// Disabled beforehand so that isDisabled being false afterwards proves the handler enabled
		// it again.
		button.setDisabled(true);
		int closedPort;
		// Port 0 lets the system pick a free port; the backlog of 1 and the loopback address keep
		// the socket local.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			controller.onEchoBackTestHost(new Event("onEchoBackTestHost", null,
					new ConnectHostEventData(value, button, "127.0.0.1", server.getLocalPort(), "background:red")));
			assertFalse(value.getValue().isEmpty());
			assertEquals(Labels.getLabel("config.communication.reachable"), value.getValue());
			assertFalse(button.isDisabled());
			// Saved inside the block because the socket closes on leaving it; the same number is
			// reused for the refused case.
			closedPort = server.getLocalPort();
		}

		button.setDisabled(true);
		controller.onEchoBackTestHost(new Event("onEchoBackTestHost", null,
				new ConnectHostEventData(value, button, "127.0.0.1", closedPort, "background:red")));
		assertEquals(Labels.getLabel("config.communication.notReachable"), value.getValue());
		// The error style passed in the event data is the one expected on the label.
		assertEquals("background:red", value.getStyle());
		assertFalse(button.isDisabled());
	}
}
