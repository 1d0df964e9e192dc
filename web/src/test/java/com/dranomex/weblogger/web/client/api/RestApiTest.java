/*
 * Runs the v2 REST API without a licence in an embedded Jetty over a minimal home holding one
 * LoRaWAN device. start writes that home, registers its XcfgService and LorawanUtility, then
 * serves three resources through startApi. call sends one HTTP request and returns status and
 * body, and RestApiJobsTest reuses both startApi and call. Before each test any licence and the
 * LoRaWAN list are cleared, so every test starts from the same registry state.
 */
package com.dranomex.weblogger.web.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.protocol.lorawan.protocolcontroller.LorawanUtility;
import com.dranomex.weblogger.web.client.api.config.ClientErrorAPIExceptionMapper;
import com.dranomex.weblogger.web.client.api.config.JacksonContextResolver;
import com.dranomex.weblogger.web.client.api.config.LicenseInterceptor;
import com.dranomex.weblogger.web.client.api.config.NoMethod2APIExceptionMapper;
import com.dranomex.weblogger.web.client.api.config.NoMethodAPIExceptionMapper;
import com.dranomex.weblogger.web.client.api.config.UnexistingDataExceptionMapper;
import com.dranomex.weblogger.web.client.api.config.UnlicensedAPIExceptionMapper;
import com.dranomex.weblogger.xml.JaxbWrapper;
import com.dranomex.weblogger.xml.xcfg.XcfgDAO;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

/**
 * The REST API through CXF as applicationContext-api.xml wires it (resources, the Jackson
 * provider and resolver, the five exception mappers and LicenseInterceptor; CXF's servlet on
 * /api/* in a Jetty on 127.0.0.1), without the rest of the web app. There is no licence: every
 * call but the ones LicenseInterceptor lets through must be refused. The back-end registry holds
 * the XcfgService of a home with one LoRaWAN device (token "tok-1") and the LorawanUtility.
 */
public class RestApiTest {

	/**
	 * Set by start, used by every test, and stopped in stop.
	 */
	private static Server server;
	private static String base;

	@BeforeAll
	static void start() throws Exception {
		// Same guard as in WebTestHome: set only when absent, so whichever class runs first
		// decides, and it is in place before the token is encrypted below.
		if (System.getProperty("OBFUSCATION_PASSWORD") == null) {
			System.setProperty("OBFUSCATION_PASSWORD", PropertiesPasswordEncryptor.getInstance().encrypt("weblogger-test"));
		}
		// A bare home with just a conf folder, unlike WebTestHome's copy of the example;
		// WEBLOGGER_HOME points at it.
		Path home = Files.createTempDirectory("wlhome-RestApiTest");
		Files.createDirectories(home.resolve("conf"));
		System.setProperty("WEBLOGGER_HOME", home.toString());
		// One simulation port and LoRaWAN device 5, whose config stores the token encrypted with
		// PropertiesEncryptor, while the requests send the plain tok-1 header.
		String xcfg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xcfg:settings xmlns:xcfg=\"http://www.dranomex.com/schema/xcfg\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
				+ "<xcfg:ports><xcfg:port xsi:type=\"xcfg:simulation\" portId=\"1\" timeout=\"1000\" retries=\"1\" pollDelayTime=\"1000\"/></xcfg:ports>\n"
				+ "<xcfg:deviceList>\n"
				+ "<xcfg:device deviceId=\"5\" supplier=\"Example\" model=\"Node\" version=\"1.0\" protocol=\"lorawan\">"
				+ "<xcfg:description>Field node</xcfg:description><xcfg:config deviceId=\"5\" token=\""
				+ PropertiesEncryptor.getInstance().encrypt("tok-1") + "\"/></xcfg:device>\n"
				+ "</xcfg:deviceList>\n</xcfg:settings>\n";
		Path xcfgFile = home.resolve("conf").resolve("weblogger.xcfg");
		Files.write(xcfgFile, xcfg.getBytes(StandardCharsets.UTF_8));
		// JAXB is initialised before XcfgDAO reads the file, and the service is registered
		// directly with no other back-end component built.
		JaxbWrapper.getInstance().init();
		WebLoggerRegistry.register(new XcfgService(null, new XcfgDAO(xcfgFile.toString())));
		WebLoggerRegistry.register(new LorawanUtility());

		// Only three resources are served, enough for the info, data and LoRaWAN calls these tests
		// make.
		server = startApi(Arrays.<Object>asList(new SystemInfoServiceV2(), new VariableDataServiceV2(), new LorawanServiceV2()));
		base = base(server);
	}

