/*
 * Runs the OPC UA gateway end to end against a Milo client. setUp saves a one-service
 * configuration on a free port that exposes two variables, whose values JobTestHome holds. start
 * registers a licence with or without the gateway feature, then creates and schedules the service.
 * connect and read then query the server on 127.0.0.1. The single-thread scheduler registered in
 * setUp carries the refresh work, and the tests sleep long enough for a refresh to pass. tearDown
 * must disconnect the client before stopping that scheduler and the gateway, and it puts
 * JobTestHome's scheduler back in the registry for later tests.
 */
package com.dranomex.weblogger.opcuagateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.stack.client.DiscoveryClient;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription;
import org.eclipse.milo.opcua.stack.core.util.EndpointUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.fileconfig.OPCUACFG;
import com.dranomex.weblogger.logger.OpcuaGatewayServiceFactory;
import com.dranomex.weblogger.lv.bean.LicenseInfo;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.OpcuaServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.ServiceTestHome;

/**
 * OPC UA gateway as WebLogger starts it: the configuration in conf/opcua.cfgd,
 * OpcuaGatewayServiceFactory.createOpcuaGatewayService (init) and scheduleLoggers (run); a Milo
 * client on 127.0.0.1 reads the variable nodes. The licence's OPC UA gateway feature is the
 * LicenseInfo the LicenseManager registers for a licence that has it.
 */
public class OpcuaGatewayTest {

	/**
	 * Id of the saved gateway configuration; setUp writes it, aliasNodesAreRefreshed reads it back
	 * and tearDown deletes it.
	 */
	private static final int SERVICE_ID = 11;

	private int port;
	private ScheduledThreadPoolExecutor scheduler;
	private OpcUaClient client;

	@BeforeEach
	void setUp() throws Exception {
		port = ServiceTestHome.freePort();
		ServiceTestHome.setUp(OpcuaGatewayTest.class, "");
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		// One thread is enough for the gateway's periodic refresh; it is registered under the
		// ScheduledExecutorService class name, replacing the entry that tearDown restores.
		scheduler = new ScheduledThreadPoolExecutor(1);
		WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), scheduler);
		OpcuaServiceConfiguration conf = new OpcuaServiceConfiguration(SERVICE_ID, ServiceType.OPC_UA, port, false);
		// The tests wait 300 to 500 ms after a change, so they rely on a refresh having run within
		// that time with this timer setting.
		conf.setTimerUpdate(100);
		conf.setSamplingNumber(1);
		conf.setServiceEnabled(true);
		// Only G_1_1 and G_1_2 are readable for OPC_UA, so these are the nodes the tests expect
		// the server to publish.
		conf.setAuthorizationSet(ServiceTestHome.readables("OPC_UA", "G_1_1", "G_1_2"));
		OPCUACFG.save(conf);
		// init comes after save so that what the factory reads includes the configuration just
		// written.
		OPCUACFG.init();
	}

	@AfterEach
	void tearDown() throws Exception {
		// client stays null when a test never connected, as in noServerWithoutTheLicenceFeature.
		if (client != null) {
			client.disconnect().get(5, TimeUnit.SECONDS);
		}
		// The scheduler is stopped and awaited before terminateProcess, so no refresh runs while
		// the gateway is being torn down.
		scheduler.shutdownNow();
		scheduler.awaitTermination(5, TimeUnit.SECONDS);
		OpcuaGatewayServiceFactory.terminateProcess();
		OPCUACFG.delete(SERVICE_ID);
		WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), JobTestHome.scheduler());
	}

	/**
	 * The licence must be in the registry before createOpcuaGatewayService: with setOpcuaGW(false)
	 * no server comes up at all.
	 */
	private void start(boolean licensed) {
		LicenseInfo licence = new LicenseInfo("test");
		licence.setOpcuaGW(licensed);
		WebLoggerRegistry.register(licence);
		OpcuaGatewayServiceFactory.createOpcuaGatewayService();
		OpcuaGatewayServiceFactory.scheduleLoggers();
	}

	private OpcUaClient connect() throws Exception {
		String url = "opc.tcp://127.0.0.1:" + port;
		// Discovery is asked first for the endpoints the server offers, and the first one is used.
		List<EndpointDescription> endpoints = DiscoveryClient.getEndpoints(url).get(10, TimeUnit.SECONDS);
		EndpointDescription endpoint = EndpointUtil.updateUrl(endpoints.get(0), "127.0.0.1", port);
		// The selector passed to create is overridden by the builder, which sets the endpoint
		// found above explicitly.
		OpcUaClient c = OpcUaClient.create(url, list -> list.stream().findFirst(), b -> b.setEndpoint(endpoint).build());
		c.connect().get(10, TimeUnit.SECONDS);
		return c;
	}

	private Object read(String globalId) throws Exception {
		// The gateway's namespace index is looked up from the server's namespace table, because it
		// is assigned at run time.
		int ns = client.getNamespaceTable().getIndex(OpcuaGatewayNamespaceManager.NAMESPACE_URI).intValue();
		// A maxAge of 0 asks for a current value, and the node id is the string id of the variable
		// (its global id, or its alias).
		DataValue v = client.readValue(0, TimestampsToReturn.Neither, new NodeId(ns, globalId)).get(5, TimeUnit.SECONDS);
		return v.getValue().getValue();
	}

	/** Connects the client, retrying for up to 10 s while the server starts. */
	private void connectWithin10s() throws Exception {
		// Each failed connect attempt is retried after 200 ms; once 10 s have passed, the last
		// failure is rethrown.
		long deadline = System.currentTimeMillis() + 10000;
		while (client == null) {
			try {
				client = connect();
			} catch (Exception e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** The readable variables are served as nodes named by their global id with their values. */
	@Test
	void variablesAreServed() throws Exception {
		start(true);
		connectWithin10s();
		// Waits for the first refresh to copy the JobTestHome values into the nodes.
		Thread.sleep(300);
		// Compared through Number.doubleValue so that any numeric OPC UA type the gateway chooses
		// for 21.5 passes.
		assertEquals(21.5, ((Number) read("G_1_1")).doubleValue());
		assertEquals(Boolean.TRUE, read("G_1_2"));

		// An integer 30 is written; the node is expected to show it as 30.0 after the next
		// refresh.
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 30);
		Thread.sleep(500);
		assertEquals(30.0, ((Number) read("G_1_1")).doubleValue());
	}

	/**
	 * With the device alias in use the nodes are named by the alias ("L1_1" for G_1_1), and they
	 * are refreshed like the others.
	 */
	@Test
	void aliasNodesAreRefreshed() throws Exception {
		// The configuration saved in setUp is reloaded, switched to alias names and saved again
		// before the service is created.
		OpcuaServiceConfiguration conf = OPCUACFG.getConfiguration(SERVICE_ID);
		conf.setUseAliasDevice(true);
		OPCUACFG.save(conf);
		start(true);
		connectWithin10s();
		Thread.sleep(300);
		assertEquals(21.5, ((Number) read("L1_1")).doubleValue());

		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 30);
		Thread.sleep(500);
		assertEquals(30.0, ((Number) read("L1_1")).doubleValue());
	}

	/** Without the OPC UA gateway in the licence no server is started. */
	@Test
	void noServerWithoutTheLicenceFeature() throws Exception {
		start(false);
		// A full second is left for a server that should not start, so a late start would still be
		// caught.
		Thread.sleep(1000);
		// With no server on the port, endpoint discovery must fail with an exception.
		assertThrows(Exception.class, () -> DiscoveryClient.getEndpoints("opc.tcp://127.0.0.1:" + port).get(5, TimeUnit.SECONDS));
	}
}
