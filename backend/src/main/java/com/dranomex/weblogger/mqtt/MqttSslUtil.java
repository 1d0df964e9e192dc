/*
 * Builds SSL socket factories for MQTT connections. The main getSocketFactory picks trust and key
 * material from the port's certificate mode: a CA certificate from the MQTT store, a self-signed
 * CA plus client certificate and private key from that store, or a truststore and keystore file
 * per broker. Stored passwords are decrypted first, and a blank result is used as an empty
 * password. The deprecated overload and getCertificate read PEM files directly with BouncyCastle.
 * createBrokerAddress builds the scheme-prefixed broker URI that the client connects to.
 */
package com.dranomex.weblogger.mqtt;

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

public class MqttSslUtil {

	private static final Logger logger = LoggerFactory.getLogger(MqttSslUtil.class);
	private static PEMParser parser;
	private static PemReader certReader;
	
	/**
	 * Store entries are found by the broker name plus a suffix; for example, broker "b1" in CA
	 * mode reads alias "b1CA_CERTIFICATE_FILE". Any failure is logged, then thrown again wrapped
	 * in a plain Exception.
	 */
	public static SSLSocketFactory getSocketFactory(MqttPort port) throws Exception {
		String brokerName = port.getBrokerName();
		SSLSocketFactory socketFactory = null;
		try {
			// Security.addProvider does not add a provider that is already installed, so calling
			// this on each request does not register it twice.
			Security.addProvider (new org.bouncycastle.jce.provider.BouncyCastleProvider());
			
			KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty in-memory keystore; entries cannot be set on a
			// keystore before it is loaded.
			caKs.load(null, null);
			
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			// Stays null in CA-only mode, so SSLContext.init falls back to the provider's default
			// key managers and no configured client certificate is sent.
			KeyManager[] keyManagers = null;
			
			String certificateselected = port.getCertificateselected();
			
			switch (MqttCertificateEnum.getValue(certificateselected)) {
				case CA_CERTIFICATE_FILE:
					
					Certificate certificateFromTrustStore = KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "CA_CERTIFICATE_FILE");
					caKs.setCertificateEntry("ca-certificate", certificateFromTrustStore);
					tmf.init(caKs);
					
					break;
				case SELF_SIGNED_CERTIFICATES : 
					
					Certificate caCert = KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "SELF_SIGNED_CERTIFICATES_CA_FILE");
					caKs.setCertificateEntry("ca-certificate", caCert);
					tmf.init(caKs);
					
					Certificate clientCa = KeyStoreLoader.getInstance().getCertificateFromMQTTStore(brokerName + "SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE");
					
					String passwordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesClientKeyPassword());
					// StringUtils.isBlank also treats null as blank, so the toCharArray calls
					// below always get a string.
					passwordDecrypted = StringUtils.isBlank(passwordDecrypted) ? "" : passwordDecrypted;
							
					// The same password recovers the key from the MQTT store, protects it in the
					// new keystore and is given to kmf.init. These must match, because the key
					// manager factory uses one password to recover every key entry.
					Key key = KeyStoreLoader.getInstance().getMqttStore().getKey(brokerName + "keyPrivate", passwordDecrypted.toCharArray());
					
					ks.setKeyEntry("private-key", key, passwordDecrypted.toCharArray(), new Certificate[] {clientCa});
					ks.setCertificateEntry("certificate", clientCa); 
					
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmf.init(ks, passwordDecrypted.toCharArray());
					keyManagers = kmf.getKeyManagers();
					
					break;
				case SELF_SIGNED_CERTIFICATES_IN_KEYSTORES : 
					
					KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
					
