/*
 * Builds the TLS socket factories used for MQTT connections, reads PEM certificates and formats
 * broker URLs. The main factory picks its trust and client-key material from the port's
 * certificate mode: a single CA certificate, a CA plus client certificate and private key from the
 * shared MQTT key store, or trust and key stores stored as files per broker. Store entries and
 * file names are derived from the broker name, so they must match what was saved for that broker.
 * The deprecated variant builds the same kind of factory straight from PEM files.
 */
package com.dranomex.weblogger.services.mqtt;

import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.schema.xcfg.MqttPort;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Utility class for some MQTT common activities
 * 
 */
public class MqttSslUtil {

	private final static Logger logger = LoggerFactory.getLogger(MqttSslUtil.class);

	/** parser for PEM key files */
	private static PEMParser parser;

	/** reader for certificate files */
	private static PemReader certReader;

	/**
	 * 	Gets a socket factory able to read required SSL certificates and connect with SSL/TLS
	 * @param port the MQTT port configuration holding protocol, broker name and certificate settings
	 * @return a new SSLSocketFactory to be used in the MQTT connection
	 * @throws Exception
	 */
	
	public static SSLSocketFactory getSocketFactory(MqttPort port) throws Exception {
		
		final String brokerName = port.getBrokerName();
		
		SSLSocketFactory socketFactory = null;

		try {
			// Adding a provider that is already installed is a no-op that returns -1, so repeated
			// calls do not stack providers.
			Security.addProvider(new BouncyCastleProvider());
			
			KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty in-memory store; a KeyStore must be loaded before
			// entries can be set.
			caKs.load(null, null);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            
            // Null key managers mean no client certificate is presented, which is the case for the
            // CA-only mode.
            KeyManager[] keyManagers = null;
         
			String certificateselected = port.getCertificateselected();
				
			switch (MqttCertificateEnum.getValue(certificateselected)) {
			
			//***************************************** for CA_CERTIFICATE_FILE *****************************************
			case CA_CERTIFICATE_FILE:
				// Entries are looked up by broker name plus a fixed suffix; a broker named plant1
				// uses the alias plant1CA_CERTIFICATE_FILE.
				Certificate certificateFromTrustStore = KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "CA_CERTIFICATE_FILE");
				
				caKs.setCertificateEntry("ca-certificate", certificateFromTrustStore);

				// Only this CA is trusted, since the store holds no other entries.
				tmf.init(caKs);
				
			    break;
			 //***************************************** for SELF_SIGNED_CERTIFICATES *****************************************   
			case SELF_SIGNED_CERTIFICATES:
				Certificate caCert = KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "SELF_SIGNED_CERTIFICATES_CA_FILE");

				caKs.setCertificateEntry("ca-certificate", caCert);

				tmf.init(caKs);

				final Certificate clientCa = KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE");
								
				String passwordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesClientKeyPassword());
				// A blank decrypted password becomes the empty string; the same value then reads
				// the key from the MQTT store, protects it in ks and unlocks it in the key manager
				// factory, so all three must agree.
				passwordDecrypted = StringUtils.isBlank(passwordDecrypted) ? "" : passwordDecrypted;

