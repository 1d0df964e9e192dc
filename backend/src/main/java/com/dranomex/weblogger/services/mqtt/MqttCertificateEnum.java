/*
 * Pairs each certificate setup option with a display label and keeps a label-to-constant index,
 * built once when the class loads, so a label string can be turned back into its constant.
 */
package com.dranomex.weblogger.services.mqtt;

import java.util.HashMap;
import java.util.Map;

public enum MqttCertificateEnum {
	
	CA_SIGNED_SERVER_CERTIFICATE("CA signed server certificate"),
	CA_CERTIFICATE_FILE("CA certificate file"),
	CA_CERTIFICATE_KEYSTORE("CA certificate keystore"),
	SELF_SIGNED_CERTIFICATES("Self signed certificates"),
	SELF_SIGNED_CERTIFICATES_IN_KEYSTORES("Self signed certificates in keystores");
	
	private String certificate;
	
	/**
	 * Filled by the static block below, which runs after all constants exist; it is keyed by
	 * label, so two constants sharing a label would leave only the later one in the index.
	 */
	static private Map<String, MqttCertificateEnum>  _map = new HashMap<String, MqttCertificateEnum>();
	static {
	    for (MqttCertificateEnum _enum : MqttCertificateEnum.values()) {
	        _map.put(_enum.getCertificate(), _enum);
	    }
	}
	
	MqttCertificateEnum(String certificate){
		this.certificate = certificate;
	}
	
	
	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	
	/**
	 * The lookup is exact and case-sensitive: "CA certificate file" gives CA_CERTIFICATE_FILE,
	 * while an unknown label or null gives null.
	 */
	public static MqttCertificateEnum getValue(String certificate) {
		return _map.get(certificate);
	}
}