					String trustStorePasswordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresTrustedKeystorePassword());
					trustStorePasswordDecrypted = StringUtils.isBlank(trustStorePasswordDecrypted) ? "" : trustStorePasswordDecrypted;
							
					// Files are named by the store path, an underscore and the broker name; for
					// example, path P and broker b1 gives "P_b1".
					trustStore.load(new FileInputStream(KeyStoreLoader.getSTORE_MQTT_TRUSTSTORE() + "_"+ brokerName),
							trustStorePasswordDecrypted.toCharArray());
					tmf.init(trustStore);
					
					KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
					
					String keystorePasswordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresClientPassword());
					keystorePasswordDecrypted = StringUtils.isBlank(keystorePasswordDecrypted) ? "" : keystorePasswordDecrypted;
							
					keystore.load(new FileInputStream(KeyStoreLoader.getSTORE_MQTT_KEYSTORE() + "_"+ brokerName),
							keystorePasswordDecrypted.toCharArray());
					
					KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					
					// This is a separate password: the keystore password above opens the file, and
					// this one recovers the key entries inside it for the key manager factory.
					String keypairPasswordDecrypted = PropertiesEncryptor.getInstance().decrypt(port.getSelfSignedCertificatesInKeystoresClientKeyPairPassword());
					keypairPasswordDecrypted = StringUtils.isBlank(keypairPasswordDecrypted) ? "" : keypairPasswordDecrypted;
						
					keyManagerFactory.init(keystore, keypairPasswordDecrypted.toCharArray());
					keyManagers = keyManagerFactory.getKeyManagers(); 
					
					break;
				default:
					
					break;
			}
			
			// The protocol name comes from the port configuration and goes straight to
			// SSLContext.getInstance, so an unknown name fails here.
			SSLContext context = SSLContext.getInstance(port.getProtocol());
			context.init(keyManagers, tmf.getTrustManagers(), new SecureRandom());
			socketFactory = context.getSocketFactory();
			
		}
		catch(Exception e) {
			logger.error("[MqttSslUtil]", e);
			throw new Exception(e);
		}
		return socketFactory;
	}
	
	/**
	 * Client authentication is set up only when crtFile, keyFile and password are all non-null;
	 * otherwise only the CA certificate is used to check the server.
	 */
	@Deprecated
	public static SSLSocketFactory getSocketFactory(final String protocol, final String caCrtFile, final String crtFile, final String keyFile, final String password)
			throws Exception {
		SSLSocketFactory socketFactory = null;
		try {
			Security.addProvider (new BouncyCastleProvider());
			
			X509Certificate caCert = getCertificate(caCrtFile);
			
			KeyManager[] keyManagers = null;
			if (crtFile != null && keyFile != null && password != null) {
				X509Certificate cert = getCertificate(crtFile);
				
				FileReader fileReader = new FileReader(keyFile);
				parser = new PEMParser(fileReader);
				// The key file must hold a block that PEMParser returns as a PEMKeyPair; any other
				// object fails this cast and comes out as the wrapped exception.
				PEMKeyPair kp = (PEMKeyPair) parser.readObject();
				PrivateKeyInfo info = kp.getPrivateKeyInfo();
				// "BC" is the name of the BouncyCastle provider registered above.
				PrivateKey rdKey = new JcaPEMKeyConverter().setProvider("BC").getPrivateKey(info);
				
				// create client certificate's keystore
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				ks.load(null, null);
				ks.setCertificateEntry("certificate", cert);
				ks.setKeyEntry("private-key", rdKey, password.toCharArray(), new Certificate[] {cert});
			
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, password.toCharArray());
				keyManagers = kmf.getKeyManagers();
			}
			
			// CA certificate is used to authenticate server
			KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
			caKs.load(null, null);
			caKs.setCertificateEntry("ca-certificate", caCert);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(caKs);
			
			// finally, create SSL socket factory
			SSLContext context = SSLContext.getInstance(protocol);
			context.init(keyManagers, tmf.getTrustManagers(), new SecureRandom());
			socketFactory = context.getSocketFactory();
		}
		catch(Exception e) {
			throw new Exception(e);
		}
		return socketFactory;
	}
	
	/**
	 * Reads the first PEM block of the file, which must be of type CERTIFICATE in any letter case.
	 * A missing file gives an IOException naming the path; other failures such as a wrong block
	 * type are logged, and null is returned.
	 */
	public static X509Certificate getCertificate(final String pemfile) throws Exception {
		X509Certificate cert = null;
		try {
			FileReader fRd = new FileReader(pemfile);
			certReader = new PemReader(fRd); 
			// A file with no PEM block gives null here; the exception this causes is caught below,
			// and the method returns null.
			PemObject certAsPemObject = certReader.readPemObject();
			
			if (!certAsPemObject.getType().equalsIgnoreCase("CERTIFICATE")) {
				throw new Exception("Certificate file does not contain a certificate but a " + certAsPemObject.getType());
			}
			
			byte[] x509Data = certAsPemObject.getContent();
			CertificateFactory fact = CertificateFactory.getInstance("X509");
			cert = (X509Certificate) fact.generateCertificate(new ByteArrayInputStream(x509Data));
			 
			if (!(cert instanceof X509Certificate)) {
				throw new Exception("Certificate file does not contain an X509 certificate");
			}
		}
		catch(FileNotFoundException e) {
			throw new IOException("Can't find file " + pemfile);
		}
		catch(Exception e) {
			logger.error(e.getMessage());
		}
		return cert;
	}
	
	
	public static String createBrokerAddress(String brokerAddress, int port, Boolean hasSSLCertificate) {
		String url = brokerAddress;
		if (hasSSLCertificate) {
			url = brokerAddress.startsWith("ssl://") ? brokerAddress : "ssl://" + brokerAddress;
		}
		else {
			url = brokerAddress.startsWith("tcp://") ? brokerAddress : "tcp://" + brokerAddress;
		}
		return url + ":" + port;
	}
}
