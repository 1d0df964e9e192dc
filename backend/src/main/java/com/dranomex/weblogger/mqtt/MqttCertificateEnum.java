/*
 * Lists the five certificate setups, each with a readable label, and maps a label back to its
 * constant.
 */
package com.dranomex.weblogger.mqtt;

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
     * Filled once in the static block. getValue() matches labels exactly, case included, and
     * returns null for an unknown label; setCertificate() does not update this map, so lookups
     * keep using the original labels.
     */
    private static Map<String, MqttCertificateEnum> _map = new HashMap<String, MqttCertificateEnum>();
    static {
        for (MqttCertificateEnum v : MqttCertificateEnum.values())
            _map.put(v.getCertificate(), v);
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

    public static MqttCertificateEnum getValue(String certificate) {
        return _map.get(certificate);
    }
	
}
