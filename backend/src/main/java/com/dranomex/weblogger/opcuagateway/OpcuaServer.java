/*
 * Builds a Milo server in the constructor and starts the namespace manager right away, but binds
 * no port until startup() is called; shutdown stops the manager first, then the server. The
 * constructor derives the port, the PKI directory, an identity check and one endpoint per
 * hostname, all without message security and all offering the same token policy. The initialized
 * flag is set only by callers through setInitialized and is cleared by shutdown.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.serviceconfig.OpcuaServiceConfiguration;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.identity.AnonymousIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.identity.IdentityValidator;
import org.eclipse.milo.opcua.sdk.server.identity.UsernameIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.util.HostnameUtil;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.transport.TransportProfile;
import org.eclipse.milo.opcua.stack.core.types.builtin.DateTime;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;
import org.eclipse.milo.opcua.stack.core.types.structured.BuildInfo;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;
import org.eclipse.milo.opcua.stack.server.security.DefaultServerCertificateValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OPC UA gateway server (Eclipse Milo): publishes the devices and variables through
 * {@link OpcuaGatewayNamespaceManager} on opc.tcp://&lt;host&gt;:&lt;port&gt;, without message
 * security. Clients log in anonymously, or with the configured username and password when the
 * service asks for authentication. OpcuaUpdater starts it and refreshes the values.
 */
public class OpcuaServer {

	private static final Logger logger = LoggerFactory.getLogger(OpcuaServer.class);

	private static final String APPLICATION_URI = "urn:dranomex:opcua-gateway:server";
	private static final String PRODUCT_URI = "urn:dranomex:opcua-gateway";
	private static final String BIND_ADDRESS = "0.0.0.0";
	private static final int DEFAULT_PORT = 4840;

	private final OpcUaServer server;
	private final OpcuaGatewayNamespaceManager manager;
	private volatile boolean initialized = false;

	public OpcuaServer(OpcuaServiceConfiguration config, String publicIpAddress) throws Exception {
		// A missing port in the configuration falls back to 4840, the usual OPC UA port.
		int port = config.getPort() != null ? config.getPort().intValue() : DEFAULT_PORT;

		// Trust lists of the server, kept under WEBLOGGER_HOME/data/opcua-gateway/pki
		File pkiDir = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "data" + File.separator
				+ "opcua-gateway" + File.separator + "pki");
		// An existing directory is reused; if it is missing and cannot be created, the constructor
		// throws and no server is built.
		if (!pkiDir.exists() && !pkiDir.mkdirs()) {
			throw new Exception("Unable to create pki dir: " + pkiDir.getAbsolutePath());
		}
		DefaultTrustListManager trustListManager = new DefaultTrustListManager(pkiDir);

		IdentityValidator<String> identityValidator;
		if (config.getAuthentication()) {
			final String username = config.getUsername();
			final String password = config.getPassword();
			// The false flag rejects anonymous tokens; a login passes only when both configured
			// values are non-null and exactly equal the presented username and password, so an
			// unset username refuses every login.
			identityValidator = new UsernameIdentityValidator(false,
					challenge -> username != null && username.equals(challenge.getUsername())
							&& password != null && password.equals(challenge.getPassword()));
		} else {
			identityValidator = AnonymousIdentityValidator.INSTANCE;
		}

		// LinkedHashSet keeps insertion order and drops repeats, so the trimmed public address
		// comes first and each of the machine's own names is added once; a blank public address is
		// skipped.
		Set<String> hostnames = new LinkedHashSet<String>();
		if (!StringUtils.isBlank(publicIpAddress)) {
			hostnames.add(publicIpAddress.trim());
		}
		hostnames.add(HostnameUtil.getHostname());
		hostnames.addAll(HostnameUtil.getHostnames(BIND_ADDRESS));

		Set<EndpointConfiguration> endpoints = new LinkedHashSet<EndpointConfiguration>();
		for (String hostname : hostnames) {
			// The token policy follows the same authentication flag as the validator, so clients
			// are offered exactly the login kind the validator accepts.
			endpoints.add(EndpointConfiguration.newBuilder()
					.setTransportProfile(TransportProfile.TCP_UASC_UABINARY)
					.setBindAddress(BIND_ADDRESS)
					.setBindPort(port)
					.setHostname(hostname)
					.setSecurityPolicy(SecurityPolicy.None)
					.setSecurityMode(MessageSecurityMode.None)
					.addTokenPolicy(config.getAuthentication() ? OpcUaServerConfig.USER_TOKEN_POLICY_USERNAME
							: OpcUaServerConfig.USER_TOKEN_POLICY_ANONYMOUS)
					.build());
		}

		// The build date in BuildInfo is taken when the server is constructed, not at startup.
		OpcUaServerConfig serverConfig = OpcUaServerConfig.builder()
				.setApplicationUri(APPLICATION_URI)
				.setApplicationName(LocalizedText.english("OPC UA Gateway"))
				.setProductUri(PRODUCT_URI)
				.setBuildInfo(new BuildInfo(PRODUCT_URI, "dranomex", "OPC UA Gateway", "1.0", "", DateTime.now()))
				.setEndpoints(endpoints)
				.setCertificateManager(new DefaultCertificateManager())
				.setTrustListManager(trustListManager)
				.setCertificateValidator(new DefaultServerCertificateValidator(trustListManager))
				.setIdentityValidator(identityValidator)
				.build();

		server = new OpcUaServer(serverConfig);

		// The manager is created and started before startup, so the namespace is already
		// registered when clients can first connect.
		manager = new OpcuaGatewayNamespaceManager(server, config.getSamplingNumber());
		manager.startup();

		logger.info("OPC UA gateway configured on port {} for {}", port, hostnames);
	}

	/**
	 * Binds the endpoints; the future completes when the server is listening.
	 */
	public CompletableFuture<OpcUaServer> startup() {
		return server.startup();
	}

	public void shutdown() {
		try {
			manager.shutdown();
			// get() waits for the server to stop; a failure in either step is logged, not thrown,
			// and the flag is cleared regardless.
			server.shutdown().get();
		} catch (Exception e) {
			logger.error("Error during OPC UA gateway shutdown: " + e.getMessage());
		} finally {
			initialized = false;
		}
	}

	public OpcuaGatewayNamespaceManager getManager() {
		return manager;
	}

	/**
	 * Returns only what setInitialized last stored, or false after shutdown; nothing in this class
	 * sets it true.
	 */
	public boolean isIntiliazed() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
