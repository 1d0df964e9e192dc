package com.dranomex.weblogger.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.Bridges;
import com.dranomex.weblogger.fileconfig.Properties;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SocketPair;
import com.dranomex.weblogger.services.ServiceTestHome;

/**
 * BridgeManager as WebLogger.run starts it: the bridges of conf/bridges.cfgd, the manager and the
 * traffic monitor registered, then linkAllEnabledActivatedEthernetBridges. An Ethernet bridge
 * listens on its external port and joins each connection to the internal 127.0.0.1 peer (an
 * echo server here). The bridges count is the LicenseInfo item the LicenseManager registers.
 */
public class BridgeManagerTest {

	private static final long BRIDGE_ID = 41;

	private ServerSocket echo;
	private int externalPort;
	private BridgeManager manager;

	@BeforeEach
	void setUp() throws Exception {
		ServiceTestHome.setUp(BridgeManagerTest.class, "");
		Properties.init();
		echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread echoThread = new Thread(() -> {
			while (!echo.isClosed()) {
				try (Socket s = echo.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					byte[] buf = new byte[256];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (Exception e) {
					// closed
				}
			}
		});
		echoThread.setDaemon(true);
		echoThread.start();
		externalPort = ServiceTestHome.freePort();
		EthernetBridgeConfiguration bridge = new EthernetBridgeConfiguration();
		bridge.setUUID(BRIDGE_ID);
		bridge.setId(BRIDGE_ID);
		bridge.setDescription("echo bridge");
		bridge.setCustomBridge(true);
		bridge.setInternalAddress("127.0.0.1");
		bridge.setSocketsPairs(Collections.singletonList(new SocketPair(echo.getLocalPort(), externalPort, SocketPair.TransportProtocol.TCP)));
		bridge.setEnabled(true);
		Bridges.save(bridge);
		Bridges.init();
	}

	@AfterEach
	void tearDown() throws Exception {
		if (manager != null) {
			manager.unlinkAllLinkedBridges();
		}
		Bridges.delete(BRIDGE_ID);
		echo.close();
	}

	private void start(int bridgesCount) throws Exception {
		LicenseInfo licence = new LicenseInfo("test");
		Map<String, String> items = new HashMap<>();
		items.put("bridgesCount", String.valueOf(bridgesCount));
		licence.setLicenseItems(items);
		WebLoggerRegistry.register(licence);
		manager = new BridgeManager();
		WebLoggerRegistry.register(manager);
		WebLoggerRegistry.register(new BridgesTrafficMonitor());
		manager.linkAllEnabledActivatedEthernetBridges();
	}

	private String roundTrip(String text) throws Exception {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), externalPort)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(text.getBytes(StandardCharsets.US_ASCII));
			s.getOutputStream().flush();
			byte[] buf = new byte[text.length()];
			int read = 0;
			while (read < buf.length) {
				int n = s.getInputStream().read(buf, read, buf.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(buf, 0, read, StandardCharsets.US_ASCII);
		}
	}

	/** A connection to the external port reaches the internal peer, both ways. */
	@Test
	void bridgeJoinsExternalToInternal() throws Exception {
		start(1);

		assertEquals("ping-42", roundTrip("ping-42"));
	}

	/** With no bridges in the licence nothing is linked. */
	@Test
	void noBridgeWithoutTheLicence() throws Exception {
		start(0);

		assertThrows(ConnectException.class, () -> roundTrip("x"));
	}

	/** Blocking external connections closes the linked bridges; unblocking links them again. */
	@Test
	void blockAndUnblockExternalConnections() throws Exception {
		start(1);

		manager.blockExternalConnections();
		// the daemon's accept() returns just after the close; until then the port still listens
		Thread.sleep(200);
		assertThrows(ConnectException.class, () -> roundTrip("x"));

		manager.unblockExternalConnections();
		assertEquals("again", roundTrip("again"));
	}
}
