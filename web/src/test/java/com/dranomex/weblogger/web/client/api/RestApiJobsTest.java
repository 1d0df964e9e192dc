package com.dranomex.weblogger.web.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;

import com.dranomex.weblogger.WebLogger;
import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.dao.XmodDataDAO;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.model.entity.RestApiUserDao;
import com.dranomex.weblogger.model.entity.XmodData;
import com.dranomex.weblogger.poller.Poller;
import com.dranomex.weblogger.properties.Props;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.service.RestApiService;
import com.dranomex.weblogger.web.client.wlintegration.BackEndStatusEnum;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerConfigurator;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerSyncController;
import com.dranomex.weblogger.writer.DummyWriteQueue;
import com.dranomex.weblogger.writer.ModbusWriteQueue;
import com.dranomex.weblogger.writer.VariableWriteData;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The REST API's jobs behind the licence gate, on a copy of the example home: the resources of
 * applicationContext-api.xml built and autowired by a Spring context that holds what they need of
 * the web app's (WebLoggerConfigurator, which configures the back end, WebLoggerSyncController and
 * WebLoggerController, RestApiService and the JPA repositories, wlInfoProperties, app.version),
 * served through CXF and Jetty as {@link RestApiTest} serves them. Each test registers its own
 * licensed LicenseInfo and unregisters it after. The home gets, as the configuration pages would
 * write them, a loopback port 2 with device 2 "Bench" (the example's catalog), an alarm and an
 * event on G_1_1; the back end's components are built as WebLogger builds them and the poller of
 * the simulation port runs once, which reads the example device and raises the alarm and the
 * event.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class RestApiJobsTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	private static Path home;
	private static AnnotationConfigApplicationContext ctx;
	private static Server server;
	private static String base;

	@Configuration
	static class WebApp {
		@Bean
		static PropertySourcesPlaceholderConfigurer placeholders() {
			PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
			Properties properties = new Properties();
			properties.setProperty("app.version", "4.0.0");
			configurer.setProperties(properties);
			return configurer;
		}

		@Bean
		ServletContext servletContext() {
			return new ServletContextHandler().getServletContext();
		}

		@Bean
		PropertiesConfiguration wlInfoProperties() throws Exception {
			PropertiesConfiguration info = new PropertiesConfiguration(new File(System.getProperty("WEBLOGGER_HOME"), "info.properties"));
			info.setAutoSave(true);
			return info;
		}

		@Bean
		RestApiService restApiService() {
			return new RestApiService();
		}

		@Bean
		WLWebClientPathUtil pathUtil() {
			return new WLWebClientPathUtil();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		home = WebTestHome.setUp(RestApiJobsTest.class);
		Path xcfg = home.resolve("conf").resolve("weblogger.xcfg");
		String settings = new String(Files.readAllBytes(xcfg), StandardCharsets.UTF_8)
				.replace("</xcfg:ports>", "<xcfg:port xsi:type=\"xcfg:loopback\" portId=\"2\" timeout=\"1000\" retries=\"1\" pollDelayTime=\"1000\"/>\n</xcfg:ports>")
				.replace("</xcfg:deviceList>", "<xcfg:device deviceId=\"2\" alias=\"Bench\" portId=\"2\" supplier=\"Example\" model=\"Simulator\" version=\"1.0\" protocol=\"dummy\">"
						+ "<xcfg:description>Bench</xcfg:description><xcfg:config deviceId=\"2\"/></xcfg:device>\n</xcfg:deviceList>");
		Files.write(xcfg, settings.getBytes(StandardCharsets.UTF_8));
		Path xvar = home.resolve("conf").resolve("weblogger.xvar");
		String items = new String(Files.readAllBytes(xvar), StandardCharsets.UTF_8)
				.replace("<xvar:dbLogging loggingGroup=\"default\" enabled=\"true\"/>\n    </xvar:item>\n    <xvar:item>\n        <xvar:xvarElement globalId=\"G_1_2\"",
						"<xvar:dbLogging loggingGroup=\"default\" enabled=\"true\"/>\n"
								+ "<xvar:alarm condition=\"$G_1_1 &gt; 20\" delayOn=\"0\" delayOff=\"0\" alarmId=\"1\" enabled=\"true\">Temperature high</xvar:alarm>\n"
								+ "    </xvar:item>\n    <xvar:item>\n        <xvar:xvarElement globalId=\"G_1_2\"")
				.replace("</xvar:itemList>", "<xvar:item><xvar:xvarElement globalId=\"G_2_1\" deviceId=\"2\" variableId=\"1\" enabled=\"true\">"
						+ "<xvar:description>Setpoint</xvar:description></xvar:xvarElement></xvar:item>\n"
						+ "<xvar:events><xvar:event condition=\"$G_1_1 &gt; 20\" delayOn=\"0\" delayOff=\"0\" eventId=\"1\" enabled=\"true\" type=\"boolean\" snapshotGlobalIds=\"G_1_2\">Warm</xvar:event>"
						+ "<xvar:event condition=\"$G_1_1 &gt; 1000\" delayOn=\"0\" delayOff=\"0\" eventId=\"2\" enabled=\"true\" type=\"boolean\">Hot</xvar:event></xvar:events>\n"
						+ "</xvar:itemList>");
		Files.write(xvar, items.getBytes(StandardCharsets.UTF_8));

		// the web app's configuration of the back end (WebLoggerConfigurator's @PostConstruct)
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class, WebApp.class, WebLoggerConfigurator.class,
				WebLoggerSyncController.class, WebLoggerController.class);
		// what WebLogger builds before the licence check, then one run of the simulation port's poller
		WebLogger webLogger = new WebLogger();
		Method init = WebLogger.class.getDeclaredMethod("initWebLoggerComponents");
		init.setAccessible(true);
		init.invoke(webLogger);
		WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
		Field pollers = WebLogger.class.getDeclaredField("pollerList");
		pollers.setAccessible(true);
		for (Object poller : (List<?>) pollers.get(webLogger)) {
			if (((Poller) poller).getPortSettings().getPortId() == 1) {
				((Poller) poller).run();
			}
		}
		// the alarm and the event are recorded by tasks of the back end's scheduler
		for (int i = 0; i < 150 && (WebTestHome.query("SELECT * FROM VAR_ALARMS").isEmpty() || WebTestHome.query("SELECT * FROM VAR_EVENTS").isEmpty()); i++) {
			Thread.sleep(100L);
		}

		List<Object> resources = new ArrayList<Object>();
		for (Class<?> resource : new Class<?>[] { SystemInfoServiceV2.class, LicenseServiceV2.class, BackupandRestoreV2.class,
				DeviceConfigServiceV2.class, VariablesConfigServiceV2.class, VariableDataService.class, VariableDataServiceV2.class, AlarmsValueService.class, AlarmsValueServiceV2.class,
				AlarmsHistoryServiceV2.class, EventsServiceV2.class, AcousticInsightServiceV2.class }) {
			resources.add(ctx.getAutowireCapableBeanFactory().createBean(resource));
		}
		server = RestApiTest.startApi(resources);
		base = RestApiTest.base(server);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		ctx.close();
	}

	@BeforeEach
	void licensed() {
		LicenseInfo licence = new LicenseInfo("rest-api-test");
		licence.setRestAPI(true);
		licence.setRestAPIWrite(true);
		WebLoggerRegistry.register(licence);
	}

	@AfterEach
	void unlicensed() {
		WebLoggerRegistry.unregister(LicenseInfo.class.getName());
	}

	private static String[] get(String path) throws Exception {
		return RestApiTest.call(base, "GET", path, null, null);
	}

	private static JsonNode json(String[] reply) throws Exception {
		assertEquals("200", reply[0], reply[1]);
		return JSON.readTree(reply[1]);
	}

	/** Status and body of a multipart POST of one file part. */
	private static String[] upload(String path, String part, String fileName, byte[] content) throws Exception {
		String boundary = "----rest-api-test";
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(content);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
		conn.disconnect();
		return new String[] { String.valueOf(status), text };
	}

	/** v2 info: the plant's serial number (info.properties) and the web app's version. */
	@Test
	void systemInfo() throws Exception {
		JsonNode info = json(get("/v2/info"));
		assertEquals(SystemUtils.getSystemName(), info.get("uuid").asText());
		assertEquals("4.0.0", info.get("webAppVersion").asText());
	}

	/** The inventory lists both devices; the example's device is found by its alias. */
	@Test
	void devicesAndDeviceConfig() throws Exception {
		JsonNode devices = json(get("/v2/devices"));
		assertEquals(2, devices.size());
		assertEquals(1, devices.get(0).get("id").asInt());
		assertEquals(2, devices.get(1).get("id").asInt());
		JsonNode config = json(get("/v2/devices/Simulator/config"));
		assertEquals(1, config.get("id").asInt());
		assertEquals("Simulated device", config.get("description").asText());
		assertEquals("Simulator", config.get("category").asText());
	}

	/** Variables config and current data of the example's device after the poll. */
	@Test
	void variablesConfigAndCurrentData() throws Exception {
		JsonNode config = json(get("/v2/devices/Simulator/variables/config"));
		assertEquals(2, config.size());
		assertEquals("Temperature", config.get(0).get("description").asText());
		assertEquals("NUMERIC", config.get(0).get("dataType").asText());
		assertEquals("BOOLEAN", config.get(1).get("dataType").asText());
		// first line of each variable in "Simulator Sources/Example_Simulator_1_0_simulatorData.dat"
		JsonNode data = json(get("/v2/devices/Simulator/variables/data"));
		assertEquals(20.5, data.get(0).get("value").asDouble(), 1e-9);
		assertTrue(data.get(1).get("value").asBoolean());
		assertTrue(data.get(0).get("quality").asBoolean());
	}

	/** Log data of G_1_1 over a range: the rows logged before and after it are left out. */
	@Test
	void logDataOverARange() throws Exception {
		long start = System.currentTimeMillis() - 3600000L;
		LogDataDAO.insertData(1, 1, new Date(start - 60000L), true, new BigDecimal("1"), null, null);
		LogDataDAO.insertData(1, 1, new Date(start + 60000L), true, new BigDecimal("2"), null, null);
		LogDataDAO.insertData(1, 1, new Date(start + 120000L), true, new BigDecimal("3"), null, null);
		LogDataDAO.insertData(1, 1, new Date(start + 240000L), true, new BigDecimal("4"), null, null);
		JsonNode rows = json(get("/v2/devices/Simulator/variables/1/logdata?startTime=" + start + "&endTime=" + (start + 180000L)));
		assertEquals(2, rows.size());
		assertEquals(2, rows.get(0).get("value").asInt());
		assertEquals(3, rows.get(1).get("value").asInt());
	}

	/** A value set on the loopback device lands in its write queue; a value that is no number is refused. */
	@Test
	void setLandsInTheWriteQueue() throws Exception {
		DummyWriteQueue queue = WebLoggerRegistry.get(DummyWriteQueue.class);
		JsonNode reply = json(get("/v2/devices/Bench/variables/set?id=1&value=12.5"));
		assertEquals("Accepted", reply.get("message").asText());
		VariableWriteData written = queue.poll(2);
		assertNotNull(written);
		assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) written.getVariableValue()));

		// the multiple set reports each refused variable in its message
		JsonNode bad = json(get("/v2/devices/Bench/variables/set?id=1&value=twelve"));
		assertEquals("Impossible to write variable with id 1\n", bad.get("message").asText());
		assertEquals(null, queue.poll(2));
	}

	/** "true" set on a writable boolean variable through the v1 multiple set is queued as a boolean. */
	@Test
	void v1SetOfABooleanQueuesABoolean() throws Exception {
		// a Modbus PLC with a writable coil, as the catalogue and the device pages add it
		Files.write(home.resolve("xmod").resolve("Test_Plc_1.0.xmod"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<xmod:device xmlns:xmod=\"http://www.dranomex.com/schema/xmod\" xmlns:modbus=\"http://www.dranomex.com/schema/xmod/modbus\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<xmod:release><xmod:major>1</xmod:major><xmod:minor>0</xmod:minor></xmod:release>"
				+ "<xmod:description><xmod:supplier>Test</xmod:supplier><xmod:model>Plc</xmod:model><xmod:version>1.0</xmod:version><xmod:category>Test</xmod:category></xmod:description>"
				+ "<xmod:communication><xmod:protocol>modbus</xmod:protocol><xmod:serial supported=\"false\"/><xmod:ethernet supported=\"true\"/><xmod:requestDelay>0</xmod:requestDelay></xmod:communication>"
				+ "<xmod:variableList><xmod:variable returnDataType=\"BOOLEAN\" variableId=\"1\" write=\"true\" address=\"1\" area=\"Coil\" dataType=\"Boolean\" xsi:type=\"modbus:modbusVariable\">"
				+ "<xmod:description>Pump</xmod:description></xmod:variable></xmod:variableList>"
				+ "</xmod:device>").getBytes(StandardCharsets.UTF_8));
		XmodData xmodData = new XmodData();
		xmodData.setSupplier("Test");
		xmodData.setModel("Plc");
		xmodData.setDeviceVersion("1.0");
		xmodData.setCategory("Test");
		xmodData.setReleaseMajor((short) 1);
		xmodData.setReleaseMinor((short) 0);
		xmodData.setProtocol("modbus");
		xmodData.setFileName("Test_Plc_1.0.xmod");
		XmodDataDAO.insert(xmodData);
		Device plc = new Device();
		plc.setDeviceId(3);
		plc.setPortId(2);
		plc.setSupplier("Test");
		plc.setModel("Plc");
		plc.setVersion("1.0");
		plc.setProtocol("modbus");
		XvarElement pump = new XvarElement();
		pump.setGlobalId("G_3_1");
		pump.setDeviceId(3);
		pump.setVariableId(1);
		pump.setEnabled(true);
		Item item = new Item();
		item.setXvarElement(pump);
		WebLoggerRegistry.get(XcfgService.class).addDevice(plc);
		WebLoggerRegistry.get(XvarService.class).addItem(item);
		// the start reads the catalogue entry of each configured device
		WebLoggerRegistry.get(XmodService.class).deviceExists(XcfgService.getDeviceXmodKey(plc));
		try {
			assertEquals("Accepted", json(get("/v1/devices/3/variables/set?id=1&value=true")).get("message").asText());
			assertEquals(Boolean.TRUE, WebLoggerRegistry.get(ModbusWriteQueue.class).poll(3).getVariableValue());
		} finally {
			WebLoggerRegistry.get(XvarService.class).removeItem("G_3_1");
			WebLoggerRegistry.get(XcfgService.class).removeDevice(3);
			Files.delete(home.resolve("xmod").resolve("Test_Plc_1.0.xmod"));
		}
	}

	/** The alarm the poll raised is active and in the history (with the active ones). */
	@Test
	void activeAlarmsAndHistory() throws Exception {
		JsonNode active = json(get("/v2/alarms/active"));
		assertEquals(1, active.size());
		assertEquals(1, active.get(0).get("id").asInt());
		assertEquals("Temperature high", active.get(0).get("description").asText());
		assertTrue(active.get(0).get("alarmed").asBoolean());
		JsonNode history = json(get("/v2/alarms/history?includeActive=true"));
		assertEquals(1, history.size());
		assertEquals(1, history.get(0).get("alarmId").asInt());
		assertEquals(20.5, history.get(0).get("measureValues").get("G_1_1").asDouble(), 1e-9);
	}

	/**
	 * With the REST API's security on, a v1 user sees the active alarm and its value only once the
	 * alarm is in the user's authorization set.
	 */
	@Test
	void activeAlarmsOfARestrictedUser() throws Exception {
		AuthorizationSet set = WebLoggerRegistry.get(AuthorizationsService.class).createNewAuthorizationSet(ServiceType.RESTAPI.toString());
		RestApiUserDao user = new RestApiUserDao();
		user.setUsername("restricted");
		user.setPassword(new ShaPasswordEncoder().encodePassword("secret", null));
		user.setEnabled(true);
		user.setId_auth(set.getAuthorizationSetId());
		ctx.getBean(RestApiService.class).save(user);
		com.dranomex.weblogger.fileconfig.Properties.save(Props.REST_SECURITY_ENABLED.toString(), true);
		try {
			assertEquals(0, json(getAs("/v1/alarms/active", "restricted", "secret")).size());
			assertEquals("204", getAs("/v1/alarms/1/data", "restricted", "secret")[0]);
			set.getCustomAlarmsList().add("1");
			assertEquals(1, json(getAs("/v1/alarms/active", "restricted", "secret")).get(0).get("id").asInt());
			assertTrue(json(getAs("/v1/alarms/1/data", "restricted", "secret")).get("alarmed").asBoolean());
		} finally {
			com.dranomex.weblogger.fileconfig.Properties.delete(Props.REST_SECURITY_ENABLED.toString());
		}
	}

	/** Status and body of a GET with HTTP Basic credentials. */
	private static String[] getAs(String path, String username, String password) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8)));
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		String text = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
		conn.disconnect();
		return new String[] { String.valueOf(status), text };
	}

	/** The event the poll triggered is in the events history since an hour ago, with its snapshot. */
	@Test
	void eventsHistory() throws Exception {
		JsonNode events = json(get("/v2/events/history?startTime=" + (System.currentTimeMillis() - 3600000L)));
		assertEquals(1, events.size());
		assertEquals(1, events.get(0).get("eventId").asInt());
		assertEquals("Warm", events.get(0).get("eventName").asText());
		assertTrue(events.get(0).get("state").asBoolean());
	}

	/** The events' info lists an event without snapshot variables with an empty snapshot list. */
	@Test
	void eventsInfoWithAnEventWithoutSnapshot() throws Exception {
		JsonNode events = json(get("/v2/events/info"));
		assertEquals(2, events.size());
		assertEquals("G_1_2", events.get(0).get("snapshotGlobalIds").get(0).asText());
		assertEquals(0, events.get(1).get("snapshotGlobalIds").size());
	}

	/** A backup to restore is kept apart from the working directory: a file there with its name stays as it was. */
	@Test
	void restoreLeavesTheWorkingDirectoryAlone() throws Exception {
		File same = new File("restore-test.zip");
		Files.write(same.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		try {
			String[] reply = upload("/v2/restore", "uploadFile", "restore-test.zip", "no backup".getBytes(StandardCharsets.UTF_8));
			assertEquals("400", reply[0], reply[1]);
			assertEquals("kept", new String(Files.readAllBytes(same.toPath()), StandardCharsets.UTF_8));
		} finally {
			same.delete();
		}
	}

	/** A file that is no licence is refused and not installed. */
	@Test
	void garbageLicenceIsNotInstalled() throws Exception {
		String[] reply = upload("/v2/license/activate", "license", "license.lic", "no licence".getBytes(StandardCharsets.UTF_8));
		assertEquals("400", reply[0]);
		assertFalse(JSON.readTree(reply[1]).get("success").asBoolean());
		assertFalse(home.resolve("license.lic").toFile().exists());
		assertFalse(new File("license.lic").exists(), "the uploaded file is left in the working directory");
	}

	/** The acoustic insight list names the samples of the home's folder. */
	@Test
	void acousticInsightList() throws Exception {
		Path samples = Files.createDirectories(home.resolve("acousticInsight_samples"));
		Files.write(samples.resolve("sample-1.wav"), new byte[] { 1, 2, 3 });
		JsonNode list = json(get("/v2/acoustic_insight/list"));
		assertEquals(1, list.size());
		assertEquals("sample-1.wav", list.get(0).get("fileName").asText());
		assertEquals(3, list.get(0).get("size").asInt());
	}

	/**
	 * The configuration backed up, then changed, then restored from the backup: the change is
	 * undone and the back end restarts on it (up to the licence check).
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void backupThenRestore() throws Exception {
		// the backup is bound to the machine it may be restored on
		HttpURLConnection conn = (HttpURLConnection) new URL(base + "/v2/backup?devsn=" + SystemUtils.getSystemName()).openConnection();
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			IOUtils.copy(in, zip);
		}
		Path xcfg = home.resolve("conf").resolve("weblogger.xcfg");
		String before = new String(Files.readAllBytes(xcfg), StandardCharsets.UTF_8);
		Files.write(xcfg, before.replace("Simulated device", "Renamed").getBytes(StandardCharsets.UTF_8));

		XcfgService configured = WebLoggerRegistry.get(XcfgService.class);
		String[] reply = upload("/v2/restore", "uploadFile", "backup.zip", zip.toByteArray());
		assertEquals("200", reply[0], reply[1]);
		assertEquals(before, new String(Files.readAllBytes(xcfg), StandardCharsets.UTF_8));
		// the restart configured the back end anew from the restored files and ran it up to the licence check
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("WebLogger")) {
				t.join(60000L);
			}
		}
		assertEquals(BackEndStatusEnum.STOPPED, ctx.getBean(WebLoggerController.class).getBackEndStatus());
		assertNotSame(configured, WebLoggerRegistry.get(XcfgService.class));
		assertEquals("Simulated device", WebLoggerRegistry.get(XcfgService.class).getDevice(1).getDescription());
	}
}
