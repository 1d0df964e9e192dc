/*
 * String keys shared by MQTT and certificate configuration code, plus the path of the page used to
 * add a certificate. Every key's value repeats its own name, except KEY_PRIVATE.
 */
package com.dranomex.weblogger.urbanaiot;

public abstract class MqttConstants {

	public static final String MQTT_PORT = "MQTT_PORT";
	public static final String PROTOCOL = "PROTOCOL";
	
	
	public static final String CERTIFICATE_SELECTED_VALUE_IN_COMBO = "CERTIFICATE_SELECTED_VALUE_IN_COMBO";
	
	public static final String CA_CERTIFICATE_FILE = "CA_CERTIFICATE_FILE";

	
	public static final String SELF_SIGNED_CERTIFICATES_CA_FILE = "SELF_SIGNED_CERTIFICATES_CA_FILE";
	public static final String SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE = "SELF_SIGNED_CERTIFICATES_CLIENT_CERTIFICATE_FILE";
	public static final String SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE = "SELF_SIGNED_CERTIFICATES_CLIENT_KEY_FILE";
	public static final String SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD = "SELF_SIGNED_CERTIFICATES_CLIENT_KEY_PASSWORD";

	public static final String SELF_SIGNED_CERTIFICATES_PEM_FORMATTED = "SELF_SIGNED_CERTIFICATES_PEM_FORMATTED";
	/**
	 * Unlike the other keys, this value is camel-case, so any lookup by it must use exactly this
	 * spelling.
	 */
	public static final String KEY_PRIVATE = "keyPrivate";
	
	public static final String POPUP_CLOSE_NOTIFIER = "POPUP_CLOSE_NOTIFIER";
	public static final String CERTIFICATE = "CERTIFICATE";
	/**
	 * Absolute resource path of the .zul view opened to add a certificate.
	 */
	public static final String ADD_CERTIFICATE_ZUL = "/config/communication/mqttAddCertificate.zul";
	

}