				final Key key = KeyStoreLoader.getInstance().getMqttStore().getKey(brokerName + "keyPrivate", passwordDecrypted.toCharArray());
				// The client key is presented with a chain holding only the client certificate.
				ks.setKeyEntry("private-key", key, passwordDecrypted.toCharArray(), new Certificate[] { clientCa });
				ks.setCertificateEntry("certificate", clientCa);

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, passwordDecrypted.toCharArray());
				keyManagers = kmf.getKeyManagers();
				
			break;
			 //***************************************** for SELF_SIGNED_CERTIFICATES_IN_KEYSTORES *****************************************   
			case SELF_SIGNED_CERTIFICATES_IN_KEYSTORES:
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				String trustStorePasswordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresTrustedKeystorePassword());
				trustStorePasswordDecrypted = StringUtils.isBlank(trustStorePasswordDecrypted) ? "" : trustStorePasswordDecrypted;
				// The trust store file is the configured MQTT trust store path plus an underscore
				// and the broker name, opened with its own password.
				trustStore.load(new FileInputStream(KeyStoreLoader.getSTORE_MQTT_TRUSTSTORE() + "_" + brokerName), trustStorePasswordDecrypted.toCharArray());
				tmf.init(trustStore);
				
				KeyStore clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

				String keystorePasswordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresClientPassword());
				keystorePasswordDecrypted = StringUtils.isBlank(keystorePasswordDecrypted) ? "" : keystorePasswordDecrypted;
				// The client key store follows the same naming and has a separate password from
				// the trust store.
				clientKeyStore.load(new FileInputStream(KeyStoreLoader.getSTORE_MQTT_KEYSTORE() + "_" + brokerName), keystorePasswordDecrypted.toCharArray());
				
				KeyManagerFactory clientKmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

				String keypairPasswordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresClientKeyPairPassword());
				keypairPasswordDecrypted = StringUtils.isBlank(keypairPasswordDecrypted) ? "" : keypairPasswordDecrypted;
				// The key manager factory unlocks private keys with the key pair password, which
				// may differ from the password used to load the store.
				clientKmf.init(clientKeyStore, keypairPasswordDecrypted.toCharArray());
				
				keyManagers = clientKmf.getKeyManagers();

				break;

			default:
				break;
			}

			// The protocol string from the port is passed unchanged as the SSLContext algorithm
			// name.
			SSLContext context = SSLContext.getInstance(port.getProtocol());
			
			
			context.init(keyManagers, tmf.getTrustManagers(), new SecureRandom());
			socketFactory = context.getSocketFactory();

		} catch (Exception e) {
			logger.error("[MqttSslUtil]", e);
			// Failures are logged with their stack trace and rethrown wrapped in a plain
			// Exception.
			throw new Exception (e);
		}
		return socketFactory;
	}

	@Deprecated
	public static SSLSocketFactory getSocketFactory(String protocol, String caCrtFile, String crtFile, String keyFile, String password) throws Exception {

		SSLSocketFactory socketFactory = null;

		try {
			Security.addProvider(new BouncyCastleProvider());

			X509Certificate caCert = getCertificate(caCrtFile);
			
			KeyManager[] keyManagers = null;

			if (crtFile != null && keyFile != null && password != null) {
				X509Certificate cert = getCertificate(crtFile);

				FileReader fileReader = new FileReader(keyFile);
				parser = new PEMParser(fileReader);
				// The key file must parse to a key pair object, or the cast throws and the whole
				// call fails.
				PEMKeyPair kp = (PEMKeyPair) parser.readObject();
				PrivateKeyInfo info = kp.getPrivateKeyInfo();

				// The BC name refers to the Bouncy Castle provider registered at the top of this
				// method.
				PrivateKey rdKey = new JcaPEMKeyConverter().setProvider("BC").getPrivateKey(info);

				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				ks.load(null, null);

				ks.setCertificateEntry("certificate", cert);

				// The password protects the key entry and is the one kmf.init needs to unlock it.
				ks.setKeyEntry("private-key", rdKey, password.toCharArray(), new Certificate[] { cert });

				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, password.toCharArray());

				keyManagers = kmf.getKeyManagers();
			}

			KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
			caKs.load(null, null);

			caKs.setCertificateEntry("ca-certificate", caCert);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(caKs);

			// finally, create SSL socket factory
			SSLContext context = SSLContext.getInstance(protocol);
			context.init(keyManagers, tmf.getTrustManagers(), new SecureRandom());

			socketFactory = context.getSocketFactory();

		} catch (Exception e) {
			throw new Exception(e);
		}

		return socketFactory;
	}

	/**
	 * reads a certificate from a file and return it as a X509Certificate object
	 *
	 * @param pemfile
	 * @return the certificate
	 * @throws Exception
	 */
	public static X509Certificate getCertificate(String pemfile) throws Exception {
		// Reads only the first PEM block in the file. A missing file is rethrown as an
		// IOException, which the later catch does not intercept; any other failure is logged and
		// null is returned.
		X509Certificate cert = null;

		try {
			FileReader fRd = new FileReader(pemfile);
			certReader = new PemReader(fRd);
			PemObject certAsPemObject = certReader.readPemObject();

			// readPemObject returns null when the file holds no PEM block; the resulting exception
			// is caught below, so the method returns null.
			if (!certAsPemObject.getType().equalsIgnoreCase("CERTIFICATE")) {
				throw new Exception("Certificate file does not contain a certificate but a " + certAsPemObject.getType());
			}
			byte[] x509Data = certAsPemObject.getContent();

			CertificateFactory fact = CertificateFactory.getInstance("X509");
			cert = (X509Certificate) fact.generateCertificate(new ByteArrayInputStream(x509Data));

			if (!(cert instanceof java.security.cert.X509Certificate)) {
				throw new Exception("Certificate file does not contain an X509 certificate");
			}

		} catch (FileNotFoundException e) {
			throw new IOException("Can't find file " + pemfile);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return cert;

	}

	public static String createBrokerAddress(String brokerAddress, int port, Boolean hasSSLCertificate) {

		String url = brokerAddress;
		if (hasSSLCertificate) {
			url = !brokerAddress.startsWith("ssl://") ? "ssl://" + brokerAddress : brokerAddress;
		} else {
			url = !brokerAddress.startsWith("tcp://") ? "tcp://" + brokerAddress : brokerAddress;
		}

		return url + ":" + port;
	}

}
