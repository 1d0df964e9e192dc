/*
 * Holds string keys for MQTT connection and certificate settings, plus one page path. The class is
 * abstract and holds only constants, so it is used through its static fields.
 */
package com.dranomex.weblogger.mqtt;

public abstract class MqttConstants {
    
    /**
     * Every key's value equals its own name except KEY_PRIVATE and ADD_CERTIFICATE_ZUL, so
     * renaming a constant's value changes the stored key.
     */
    public static final String MQTT_PORT = "MQTT_PORT";
    public static final String PROTOCOL = "PROTOCOL";
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String CERTIFICATE_SELECTED_VALUE_IN_COMBO = "CERTIFICATE_SELECTED_VALUE_IN_COMBO";
    
    public static final String CA_CERTIFICATE_FILE = "CA_CERTIFICATE_FILE";
    
    /**
     * The following keys cover the self-signed setup: CA file, client certificate and key files,
     * key password, and a PEM-format flag.
     */
    public static final String SELF_SIGNED_CERTIFICATES_CA_FILE = "SELF_SIGNED_CERTIFICATES_CA_FILE";
    public static final String SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE = "SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE";
    public static final String SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE = "SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE";
    public static final String SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD = "SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD";
    public static final String SELF_SIGNED_CERTIFICATES_PEM_FORMATTED = "SELF_SIGNED_CERTIFICATES_PEM_FORMATTED";
    
    /**
     * These keys cover the trusted keystore, and the next group covers the client keystore and key
     * pair.
     */
    public static final String TRUSTED_KEYSTORE_FILE = "TRUSTED_KEYSTORE_FILE";
    public static final String TRUSTED_KEYSTORE_ALIAS = "TRUSTED_KEYSTORE_ALIAS";
    public static final String TRUSTED_KEYSTORE_PASSWORD = "TRUSTED_KEYSTORE_PASSWORD";

    public static final String TRUSTED_CLIENT_KEYSTORE_FILE = "TRUSTED_CLIENT_KEYSTORE_FILE";
    public static final String TRUSTED_CLIENT_KEYSTORE_PASSWORD = "TRUSTED_CLIENT_KEYSTORE_PASSWORD";
    public static final String TRUSTED_CLIENT_KEYPAIR_ALIAS = "TRUSTED_CLIENT_KEYPAIR_ALIAS";
    public static final String TRUSTED_CLIENT_KEYPAIR_PASSWORD = "TRUSTED_CLIENT_KEYPAIR_PASSWORD";

    public static final String TRUSTED_PEM_FORMATTED = "TRUSTED_PEM_FORMATTED";
    
    /**
     * Lowercase camel-case value, unlike the other keys.
     */
    public static final String KEY_PRIVATE = "keyPrivate";
    
    public static final String POPUP_CLOSE_NOTIFIER = "POPUP_CLOSE_NOTIFIER";

    public static final String CERTIFICATE = "CERTIFICATE";
	/**
	 * A resource path to a .zul page, not a settings key.
	 */
	public static final String ADD_CERTIFICATE_ZUL = "/config/communication/mqttAddCertificate.zul";
    
}
