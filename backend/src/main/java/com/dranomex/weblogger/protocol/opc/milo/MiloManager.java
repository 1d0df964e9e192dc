/*
 * Builds an Eclipse Milo OPC UA client for one endpoint URL, picking a secured or a plain
 * configuration by the encrypted flag given at construction. createClient prepares a security
 * directory under the system temp dir, loads client key material from it and sets up a trust list
 * in its pki subfolder. The secured path then takes its endpoint filter and identity provider from
 * the ReadWriteCustomDataTypeNode passed in. The endpoint URL can be replaced between calls, and
 * each createClient call builds a new client and a new trust list manager.
 */
package com.dranomex.weblogger.protocol.opc.milo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.stack.client.security.DefaultClientCertificateValidator;
import org.eclipse.milo.opcua.stack.core.channel.EncodingLimits;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiloManager {
	
	/**
	 * Used as the application URI of the secured client; the application name there is set
	 * separately to the same literal.
	 */
	private String APP_NAME = "Sampleworks";
	private String CERT_PWD = "<CERT_PASSWORD>";
	
	private String username;
	private String password;
	private String endpointUrl;
	private boolean encryptConn = false;

	private List<NodeId> nodesToRead;
	private ReadWriteCustomDataTypeNode readWriteCustomDataType;
	
	public MiloManager (String endpointUrl, String username, String password, boolean encrypted,
			ReadWriteCustomDataTypeNode readWriteCustomDataType) {
		this.endpointUrl = endpointUrl;
		this.username = username;
		this.password = password;
		this.encryptConn = encrypted;
		this.readWriteCustomDataType = readWriteCustomDataType;
	}
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private DefaultTrustListManager trustListManager;

	static {
		// Register the BouncyCastle security provider
		Security.addProvider(new BouncyCastleProvider());
	}
	
	/**
	 * Key material and the trust list are set up on every call, even when the plain branch will
	 * not use them.
	 */
	public OpcUaClient createClient() throws Exception {
		
		logger.error("CreateClient");
		Path securityTempDir = Paths.get(System.getProperty("java.io.tmpdir"), "client", "security");
		
        Files.createDirectories(securityTempDir);
        if (!Files.exists(securityTempDir)) {
            throw new Exception("unable to create security dir: " + securityTempDir);
        }
				
		File pkiDir = securityTempDir.resolve("pki").toFile();

		LoggerFactory.getLogger(getClass())
				.info("security dir: {}", securityTempDir.toAbsolutePath());
		LoggerFactory.getLogger(getClass())
				.info("security pki dir: {}", pkiDir.getAbsolutePath());
		
		KeyStoreLoader loader = new KeyStoreLoader().load(securityTempDir);

		this.trustListManager = new DefaultTrustListManager(pkiDir);

		DefaultClientCertificateValidator certificateValidator =
				new DefaultClientCertificateValidator(trustListManager);
		
        // Shared by both configured branches; the fallback client in the catch block is built
        // without these limits.
        EncodingLimits limits = new EncodingLimits(
                65535,
                64,
                2135544340,
				128);
        
		OpcUaClient opcUaClient = null;
		logger.error("1 Create");
		try {
			// With encryption on, only endpoints passing the supplied filter are candidates; if
			// none matches, the empty Optional makes creation fail and the exception is rethrown
			// below.
			if (encryptConn) {	    		

				logger.error("encryptConn Create");
				opcUaClient= OpcUaClient.create(
						endpointUrl,
						endpoints ->
								endpoints.stream()
										.filter(readWriteCustomDataType.endpointFilter())
										.findFirst(),
						configBuilder ->
								configBuilder
										.setApplicationName(LocalizedText.english("Sampleworks"))
										.setApplicationUri(APP_NAME)
										.setKeyPair(loader.getClientKeyPair())
										.setCertificate(loader.getClientCertificate())
										.setCertificateChain(loader.getClientCertificateChain())
										.setCertificateValidator(certificateValidator)
										.setIdentityProvider(readWriteCustomDataType.getIdentityProvider())
										.setRequestTimeout(UInteger.valueOf(5000))
	                                    .setEncodingLimits(limits)
										.build());
			} else {
				logger.error("Connection Create");
				// Takes the first endpoint the server lists, whatever its security policy, with no
				// key pair, certificate or identity provider set.
				opcUaClient= OpcUaClient.create(
						endpointUrl,
						endpoints ->
								endpoints.stream()
										.findFirst(),
						configBuilder ->
								configBuilder
										.setRequestTimeout(UInteger.valueOf(5000))
	                                    .setEncodingLimits(limits)
		 								.build());
			}
		}
		catch (Exception e) {
			// Secured failures go to the caller; only the plain branch gets a second attempt.
			if (encryptConn) {
				logger.error("Unable to create encrypted client", e);
				throw e;
			}
			logger.error("2 Create");
			// Retry with only the URL, so none of the timeout or encoding limit settings above
			// apply.
			opcUaClient = OpcUaClient.create(endpointUrl);			
		}
		logger.error("CREATED");
		return opcUaClient;
	}

	public void setEndpointUrl(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}
	public String getEndpointUrl() {
		return this.endpointUrl;
	}

}
