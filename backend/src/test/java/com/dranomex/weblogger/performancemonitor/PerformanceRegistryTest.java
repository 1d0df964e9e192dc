/*
 * Checks that the registry finds an MQTT monitor by its service id (7), and that a SENDING value
 * set through the registry reads back as Boolean.TRUE.
 */
package com.dranomex.weblogger.performancemonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class PerformanceRegistryTest {

	@Test
	public void mqttMonitorSendingKeyIsSetAndRead() {
		PerformanceRegistry registry = new PerformanceRegistry();
		MqttPerformanceMonitor monitor = new MqttPerformanceMonitor();
		monitor.setServiceId(7);
		registry.addPerformanceMonitor(monitor);

		assertTrue(registry.setPerformanceData(7, PerformanceConstants.SENDING, true));
		assertEquals(Boolean.TRUE, registry.getPerformanceData(7, PerformanceConstants.SENDING));
	}
}
