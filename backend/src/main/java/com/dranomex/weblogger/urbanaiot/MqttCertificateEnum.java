/*
 * Certificate setup choices for an MQTT connection, each carrying a display label. A static map,
 * built once at class initialisation, resolves a label back to its constant.
 */
package com.dranomex.weblogger.urbanaiot;

import java.util.HashMap;
import java.util.Map;

public enum MqttCertificateEnum {
	
	CA_SIGNED_SERVER_CERTIFICATE("CA signed server certificate"),
	CA_CERTIFICATE_FILE("CA certificate file"),
	CA_CERTIFICATE_KEYSTORE("CA certificate keystore"),
	SELF_SIGNED_CERTIFICATES("Self signed certificates"),
	SELF_SIGNED_CERTIFICATES_IN_KEYSTORES("Self signed certificates in keystores");
	
	private String certificate; 
	private static Map<String, MqttCertificateEnum> _map;
	
	static {
		_map = new HashMap<String, MqttCertificateEnum>();
		for (MqttCertificateEnum certificateEnum: values()) {
			_map.put(certificateEnum.getCertificate(), certificateEnum);
		}
	}
	
	private MqttCertificateEnum(String certificate) {
		this.certificate = certificate;
	}
	
	
	public String getCertificate() {
		return certificate;
	}


	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	/**
	 * The lookup is exact and case-sensitive and uses the labels as they were at class
	 * initialisation. An unknown label or null returns null.
	 */
	public static MqttCertificateEnum getValue(String certificate) {
		return _map.get(certificate);
	}


}
