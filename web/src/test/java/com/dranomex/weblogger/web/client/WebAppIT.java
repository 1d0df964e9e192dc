/*
 * Starts the packaged web application in embedded Jetty and drives it over HTTP as a browser
 * would. startWebApp runs once before all tests: it rebuilds a scratch home from the example home,
 * sets the JVM-wide properties and binds Jetty to a free loopback port. The resulting baseUrl is
 * the shared state every request helper relies on. Each test builds its own cookie-keeping client
 * that does not follow redirects, so it can check the login's 302 and Location header and then
 * reuse the session cookie for later pages.
 */
package com.dranomex.weblogger.web.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor;

/**
 * Avvia il war impacchettato in un Jetty incorporato su una porta libera di 127.0.0.1, con una
 * copia della home di esempio (il database nasce con l'utente locale admin, password "admin"),
 * e fa il login dal form di login.zul come lo farebbe un browser.
 */
class WebAppIT {

	/**
	 * Stays null when the assumption skips start-up, which is why stopWebApp checks it.
	 */
	private static Server server;

	/**
	 * Set only after server.start, from the port the connector actually bound.
	 */
	private static String baseUrl;

	@BeforeAll
	static void startWebApp() throws Exception {
		// Il template e /api/v2/info leggono il nome dell'impianto dal bundle wlcore-messages del back end
		assumeTrue(WebAppIT.class.getResource("/wlcore-messages.properties") != null
				|| WebAppIT.class.getResource("/wlcore-messages_it.properties") != null,
				"wlcore-messages bundle missing");
		// If webapp.war is not set, Paths.get receives null and throws before anything starts. The
		// scratch area lives next to the war under webapp-it.
		Path target = Paths.get(System.getProperty("webapp.war")).getParent();
		Path home = target.resolve("webapp-it/home");
		// Deleting all of webapp-it first means files written by a previous run, database
		// included, never carry over into this one.
		deleteTree(home.getParent());
		copyTree(Paths.get(System.getProperty("example.home")), home);
		Files.createDirectories(target.resolve("webapp-it/jetty/etc"));
		// These are JVM-wide system properties, so the tests and the embedded application in this
		// process all see the same values.
		System.setProperty("WEBLOGGER_HOME", home.toAbsolutePath().toString());
		System.setProperty("JETTY_HOME", target.resolve("webapp-it/jetty").toAbsolutePath().toString());
		// la password offuscata delle properties viene dall'ambiente (README): qui la crea il
		// PropertiesPasswordEncryptor del programma
		if (System.getProperty("OBFUSCATION_PASSWORD") == null) {
			System.setProperty("OBFUSCATION_PASSWORD", PropertiesPasswordEncryptor.getInstance().encrypt("weblogger-test"));
		}

		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		// I WebApplicationInitializer (BeforeInitContextActions) partono dal ServletContainerInitializer di Spring
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
		WebAppContext webApp = new WebAppContext();
		webApp.setContextPath("/");
		webApp.setWar(System.getProperty("webapp.war"));
		// la web app usa solo le proprie classi (WEB-INF): le classi di test con lo stesso package
		// non devono entrare nella sua scansione dei componenti
		webApp.addServerClass("com.dranomex.weblogger.");
		// Jetty unpacks the war into this work directory; keeping it under webapp-it means the
		// next run's delete clears it.
		File tmp = target.resolve("webapp-it/work").toFile();
		tmp.mkdirs();
		webApp.setTempDirectory(tmp);
		// Makes server.start throw when the application fails to deploy, so the @BeforeAll fails
		// instead of the tests meeting an unavailable context.
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();
		baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterAll
	static void stopWebApp() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	void adminLogsInAndGetsHomeAndInfo() throws Exception {
		HttpClient client = newClient();
		HttpResponse<String> loginPage = get(client, "/login.zul");
		assertEquals(200, loginPage.statusCode());
		assertTrue(loginPage.body().contains("WebLogger - Login"), loginPage.body());

		HttpResponse<String> login = postLogin(client, "admin", "admin");
		// Because redirects are not followed, the 302 and its Location header can be checked
		// directly.
		assertEquals(302, login.statusCode());
		String location = login.headers().firstValue("Location").orElse("");
		assertTrue(location.endsWith("/index.zul"), location);

		HttpResponse<String> home = get(client, "/index.zul");
		assertEquals(200, home.statusCode(), home.body());
		assertTrue(home.body().contains("<title>WebLogger</title>"), home.body());

		HttpResponse<String> info = get(client, "/api/v2/info");
		assertEquals(200, info.statusCode(), info.body());
		// Compared by prefix because a charset parameter may follow the media type.
		assertTrue(info.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		assertTrue(info.body().startsWith("{"), info.body());
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		HttpClient client = newClient();
		get(client, "/login.zul");
		// The page fetch before it lets any cookie from the login page go with the post. A refused
		// login also answers 302, so only a Location ending in login_error=1 distinguishes it from
		// success.
		HttpResponse<String> login = postLogin(client, "admin", "wrong-password");
		assertEquals(302, login.statusCode());
		String location = login.headers().firstValue("Location").orElse("");
		assertTrue(location.endsWith("/login.zul?login_error=1"), location);
	}

	@Test
	void groupAPagesOpen() throws Exception {
		// Each group logs in once and opens its pages in one session, in list order. The first
		// failing page ends the group, so pages after it in the same list go unchecked in that
		// run.
		assertPagesOpen("/index.zul", "/devices.zul", "/machinehomev2.zul", "/alarms.zul", "/history.zul", "/links.zul",
				"/documents.zul", "/gps.zul", "/addFavoritePopup.zul", "/addUserDocumentPopup.zul",
				"/devices/blank.zul", "/devices/variableSelector.zul", "/devices/virtualVariableSelector.zul",
				"/devices/variableChart.zul", "/devices/statBlock.zul");
	}

	@Test
	void groupEPagesOpen() throws Exception {
		assertPagesOpen("/synoptics.zul", "/config/tabs/customAlarms.zul", "/config/tabs/events.zul", "/config/tabs/configXvvar.zul",
				"/config/tabs/configNotifications.zul", "/config/tabs/homeVarsPanel.zul", "/config/tabs/logosTitle.zul",
				"/config/tabs/solarHP.zul", "/config/tabs/configIASynoptics.zul");
	}

	@Test
	void groupFPagesOpen() throws Exception {
		assertPagesOpen("/reports.zul", "/utfreport.zul", "/performance.zul", "/config/tabs/autoReports.zul",
				"/config/tabs/configUtfReport.zul", "/config/tabs/dropbox.zul", "/config/tabs/oneDrive.zul",
				"/config/tabs/yammer.zul", "/config/tabs/remoteBackup.zul", "/reports/reportPopup.zul",
				"/reports/dateSelectionPopup.zul", "/reports/selectReportRecipientPopup.zul",
				"/config/cloud/dropboxAuthPopup.zul", "/config/cloud/onedrive_code.zul", "/config/cloud/yammerAuthPopup.zul");
	}

	@Test
	void groupBPagesOpen() throws Exception {
		assertPagesOpen("/config/config.zul", "/config/informations/h2console.zul",
				"/config/informations/license/license.zul", "/config/informations/license/configLicense.zul",
				"/config/tabs/configGeneral.zul", "/config/tabs/password.zul", "/config/tabs/backupRestore.zul",
				"/config/tabs/addSimSources.zul", "/config/tabs/configLan.zul", "/config/tabs/configXvar.zul",
				"/config/tabs/userManagement.zul", "/config/tabs/restApi.zul", "/config/tabs/informations.zul",
				"/config/tabs/licenseCounter.zul", "/config/tabs/logViewer.zul", "/config/tabs/modbusGW.zul",
				"/config/tabs/opcuaGW.zul", "/config/installation/measures/blank.zul",
				"/config/installation/measures/measEditor.zul");
	}

	@Test
	void groupGPagesOpen() throws Exception {
		assertPagesOpen("/userpartprograms.zul", "/config/cloud/PartProgramsSelectorPopup.zul",
				"/custompages/fanuc.zul", "/custompages/focas.zul", "/custompages/meldas.zul", "/custompages/siemens.zul",
				"/custompages/heidenhain.zul", "/custompages/heidenhaindnc.zul", "/custompages/irc5.zul",
				"/custompages/mitsubishidnc.zul", "/custompages/isac.zul", "/custompages/opcua.zul",
				"/custompages/netfolder.zul", "/custompages/ftp.zul", "/custompages/sftp.zul");
	}

	@Test
	void groupDPagesOpen() throws Exception {
		assertPagesOpen("/config/tabs/services.zul", "/config/tabs/wall4IoT.zul", "/config/cloud/servicesChooserPopup.zul",
				"/config/cloud/awsServicePopup.zul", "/config/cloud/iothubServicePopup.zul", "/config/cloud/honoServicePopup.zul",
				"/config/cloud/honoleoServicePopup.zul", "/config/cloud/iotcentralServicePopup.zul", "/config/cloud/mqttServicePopup.zul",
				"/config/cloud/cumulocityMqttServicePopup.zul", "/config/cloud/mongodbServicePopup.zul", "/config/cloud/sqlServicePopup.zul",
				"/config/cloud/splunkServicePopup.zul", "/config/cloud/teamviewerServicePopup.zul", "/config/cloud/thingworxServicePopup.zul",
				"/config/cloud/vodafoneServicePopup.zul", "/config/cloud/urbanaiotServicePopup.zul", "/config/cloud/zendeskServicePopup.zul",
				"/config/cloud/awsAddCertificate.zul");
	}

	/**
	 * Gruppo C: tab della configurazione dei dispositivi e popup di /config/communication che si
	 * aprono senza argomenti (acousticinsight, fileurl e PartProgramManager ne richiedono).
	 */
	@Test
	void groupCPagesOpen() throws Exception {
		assertPagesOpen("/config/tabs/configDevices.zul", "/config/tabs/configPorts.zul", "/config/tabs/mqttBrokers.zul",
				"/config/tabs/testCommunication.zul", "/config/tabs/xmodCatalog.zul",
				"/config/communication/configureEuromapFtpConfig.zul", "/config/communication/configureMelsecConfig.zul",
				"/config/communication/configureRciTrulaserConfig.zul", "/config/communication/configureRemoteFolderConfig.zul",
				"/config/communication/configureceia.zul", "/config/communication/configurecliurl.zul",
				"/config/communication/configurecr640url.zul", "/config/communication/configurecsvurl.zul",
				"/config/communication/configuredaqnaviurl.zul", "/config/communication/configuredburl.zul",
				"/config/communication/configuregallusurl.zul", "/config/communication/configurelasiturl.zul",
				"/config/communication/configurelorawan.zul", "/config/communication/configuremecmaticaurl.zul",
				"/config/communication/configuremodbusurl.zul", "/config/communication/configurenemesis.zul",
				"/config/communication/configurenewdburl.zul", "/config/communication/configurenidaqmx.zul",
				"/config/communication/configureokuma.zul", "/config/communication/configureopcdaurl.zul",
				"/config/communication/configureopcuaurl.zul", "/config/communication/configureprintosurl.zul",
				"/config/communication/configureresturl.zul", "/config/communication/configuresnmpurl.zul",
				"/config/communication/configuresolumnurl.zul", "/config/communication/configureurl.zul",
				"/config/communication/mqttAddCertificate.zul", "/config/communication/mqttXmodParams.zul",
				"/config/communication/mtconnecturl.zul", "/config/communication/opcuaurl.zul");
	}

	/**
	 * Apre ogni pagina da admin connesso: risponde 200, senza la pagina d'errore di ZK o di Jetty.
	 */
	private static void assertPagesOpen(String... pages) throws Exception {
		// A fresh client per call keeps each group in its own session.
		HttpClient client = newClient();
		get(client, "/login.zul");
		assertEquals(302, postLogin(client, "admin", "admin").statusCode());
		for (String page : pages) {
			HttpResponse<String> response = get(client, page);
			assertEquals(200, response.statusCode(), page + ": " + response.body());
			// This is a plain substring match on the whole body, so zk.error or the word Exception
			// anywhere in the page, even in ordinary text, fails the check.
			assertFalse(response.body().contains("zk.error") || response.body().contains("Exception"),
					page + ": " + response.body());
		}
	}

	private static HttpClient newClient() {
		// CookieManager keeps the session cookie between requests, and Redirect.NEVER returns 3xx
		// responses unchanged so tests can inspect them.
		return HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NEVER).build();
	}

	private static HttpResponse<String> get(HttpClient client, String path) throws IOException, InterruptedException {
		// The path is appended to baseUrl as given, so it must start with a slash.
		return client.send(HttpRequest.newBuilder(URI.create(baseUrl + path)).GET().build(),
				HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> postLogin(HttpClient client, String username, String password)
			throws IOException, InterruptedException {
		// Both fields are URL-encoded as UTF-8, so characters such as & or = in a password cannot
		// break the form body posted to /login.
		String form = "username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
				+ "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
		return client.send(HttpRequest.newBuilder(URI.create(baseUrl + "/login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	private static void copyTree(Path from, Path to) throws IOException {
		// Files.walk visits a directory before its contents, so each destination directory exists
		// before files are copied into it.
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// Resolving by string rebuilds the same relative path under to even if the two
				// paths come from different file system providers. The root itself maps to an
				// empty path, which resolves to to.
				Path dest = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(dest);
				} else {
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void deleteTree(Path dir) throws IOException {
		// A missing directory, as on a first run, is skipped because Files.walk would throw on it.
		if (!Files.exists(dir)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(dir)) {
			// Reverse order puts children before their parent, so each directory is already empty
			// when it is deleted. File.delete returns false instead of throwing, so an entry that
			// cannot be deleted is passed over without error.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
