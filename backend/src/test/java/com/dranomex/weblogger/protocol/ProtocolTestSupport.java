package com.dranomex.weblogger.protocol;

import com.dranomex.weblogger.config.ProtocolDiscoverer;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor;
import com.dranomex.weblogger.factory.ProtocolControllerFactory;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.xcfg.Config;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgDAO;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodDeviceInfo;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarDAO;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Shared harness for the protocol tests: builds the xcfg port/device and the xvar items the way the
 * configuration does, registers a protocol from its own META-INF/config file through
 * ProtocolDiscoverer, creates the controller through ProtocolControllerFactory and runs one
 * device.Device.poll() (init, readData, cleanup), as the Poller does. Also a loopback TCP fake peer.
 */
public final class ProtocolTestSupport {

	static {
		// Controllers decrypt passwords with PropertiesEncryptor, which needs the
		// OBFUSCATION_PASSWORD system property the launcher gives: when absent, the test JVM gets
		// one made with the program's own PropertiesPasswordEncryptor.
		if (System.getProperty("OBFUSCATION_PASSWORD") == null) {
			System.setProperty("OBFUSCATION_PASSWORD", PropertiesPasswordEncryptor.getInstance().encrypt("weblogger-test"));
		}
	}

	private ProtocolTestSupport() {
	}

	/** A free TCP port on 127.0.0.1. */
	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** An xcfg Ethernet port with the given timeout (ms) and retries. */
	public static EthernetPort ethernetPort(int timeoutMs, int retries) {
		EthernetPort port = new EthernetPort();
		port.setPortId(1);
		port.setTimeout((short) timeoutMs);
		port.setRetries((byte) retries);
		port.setPollDelayTime(1000);
		return port;
	}

	/** An xcfg device on port 1 reaching ipAddress:tcpPort (ipAddress may be null). */
	public static Device device(int deviceId, String protocol, String ipAddress, Integer tcpPort) {
		Config config = new Config();
		config.setDeviceId(deviceId);
		config.setIpAddress(ipAddress);
		config.setPort(tcpPort);
		Device device = new Device();
		device.setDeviceId(deviceId);
		device.setPortId(1);
		device.setProtocol(protocol);
		device.setDescription(protocol + " test device");
		device.setConfig(config);
		return device;
	}

