/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the client application: its names, locales, instance certificate and transport settings.
 */

package org.opcfoundation.ua.application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.transport.https.HttpsSettings;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.tcp.io.OpcTcpSettings;

public class Application {

	private final List<Locale> locales = new ArrayList<>();
	private final List<KeyPair> certificates = new ArrayList<>();
	private LocalizedText applicationName;
	private String applicationUri;
	private String productUri;
	private OpcTcpSettings opctcpSettings = new OpcTcpSettings();
	private final HttpsSettings httpsSettings = new HttpsSettings();
	private final EncoderContext encoderContext = new EncoderContext();

	public void addLocale(Locale locale) {
		locales.add(locale);
	}

	public List<Locale> getLocales() {
		return locales;
	}

	public LocalizedText getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(LocalizedText applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationUri() {
		return applicationUri;
	}

	public void setApplicationUri(String applicationUri) {
		this.applicationUri = applicationUri;
	}

	public String getProductUri() {
		return productUri;
	}

	public void setProductUri(String productUri) {
		this.productUri = productUri;
	}

	public OpcTcpSettings getOpctcpSettings() {
		return opctcpSettings;
	}

	public void setOpctcpSettings(OpcTcpSettings opctcpSettings) {
		this.opctcpSettings = opctcpSettings;
	}

	public HttpsSettings getHttpsSettings() {
		return httpsSettings;
	}

	public void addApplicationInstanceCertificate(KeyPair keyPair) {
		if (keyPair != null) {
			certificates.add(keyPair);
		}
	}

	/** the first instance certificate, or null */
	public KeyPair getApplicationInstanceCertificate() {
		return certificates.isEmpty() ? null : certificates.get(0);
	}

	public EncoderContext getEncoderContext() {
		return encoderContext;
	}
}
