package com.dranomex.weblogger.services;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.schema.xmod.Communication;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.VariableList;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor;
import com.dranomex.weblogger.protocol.modbus.schema.xmod.ModbusVariable;
import com.dranomex.weblogger.schema.authorizations.AuthorizationSet;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

/**
 * Set-up for the tests of the cloud senders and gateways: the home of {@link JobTestHome} with its
 * own weblogger.xcfg (device 1 on a simulation port plus the ports a test passes) and a
 * weblogger.xvar of two variables and no virtual variables, G_1_1 "Temperature" (numeric) and G_1_2 "Running" (boolean),
 * both known to the xmod catalog (a "dummy" device, or the protocol {@link JobTestHome#protocols} gives its model
 * "Simulator"); the AuthorizationsService of
 * conf/weblogger.auth is registered.
 */
public final class ServiceTestHome {

	static {
		// the senders decrypt passwords with PropertiesEncryptor, which needs the OBFUSCATION_PASSWORD
		// system property the launcher gives: the test JVM gets one made with the program's own
		// PropertiesPasswordEncryptor
		if (System.getProperty("OBFUSCATION_PASSWORD") == null) {
			System.setProperty("OBFUSCATION_PASSWORD", PropertiesPasswordEncryptor.getInstance().encrypt("weblogger-test"));
		}
	}

	private ServiceTestHome() {
	}

	/**
	 * @param ports      xcfg port elements added next to the simulation port 1
	 * @param properties entries written into weblogger.properties
	 */
	public static Path setUp(Class<?> testClass, String ports, String... properties) throws Exception {
		Path home = JobTestHome.setUp(testClass);
		if (properties.length > 0) {
			Files.write(home.resolve("weblogger.properties"), String.join("\n", properties).concat("\n").getBytes(StandardCharsets.ISO_8859_1));
			WebLoggerRegistry.register(new WebLoggerConfig());
		}
		String xcfg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xcfg:settings xmlns:xcfg=\"http://www.dranomex.com/schema/xcfg\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
				+ "<xcfg:ports>\n"
				+ "<xcfg:port xsi:type=\"xcfg:simulation\" portId=\"1\" timeout=\"1000\" retries=\"1\" pollDelayTime=\"1000\"/>\n"
				+ ports + "\n</xcfg:ports>\n<xcfg:deviceList>\n"
				+ "<xcfg:device deviceId=\"1\" alias=\"L1\" portId=\"1\" supplier=\"Example\" model=\"Simulator\" version=\"1.0\" protocol=\"dummy\">"
				+ "<xcfg:description>Line 1</xcfg:description><xcfg:config deviceId=\"1\"/></xcfg:device>\n"
				+ "</xcfg:deviceList>\n</xcfg:settings>\n";
		String xvar = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvar:itemList xmlns:xvar=\"http://www.dranomex.com/schema/xvar\">\n"
				+ "<xvar:item><xvar:xvarElement globalId=\"G_1_1\" deviceId=\"1\" variableId=\"1\" enabled=\"true\">"
				+ "<xvar:description>Temperature</xvar:description></xvar:xvarElement></xvar:item>\n"
				+ "<xvar:item><xvar:xvarElement globalId=\"G_1_2\" deviceId=\"1\" variableId=\"2\" enabled=\"true\">"
				+ "<xvar:description>Running</xvar:description></xvar:xvarElement></xvar:item>\n"
				+ "</xvar:itemList>\n";
		Files.write(home.resolve("conf").resolve("weblogger.xcfg"), xcfg.getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve("conf").resolve("weblogger.xvar"), xvar.getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve("conf").resolve("weblogger.xvvar"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xvvars/>\n".getBytes(StandardCharsets.UTF_8));
		// the serial number WebLogger writes at start (SystemUtils.checkSystemName)
		WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("info.properties").setProperty("sn", "wl-test-gateway");
		WebLoggerRegistry.register(XMLServiceFactory.newXcfgService());
		WebLoggerRegistry.register(XMLServiceFactory.newXvarService(WebLoggerRegistry.get(XcfgService.class)));
		WebLoggerRegistry.register(XMLServiceFactory.newXvvarService());
		WebLoggerRegistry.register(XMLServiceFactory.newAuthService());
		JobTestHome.xmodVariables.put("1_1", xmodVariable(1, ReturnDataType.NUMERIC));
		JobTestHome.xmodVariables.put("1_2", xmodVariable(2, ReturnDataType.BOOLEAN));
		// the catalog of JobTestHome, which also answers the categories (none) the telemetry asks for
		WebLoggerRegistry.register(XmodService.class.getName(), new XmodService(home.resolve("xmod").toString(),
				KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey()) {
			@Override
			public Variable getVariable(XmodKey catalogKey, int variableId) {
				return JobTestHome.xmodVariables.get("1_" + variableId);
			}

			@Override
			public Set<String> getVariableCategories(XmodKey xmodKey, int variableId) {
				return null;
			}

			@Override
			public Device getDevice(XmodKey catalogKey) {
				Device device = new Device();
				Communication communication = new Communication();
				communication.setProtocol("dummy");
				device.setCommunication(communication);
				VariableList list = new VariableList();
				list.getVariable().add(JobTestHome.xmodVariables.get("1_1"));
				list.getVariable().add(JobTestHome.xmodVariables.get("1_2"));
				device.setVariableList(list);
				return device;
			}

			@Override
			public String getDeviceProtocol(XmodKey catalogKey) {
				return JobTestHome.protocols.containsKey(catalogKey.getModel()) ? JobTestHome.protocols.get(catalogKey.getModel()) : "dummy";
			}

			@Override
			public String getVariableBlockName(XmodKey catalogKey, int variableId) {
				return null;
			}

			@Override
			public List<FileFolder> getDeviceFilesFolders(XmodKey catalogKey) {
				return null;
			}

			@Override
			public String getDeviceCategory(XmodKey catalogKey) {
				return "Simulator";
			}
		});
		return home;
	}

	private static ModbusVariable xmodVariable(int id, ReturnDataType type) {
		ModbusVariable v = new ModbusVariable();
		v.setVariableId(id);
		v.setReturnDataType(type);
		return v;
	}

	/** A new authorization set of the service type that reads the given variables, as the UI makes it. */
	public static AuthorizationSet readables(String serviceType, String... globalIds) {
		AuthorizationsService auth = WebLoggerRegistry.get(AuthorizationsService.class);
		AuthorizationSet set = auth.createNewAuthorizationSet(serviceType);
		for (String id : globalIds) {
			auth.setReadableVariable(set, id, true);
		}
		return set;
	}

	/** An embedded MQTT broker (Moquette, in memory, anonymous) on 127.0.0.1:port. */
	public static Server broker(int port) throws Exception {
		java.util.Properties p = new java.util.Properties();
		p.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
		p.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
		p.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
		p.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
		p.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
		Server server = new Server();
		server.startServer(new MemoryConfig(p));
		return server;
	}

	/** A free TCP port on the loopback. */
	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
