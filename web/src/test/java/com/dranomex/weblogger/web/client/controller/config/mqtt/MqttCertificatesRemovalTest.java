package com.dranomex.weblogger.web.client.controller.config.mqtt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.sys.DesktopCtrl;
import org.zkoss.zk.ui.sys.ExecutionCtrl;
import org.zkoss.zk.ui.sys.ExecutionsCtrl;
import org.zkoss.zul.Button;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.impl.MessageboxDlg;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.macro.buttonbar.ButtonBar;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

/**
 * Removing a broker's certificates (the certificate popup's delete and the brokers deleted at save
 * both end in MqttBrokersController.removeCertificates) drops that broker's entries from the MQTT
 * store and its uploaded keystores, and leaves the other brokers' entries; a broker deleted in the
 * grid after a cancel leaves the list that the save writes; a delete confirmed in the certificate
 * popup that is then cancelled leaves the broker's settings.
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

	@Test
	void aBrokerDeletedAfterACancelLeavesTheSavedList() throws Exception {
		XcfgService xcfg = WebLoggerRegistry.get(XcfgService.class);
		MqttPort stored = new MqttPort();
		stored.setPortId(xcfg.getMaxPortId() + 1);
		stored.setBrokerName("line");
		stored.setTcpAddress("127.0.0.1");
		stored.setServicePort(1883);
		xcfg.addPort(stored);
		xcfg.persist();
		MqttBrokersController ctl = new MqttBrokersController();
		field(ctl, "portGrid").set(ctl, new Grid());
		field(ctl, "buttonBar").set(ctl, new ButtonBar() {
			@Override
			public void setDirty(boolean dirty) {
			}
		});
		// the list that doAfterCompose hands to the grid and to MqttBrokerRenderer
		ListModelList rendered = new ListModelList();
		field(ctl, "portsModel").set(ctl, rendered);

		// an execution that drops what would go to the browser, on a desktop that only names the grid
		Object desktop = Proxy.newProxyInstance(Desktop.class.getClassLoader(), new Class<?>[] { Desktop.class, DesktopCtrl.class },
				(p, m, a) -> m.getName().equals("getNextUuid") ? "g" : null);
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(Execution.class.getClassLoader(),
				new Class<?>[] { Execution.class, ExecutionCtrl.class }, (p, m, a) -> m.getName().equals("getDesktop") ? desktop : null));
		try {
			ctl.onUndo(null);
		} finally {
			ExecutionsCtrl.setCurrent(null);
		}
		// what onRestartWL writes back; the row's Delete takes its broker out of the renderer's list
		ListModelList saved = (ListModelList) field(ctl, "portsModel").get(ctl);
		rendered.remove(saved.get(0));

		assertEquals(0, saved.size());
	}

	@Test
	void aConfirmedDeleteThenCancelLeavesTheBrokersSettings() throws Exception {
		MqttPort port = new MqttPort();
		port.setBrokerName("plant");
		port.setCertificateselected("CA_CERTIFICATE_FILE");
		MqttAddCertificateController ctl = new MqttAddCertificateController();
		field(ctl, "port").set(ctl, port);
		field(ctl, "clientKeyPassword").set(ctl, new Textbox());
		field(ctl, "certificateCombo").set(ctl, new Combobox());
		field(ctl, "protocolCombo").set(ctl, new Combobox());
		field(ctl, "groupbox").set(ctl, new Groupbox());
		field(ctl, "deleteButton").set(ctl, new Button());
		field(ctl, "mqttAddCertificateWindow").set(ctl, new Window());
		for (String image : new String[] { "uploadCertificateImage", "uploadKeystoreImage", "uploadCaFileImage", "uploadClientCertificateFileImage",
				"uploadClientKeyFileImage", "uploadTrustStoreFileImage", "uploadClientKeyStoreFileImage" }) {
			field(ctl, image).set(ctl, new Image());
		}
		// the confirmation box that the delete opens; it is not on a page, so its showing stops with an error
		MessageboxDlg box = new MessageboxDlg();
		Object webApp = Proxy.newProxyInstance(WebApp.class.getClassLoader(), new Class<?>[] { WebApp.class }, (p, m, a) -> null);
		Object desktop = Proxy.newProxyInstance(Desktop.class.getClassLoader(), new Class<?>[] { Desktop.class, DesktopCtrl.class },
				(p, m, a) -> m.getName().equals("getWebApp") ? webApp : null);
		ExecutionsCtrl.setCurrent((Execution) Proxy.newProxyInstance(Execution.class.getClassLoader(), new Class<?>[] { Execution.class, ExecutionCtrl.class },
				(p, m, a) -> m.getName().equals("getDesktop") ? desktop : m.getName().equals("createComponents") ? box : null));
		try {
			assertThrows(NullPointerException.class, () -> ctl.onDelete(null));
			box.onOK();
			ctl.onCancel(null);
		} finally {
			ExecutionsCtrl.setCurrent(null);
		}

		assertEquals("CA_CERTIFICATE_FILE", port.getCertificateselected());
	}

	private static Field field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
