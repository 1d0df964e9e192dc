/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * MQTT client of the gateway towards the cloud-portal broker, on Eclipse Paho. Messages are
 * RemoteMessage objects sent with Java serialization.
 */

package com.dranomex.remotecomm.mqtt;

import com.dranomex.remotecomm.mqtt.basemessages.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttTalker {

	private static final Logger logger = LoggerFactory.getLogger(MqttTalker.class);

	/** credentials of the first contact with the broker, before the gateway has its own */
	public static final String BROKER_DEFAULT_USERNAME = "<BROKER_DEFAULT_USERNAME>";
	public static final String BROKER_DEFAULT_PASSWORD = "<BROKER_DEFAULT_PASSWORD>";
	public static final String BROKER_DEFAULT_CLIENTID = MqttClient.generateClientId();

	private static final int QOS = 1;

	private final String host;
	private final String username;
	private final String password;
	private final MqttClient client;
	private SSLSocketFactory sslFactory;
	private CustomMqttCallback callback;

	public MqttTalker(String host, String username, String password, String clientId) throws MqttException {
		this.host = host;
		this.username = username;
		this.password = password;
		this.client = new MqttClient(host, clientId, new MemoryPersistence());
	}

	/**
	 * Mutual TLS with PEM files: CA certificate, client certificate and client key (optionally
	 * protected by a password).
	 */
	public void setSSLFactory(String tlsVersion, String caFile, String certFile, String keyFile, String keyPassword) throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate ca;
		try (InputStream in = new FileInputStream(caFile)) {
			ca = (X509Certificate) cf.generateCertificate(in);
		}
		X509Certificate cert;
		try (InputStream in = new FileInputStream(certFile)) {
			cert = (X509Certificate) cf.generateCertificate(in);
		}
		PrivateKey key;
		char[] pwd = keyPassword != null ? keyPassword.toCharArray() : new char[0];
		try (PEMParser parser = new PEMParser(new FileReader(keyFile))) {
			Object o = parser.readObject();
			JcaPEMKeyConverter conv = new JcaPEMKeyConverter();
			if (o instanceof PEMEncryptedKeyPair) {
				key = conv.getKeyPair(((PEMEncryptedKeyPair) o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(pwd))).getPrivate();
			} else if (o instanceof PEMKeyPair) {
				key = conv.getKeyPair((PEMKeyPair) o).getPrivate();
			} else if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
				key = conv.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().build(pwd)));
			} else if (o instanceof PrivateKeyInfo) {
				key = conv.getPrivateKey((PrivateKeyInfo) o);
			} else {
				throw new IllegalArgumentException("No private key in " + keyFile);
			}
		}

		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("ca", ca);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);

		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		keys.load(null, null);
		keys.setKeyEntry("client", key, pwd, new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pwd);

		SSLContext ctx = SSLContext.getInstance(tlsVersion);
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		this.sslFactory = ctx.getSocketFactory();
	}

	public void setMqttCallback(CustomMqttCallback callback) {
		this.callback = callback;
		client.setCallback(callback);
	}

	public CustomMqttCallback getMqttCallback() {
		return callback;
	}

	/**
	 * Connects to the broker and subscribes the topics that already have observers.
	 */
	public void connect() throws Exception {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		options.setConnectionTimeout(30);
		options.setKeepAliveInterval(60);
		if (username != null) {
			options.setUserName(username);
		}
		if (password != null) {
			options.setPassword(password.toCharArray());
		}
		if (sslFactory != null) {
			options.setSocketFactory(sslFactory);
		}
		client.connect(options);
		if (callback != null) {
			for (String topic : callback.getObservedTopics()) {
				subscribe(topic);
			}
		}
	}

	/**
	 * Disconnects, logging instead of throwing.
	 */
	public void disconnect() {
		try {
			if (client.isConnected()) {
				client.disconnect();
			}
		} catch (MqttException e) {
			logger.error("Error while disconnecting from " + host + ": " + e.getMessage());
		}
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	/**
	 * True when the talker uses the default credentials of the first contact.
	 */
	public boolean isDefaultUser() {
		return BROKER_DEFAULT_USERNAME.equals(username);
	}

	/**
	 * Publishes the serialized message on the topic.
	 */
	public void sendMessage(String topic, RemoteMessage message) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(message);
		}
		MqttMessage mqttMessage = new MqttMessage(bytes.toByteArray());
		mqttMessage.setQos(QOS);
		client.publish(topic, mqttMessage);
	}

	void subscribe(String topic) throws MqttException {
		if (client.isConnected()) {
			client.subscribe(topic, QOS);
		}
	}

	void unsubscribe(String topic) throws MqttException {
		if (client.isConnected()) {
			client.unsubscribe(topic);
		}
	}
}
