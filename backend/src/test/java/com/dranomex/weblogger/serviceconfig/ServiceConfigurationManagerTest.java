package com.dranomex.weblogger.serviceconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.fileconfig.MQTTCFG;
import com.dranomex.weblogger.services.ServiceTestHome;

/**
 * ServiceConfigurationManager on the service configurations stored in the home of
 * {@link ServiceTestHome}.
 */
public class ServiceConfigurationManagerTest {

	private static final int SERVICE_ID = 7;

	@AfterEach
	void tearDown() throws Exception {
		MQTTCFG.delete(SERVICE_ID);
	}

	/** Removing device 1 takes its variables out of the authorizations, and only its own. */
	@Test
	void removingADeviceKeepsTheVariablesOfOtherDevices() throws Exception {
		ServiceTestHome.setUp(ServiceConfigurationManagerTest.class, "");
		MqttServiceConfiguration conf = new MqttServiceConfiguration(SERVICE_ID, ServiceType.MQTT);
		conf.setAuthorizationSet(ServiceTestHome.readables("MQTT", "G_1_1", "G_10_1", "G_12_3"));
		MQTTCFG.save(conf);

		new ServiceConfigurationManager().removeDevIdVariablesAuthFromConfigs(1);

		assertEquals(Arrays.asList("G_10_1", "G_12_3"), MQTTCFG.getConfiguration(SERVICE_ID).getAuthorizationSet().getReadablesList());
	}
}