	/**
	 * Registers the protocol from /META-INF/config/&lt;protocol&gt;.config as ProtocolDiscoverer does
	 * and creates its controller through ProtocolControllerFactory (requestDelay as in the xmod).
	 */
	public static ProtocolController controller(String protocol, Port port, Device device, int requestDelay) throws Exception {
		// the program registers the DataBuffer before it creates any poller
		if (!WebLoggerRegistry.contains(DataBuffer.class)) {
			WebLoggerRegistry.register(DataBuffer.getInstance());
		}
		Properties props = new Properties();
		try (InputStream in = WebLoggerConfig.class.getResourceAsStream("/META-INF/config/" + protocol + ".config")) {
			if (in == null) {
				throw new IllegalStateException("no /META-INF/config/" + protocol + ".config");
			}
			props.load(in);
		}
		Method register = ProtocolDiscoverer.class.getDeclaredMethod("registerProtocol", String.class, Properties.class, ProtocolControllerFactory.class);
		register.setAccessible(true);
		// Reflections 0.9.8 only scans URLClassLoaders, and the JDK 9+ application loader is not
		// one: the scan is given the folder/jar of the back-end classes through the context loader.
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		URL classes = ProtocolController.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader scanLoader = new URLClassLoader(new URL[] { classes }, previous)) {
			thread.setContextClassLoader(scanLoader);
			register.invoke(new ProtocolDiscoverer(), protocol, props, ProtocolControllerFactory.getInstance());
		} finally {
			thread.setContextClassLoader(previous);
		}
		return ProtocolControllerFactory.getInstance().createProtocolController(protocol, port, device, requestDelay);
	}

	/**
	 * Registers an XvarService holding one enabled item per variable (MEDIUM priority, no watched
	 * event), wraps the controller in a device.Device as PollerFactory does and runs one poll.
	 *
	 * @return the values the poll returned, keyed by variableId (insertion order of the reply)
	 */
	public static Map<Integer, Object> poll(ProtocolController controller, Variable... variables) throws Exception {
		List<DeviceData> data = pollData(controller, variables);
		Map<Integer, Object> values = new LinkedHashMap<Integer, Object>();
		for (DeviceData d : data) {
			values.put(d.getVariableId(), d.getValue());
		}
		return values;
	}

	/** As {@link #poll}, returning the DeviceData list itself. */
	public static List<DeviceData> pollData(ProtocolController controller, Variable... variables) throws Exception {
		int deviceId = controller.getDeviceConfig().getDeviceId();
		registerItems(deviceId, variables);
		com.dranomex.weblogger.device.Device device = new com.dranomex.weblogger.device.Device(deviceId,
				controller.getDeviceConfig().getDescription(), controller, controller.getPollingPriority());
		device.setDeviceXvarVariables(Arrays.asList(variables));
		return device.poll();
	}

	/** Registers an XvarService whose items are the given variables of the device. */
	public static XvarService registerItems(int deviceId, Variable... variables) throws Exception {
		XvarDAO dao = new XvarDAO(new File(System.getProperty("java.io.tmpdir"), "absent-" + System.nanoTime() + ".xvar").getPath());
		for (Variable v : variables) {
			XvarElement element = new XvarElement();
			element.setGlobalId(GlobalIdUtil.createGlobalId(deviceId, v.getVariableId()));
			element.setDeviceId(deviceId);
			element.setVariableId(v.getVariableId());
			element.setDescription(v.getDescription());
			Item item = new Item();
			item.setXvarElement(element);
			dao.addItem(item);
		}
		XvarService service = new XvarService(null, null, dao);
		WebLoggerRegistry.register(service);
		return service;
	}

	/**
	 * Registers the XcfgService (holding the xcfg device) and the XmodService whose catalog holds the
	 * xmod device under the xcfg device's key, as if the catalog had parsed its .xmod file; for
	 * controllers that read xmod parameters (additional parameters, blocks) through the registry.
	 */
	@SuppressWarnings("unchecked")
	public static void registerCatalog(Device xcfgDevice, com.dranomex.weblogger.schema.xmod.Device xmodDevice) throws Exception {
		XmodService xmodService = new XmodService(System.getProperty("java.io.tmpdir"), null, null);
		Field cacheField = XmodService.class.getDeclaredField("xmodCache");
		cacheField.setAccessible(true);
		XmodKey key = XcfgService.getDeviceXmodKey(xcfgDevice);
		XmodDeviceInfo info = new XmodDeviceInfo(xmodDevice, key);
		if (xmodDevice.getVariableList() != null) {
			for (Variable v : xmodDevice.getVariableList().getVariable()) {
				info.putVariable(v);
			}
		}
		((Map<XmodKey, XmodDeviceInfo>) cacheField.get(xmodService)).put(key, info);
		XcfgDAO xcfgDAO = new XcfgDAO(new File(System.getProperty("java.io.tmpdir"), "absent-" + System.nanoTime() + ".xcfg").getPath());
		xcfgDAO.addDevice(xcfgDevice);
		WebLoggerRegistry.register(xmodService);
		WebLoggerRegistry.register(new XcfgService(xmodService, xcfgDAO));
	}

	/**
	 * Registers a WebLoggerConfig (for controllers reading weblogger.properties) on a fresh
	 * WEBLOGGER_HOME copied from /work/main/example-home, with the given weblogger.properties lines.
	 *
	 * @return the home folder
	 */
	public static File registerWebLoggerConfig(String... propertyLines) throws Exception {
		File home = Files.createTempDirectory("wlhome-protocol").toFile();
		File example = new File("../example-home");
		if (!example.isDirectory()) {
			example = new File("/work/main/example-home");
		}
		FileUtils.copyDirectory(example, home);
		Files.write(new File(home, "weblogger.properties").toPath(), (String.join("\n", propertyLines) + "\n").getBytes(StandardCharsets.ISO_8859_1));
		System.setProperty("WEBLOGGER_HOME", home.getPath());
		WebLoggerRegistry.register(new WebLoggerConfig());
		return home;
	}

	/** Builds an xmod variable of the protocol's own class. */
	public static <V extends Variable> V variable(V v, int variableId, String description) {
		v.setVariableId(variableId);
		v.setDescription(description);
		return v;
	}

	/** A password as the configuration stores it (PropertiesEncryptor). */
	public static String storedPassword(String plain) {
		return PropertiesEncryptor.getInstance().encrypt(plain);
	}

	/**
	 * A started HTTPS server on 127.0.0.1 (free port) whose certificate is self-signed, made here,
	 * and so not in the JVM trust store; every path goes to the handler.
	 */
	public static HttpsServer selfSignedHttpsServer(HttpHandler handler) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=127.0.0.1");
		Date now = new Date();
		Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(now.getTime() - 60000), new Date(now.getTime() + 86400000), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("server", keys.getPrivate(), "test".toCharArray(), new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "test".toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** What a fake peer does with one accepted connection. */
	public interface Session {
		void handle(Socket socket) throws Exception;
	}

	/**
	 * A fake peer on 127.0.0.1 (free port): accepts connections in a daemon thread and hands each
	 * to the session in a thread of its own. Errors of the sessions are kept in {@link #error}.
	 */
	public static final class TcpPeer implements AutoCloseable {
		private final ServerSocket server;
		public volatile Throwable error;

		public TcpPeer(final Session session) throws IOException {
			server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			Thread acceptor = new Thread(() -> {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread worker = new Thread(() -> {
							try (Socket socket = s) {
								socket.setSoTimeout(5000);
								session.handle(socket);
							} catch (Throwable t) {
								if (!server.isClosed()) {
									error = t;
								}
							}
						}, "fake-peer-session-" + server.getLocalPort());
						worker.setDaemon(true);
						worker.start();
					} catch (IOException closed) {
						// server closed
					}
				}
			}, "fake-peer-" + server.getLocalPort());
			acceptor.setDaemon(true);
			acceptor.start();
		}

		public int port() {
			return server.getLocalPort();
		}

		@Override
		public void close() throws IOException {
			server.close();
		}
	}

	/**
	 * A fake HTTP peer on 127.0.0.1 (free port): answers each path registered with
	 * {@link #reply} (200, application/json) and 404 otherwise; keeps every request as
	 * "METHOD path?query body" in {@link #requests}.
	 */
	public static final class HttpPeer implements AutoCloseable {
		private final HttpServer server;
		private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
		public final List<String> requests = new CopyOnWriteArrayList<String>();

		public HttpPeer() throws IOException {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", exchange -> {
				byte[] body = exchange.getRequestBody().readAllBytes();
				URI uri = exchange.getRequestURI();
				requests.add(exchange.getRequestMethod() + " " + uri + " " + new String(body, StandardCharsets.UTF_8));
				String reply = replies.get(uri.getPath());
				byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "application/json");
				exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
				exchange.getResponseBody().write(out);
				exchange.close();
			});
			server.start();
		}

		public HttpPeer reply(String path, String json) {
			replies.put(path, json);
			return this;
		}

		public int port() {
			return server.getAddress().getPort();
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}
}