	/**
	 * CXF's servlet on /api/* in a Jetty on 127.0.0.1, serving the given resources with the providers
	 * and the interceptor of applicationContext-api.xml.
	 */
	static Server startApi(List<Object> serviceBeans) throws Exception {
		// Port 0 lets the system pick a free port, which base reads back.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/");
		CXFNonSpringServlet cxf = new CXFNonSpringServlet();
		ServletHolder holder = new ServletHolder(cxf);
		// Init order 0 makes Jetty initialise the servlet when the server starts, so its bus
		// exists when the factory takes it below.
		holder.setInitOrder(0);
		context.addServlet(holder, "/api/*");
		server.setHandler(context);
		server.start();

		JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
		factory.setBus(cxf.getBus());
		factory.setAddress("/");
		factory.setServiceBeans(serviceBeans);
		factory.setProviders(Arrays.<Object>asList(new JacksonJsonProvider(), new JacksonContextResolver(), new ClientErrorAPIExceptionMapper(),
				new NoMethodAPIExceptionMapper(), new NoMethod2APIExceptionMapper(), new UnexistingDataExceptionMapper(),
				new UnlicensedAPIExceptionMapper()));
		// The interceptor sits on the inbound chain, so it runs before any resource method and
		// refused calls never reach the resources.
		factory.getInInterceptors().add(new LicenseInterceptor());
		// create publishes the endpoint on the bus of the already running server; requests sent
		// before this point find no service.
		factory.create();
		return server;
	}

	/** http://127.0.0.1:port/api of a server of {@link #startApi}. */
	static String base(Server server) {
		// Takes the port of the first connector, the one made by the constructor that was given an
		// address.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@BeforeEach
	void noLicence() {
		// Another test class in the same JVM may have left a licence registered, and the LoRaWAN
		// list is emptied so each test sees only its own uplinks.
		WebLoggerRegistry.unregister(LicenseInfo.class.getName());
		WebLoggerRegistry.get(LorawanUtility.class).getjsonlist().clear();
	}

	private static String[] call(String method, String path, String token, String body) throws Exception {
		return call(base, method, path, token, body);
	}

	/** Status and body of a request; body null for none. */
	static String[] call(String base, String method, String path, String token, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("Accept", "application/json");
		// The token header goes out only when given; a body switches on output and is marked as
		// JSON.
		if (token != null) {
			conn.setRequestProperty("token", token);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = conn.getResponseCode();
		// Error bodies are only available through getErrorStream, which may be null; the body is
		// then the empty string.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
		conn.disconnect();
		return new String[] { String.valueOf(status), text };
	}

	/** Without a licence for the REST API a data request is refused with 401 "API not licensed". */
	@Test
	void unlicensedCallIsRefused() throws Exception {
		String[] r = call("GET", "/v2/devices/5/variables/1/data", null, null);
		assertEquals("401", r[0]);
		assertEquals("API not licensed", r[1]);
	}

	/** LoRaWAN uplinks pass the licence check and, with the device's token, reach the back end's list. */
	@Test
	void lorawanUplinkReachesTheBackEnd() throws Exception {
		// The tok-1 header matches device 5's token, and the uplink is stored under its devEUI.
		String[] r = call("POST", "/v2/lorawan/sendjson", "tok-1", "{\"devEUI\":\"0004a30b001c0530\",\"deviceName\":\"node-1\",\"fCnt\":7}");
		assertEquals("200", r[0]);
		Map<String, ?> list = WebLoggerRegistry.get(LorawanUtility.class).getjsonlist();
		assertTrue(list.containsKey("0004a30b001c0530"));
	}

	/** An uplink with a token no LoRaWAN device has is refused and stored nowhere. */
	@Test
	void lorawanUplinkWithWrongTokenIsRefused() throws Exception {
		// No device has the token other, so 401, and the list emptied before the test stays empty.
		String[] r = call("POST", "/v2/lorawan/sendjson", "other", "{\"devEUI\":\"0004a30b001c0530\"}");
		assertEquals("401", r[0]);
		assertTrue(WebLoggerRegistry.get(LorawanUtility.class).getjsonlist().isEmpty());
	}

	/** A JAX-RS client error (here 405, a GET-only resource called with POST) becomes 400 "Wrong request". */
	@Test
	void clientErrorBecomesWrongRequest() throws Exception {
		// heartbeat accepts only GET, so POST gives 405, which must come back as 400 with Wrong
		// request.
		String[] r = call("POST", "/v2/heartbeat", null, "{}");
		assertEquals("400", r[0]);
		assertEquals("Wrong request", r[1]);
	}
}
