/*
 * A configuration file with one simulation port and device 3, whose partProgramManager is FOCAS,
 * is written first, and a new XcfgService is registered over it. Next an HTTPS server is started
 * on the loopback with a self-signed certificate; it answers every request with the same JSON.
 * weblogger.properties is pointed at that server's host and port, and FocasMemTreeModel is asked
 * for the folder's children. The server is stopped in a finally block, so a failed assertion still
 * frees the port.
 */
package com.dranomex.weblogger.web.client.controller.custompages.focas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The FOCAS part-program tree over a device that the tab controller gives a tab: its folder is
 * listed by the FocasService (here a self-signed HTTPS stand-in on the loopback).
 */
class FocasMemTreeModelTest {

	@Test
	void focasManagerOnAnotherProtocolListsTheFolder() throws Exception {
		// setUp returns the test home, and the configuration file is written under its conf
		// folder.
		Path home = WebTestHome.setUp(FocasMemTreeModelTest.class);
		// a device of the simulator protocol whose part programs go through the FOCAS manager
		Files.write(home.resolve("conf/weblogger.xcfg"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<xcfg:settings xmlns:xcfg=\"http://www.dranomex.com/schema/xcfg\" xmlns:xmod=\"http://www.dranomex.com/schema/xmod\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<xcfg:ports><xcfg:port xsi:type=\"xcfg:simulation\" portId=\"1\" timeout=\"1000\" retries=\"1\" pollDelayTime=\"1000\"/></xcfg:ports>"
				+ "<xcfg:deviceList><xcfg:device deviceId=\"3\" portId=\"1\" supplier=\"Test\" model=\"Cnc\" version=\"1.0\" protocol=\"simulator\">"
				+ "<xcfg:description>CNC</xcfg:description><xcfg:config deviceId=\"3\"/><xmod:partProgramManager type=\"FOCAS\"/>"
				+ "</xcfg:device></xcfg:deviceList></xcfg:settings>").getBytes(StandardCharsets.UTF_8));
		// The service is created after the file is written, so the device lookup below sees device
		// 3.
		WebLoggerRegistry.register(XMLServiceFactory.newXcfgService());

		// the FocasService's answer to every request: one program in the folder
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=localhost");
		// Issuer and subject are the same name, so the certificate is self-signed; it is valid
		// from one minute ago to one day ahead (86,400,000 ms).
		Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// load(null, null) makes an empty keystore; without it, setKeyEntry throws
		// KeyStoreException.
		keyStore.load(null, null);
		keyStore.setKeyEntry("server", keys.getPrivate(), "test".toCharArray(), new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The password must match the one the key entry was stored with, or init fails to recover
		// the key.
		kmf.init(keyStore, "test".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Only key managers are given: the server presents its certificate and checks no client.
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, and backlog 0 takes the default.
		HttpsServer service = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		service.setHttpsConfigurator(new HttpsConfigurator(ssl));
		service.createContext("/", exchange -> {
			// The result holds one tab-separated line; the test expects its first field, O0001, to
			// end up as the child's name.
			byte[] body = "{\"status\":0,\"result\":\"O0001\\t120\\tMAIN\\t2024\\t5\\t6\\t7\\t8\\tF\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		service.start();
		WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("focasServerHost", InetAddress.getLoopbackAddress().getHostAddress());
		// The port is read back from the bound address, because it is chosen only when the server
		// is created.
		WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").setProperty("focasServerPort", service.getAddress().getPort());
		try {
			// as FocasPartProgramsControllerConfig builds it when the folder is chosen
			PPMetadata folder = new PPMetadata("CNC", "//CNC_MEM/", null, false, 0L, 0L);
			FocasMemTreeModel model = new FocasMemTreeModel(WebLoggerRegistry.get(XcfgService.class).getDevice(3), folder);

			// The JSON holds one line, so the folder has exactly one child.
			assertEquals(1, model.getChildCount(folder));
			assertEquals("//CNC_MEM/O0001", ((PPMetadata) model.getChild(folder, 0)).getPath());
		} finally {
			// A delay of 0 stops the server without waiting for open exchanges.
			service.stop(0);
		}
	}
}
