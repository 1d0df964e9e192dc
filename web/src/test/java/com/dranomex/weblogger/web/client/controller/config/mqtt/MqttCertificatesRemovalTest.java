package com.dranomex.weblogger.web.client.controller.config.mqtt;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.web.client.WebTestHome;

/**
 * Removing a broker's certificates (the certificate popup's delete and the brokers deleted at save
 * both end in MqttBrokersController.removeCertificates) drops that broker's entries from the MQTT
 * store and its uploaded keystores, and leaves the other brokers' entries.
 */
class MqttCertificatesRemovalTest {

	@BeforeAll
	static void home() throws Exception {
		WebTestHome.setUp(MqttCertificatesRemovalTest.class);
	}

	@Test
	void onlyTheRemovedBrokersCertificatesGo() throws Exception {
		KeyStoreLoader stores = KeyStoreLoader.getInstance();
		KeyStore trustStore = stores.getTrustStore();
		Certificate certificate = trustStore.getCertificate(trustStore.aliases().nextElement());
		stores.setCertificateInMQTTStore("plantCA_CERTIFICATE_FILE", certificate);
		stores.setCertificateInMQTTStore("plantSELF_SIGNED_CERTIFICATES_CA_FILE", certificate);
		stores.setCertificateInMQTTStore("officeCA_CERTIFICATE_FILE", certificate);
		assertTrue(stores.createOrReplaceMqttTruststore(new byte[] { 1, 2, 3 }, "plant"));

		MqttPort plant = new MqttPort();
		plant.setBrokerName("plant");
		List<MqttPort> toDelete = new ArrayList<MqttPort>();
		toDelete.add(plant);
		MqttBrokersController.removeCertificates(toDelete);

		assertNull(stores.getCertificateFromMQTTStore("plantCA_CERTIFICATE_FILE"));
		assertNull(stores.getCertificateFromMQTTStore("plantSELF_SIGNED_CERTIFICATES_CA_FILE"));
		assertNull(stores.getKeystore(KeyStoreLoader.getSTORE_MQTT_TRUSTSTORE(), "plant"));
		assertNotNull(stores.getCertificateFromMQTTStore("officeCA_CERTIFICATE_FILE"));
		assertTrue(toDelete.isEmpty());
	}
}
